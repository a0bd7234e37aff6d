package com.obvolix.caloriecount;

import android.content.BroadcastReceiver;

/**
 * Base of the app's alarm receivers; AlarmReceiver extends it and handles the broadcast itself.
 */
public abstract class BootReceiver extends BroadcastReceiver {
}
