/*
 * Shows a system date picker preset to a date given in epoch milliseconds, and sends the chosen
 * date back to the target fragment. onCreateDialog reads the start date from the arguments.
 * onDateSet turns the picked day back into milliseconds and calls the target's onActivityResult
 * with RESULT_OK.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * DatePicker dialog fragment for any date
 */
@SuppressWarnings("ALL")
public class AnyDatePickerDF extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = "any.date.picker.dialog.fragment";
    public static final String BUNDLE_LONG_TIME = "long.date";

    private SharedPreferences prefs;
    private String birthdate = "";

    public static AnyDatePickerDF newInstance() {
        Bundle args = new Bundle();
        AnyDatePickerDF fragment = new AnyDatePickerDF();
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance puts nothing under this key, so the caller has to add it to the arguments.
        // If it is absent, Bundle.getLong returns 0 and the picker opens at epoch time 0 in the
        // local time zone.
        long milliseconds = getArguments().getLong(BUNDLE_LONG_TIME);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH and DatePickerDialog both count months from zero, so the value is passed
        // on unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), this, year, month, day);
        long h25years = -1500000000000L;
        // A negative value lies before the epoch, so the picker can scroll back past it.
        dialog.getDatePicker().setMinDate(h25years);

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // select date in milliseconds
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are replaced, so the returned time keeps the current hour,
        // minute and second.
        cal.set(year, month, dayOfMonth);
        long theDate = cal.getTimeInMillis();

        // send to target fragment
        Intent intent = new Intent();
        // The key string equals BUNDLE_LONG_TIME, so the target can read the result with that
        // constant.
        intent.putExtra("long.date", theDate);
        getTargetFragment().onActivityResult(
                getTargetRequestCode(), Activity.RESULT_OK, intent
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
