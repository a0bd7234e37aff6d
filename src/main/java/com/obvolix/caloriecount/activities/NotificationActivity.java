/*
 * Reminders screen that shows the shared settings frame, titles its toolbar and puts
 * NotificationFragment into its container.
 */
package com.obvolix.caloriecount.activities;

import android.os.Bundle;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.fragment.NotificationFragment;

/**
 * Reminders screen: hosts NotificationFragment.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_frame);
        setToolbar(getString(R.string.settings_title_notification));
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NotificationFragment.newInstance()).commit();
        }
    }
}
