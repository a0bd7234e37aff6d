/*
 * Wraps a 24-hour TimePickerDialog that opens at the hour and minute passed to newInstance, or at
 * 12:00 if the arguments lack them. When a time is set it writes the new hour and minute back into
 * this fragment's own arguments and notifies the target fragment through onActivityResult with an
 * empty intent, so the chosen time is available only from those arguments.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;

public class TimePickerDF extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

    public static final String TAG = "timePickerDF";
    public static final String BUNDLE_EATING_ID = "eating.id";
    public static final String BUNDLE_HOUR = "hour";
    public static final String BUNDLE_MINUTE = "minute";

    UserDBAdapter userDBAdapter;

    int hourOfDay = 12;
    int minute = 0;

    public static TimePickerDF newInstance(int hour, int minute) {
        TimePickerDF dialogFragment = new TimePickerDF();
        // Put the times into a Bundle for possible later access
        Bundle bundle = new Bundle();

        bundle.putInt(BUNDLE_HOUR, hour);
        bundle.putInt(BUNDLE_MINUTE, minute);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int hour = bundle.getInt(BUNDLE_HOUR, 12);
        int minute = bundle.getInt(BUNDLE_MINUTE, 0);

        CharSequence timeTitle = getResources().getString(R.string.TitleEatingTimeDF);

        // The final true selects the 24-hour view, and passing this makes onTimeSet receive the
        // chosen time.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
        timePickerDialog.setTitle(timeTitle);
        return timePickerDialog;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        Bundle bundle = getArguments();
        bundle.putInt(BUNDLE_HOUR, hourOfDay);
        bundle.putInt(BUNDLE_MINUTE, minute);
        Intent intent = new Intent();
        // Expects a target fragment to be set; the intent carries no extras.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

    }

}
