/*
 * Lets the user set a notification's time and text. Hours run from 0 to 23, minutes are chosen in
 * 5-minute steps, and a text field holds the message. Initial values come from the arguments on
 * first creation, or from the saved state after recreation; both default to 10:10 and empty text.
 * On Save, the chosen hours, minutes and text are written back into the arguments bundle, and the
 * target fragment is told with its own request code and a null Intent, so it has to read the
 * result from the arguments.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

import java.util.ArrayList;
import java.util.List;

public class CreateNotificationDF extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String BUNDLE_NOTIFICATION_ID = "notification.id";
    public static final String BUNDLE_TEXT = "text";
    public static final String BUNDLE_HOURS = "hours";
    public static final String BUNDLE_MINUTES = "minutes";
    public static final String TAG = "createNotificationDF";
    private View v;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private EditText etText;
    private String text = "";
    private int hours;
    private int minutes;
    /**
     * Always read from the arguments, even when restoring, because onSaveInstanceState does not
     * store it.
     */
    private int notificationId = 0;

    public static CreateNotificationDF newInstance() {
        Bundle arguments = new Bundle();
        CreateNotificationDF fragment = new CreateNotificationDF();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getResources().getString(R.string.TitleCreateNewNotification);
        builder.setTitle(title);

        builder.setPositiveButton(R.string.Save, this);
        builder.setNegativeButton(R.string.Cancel, this);
        v = getActivity().getLayoutInflater().inflate(R.layout.create_notification_dialog, null);

        if(savedInstanceState == null) {
            hours = getArguments().getInt(BUNDLE_HOURS, 10);
            minutes = getArguments().getInt(BUNDLE_MINUTES, 10);
            text = getArguments().getString(BUNDLE_TEXT, "");
            notificationId = getArguments().getInt(BUNDLE_NOTIFICATION_ID, 0);
        } else {
            hours = savedInstanceState.getInt(BUNDLE_HOURS, 10);
            minutes = savedInstanceState.getInt(BUNDLE_MINUTES, 10);
            text = savedInstanceState.getString(BUNDLE_TEXT, "");
            notificationId = getArguments().getInt(BUNDLE_NOTIFICATION_ID, 0);
        }

        // The pickers and text field are set up after the field values are loaded, so they show
        // either the argument values or the restored values.
        builder.setView(v);
        setHoursPicker(v);
        setMinutesPicker(v);
        setText(v);

        return builder.create();
    }

    /**
     * Labels the 24 hour values with two digits, "00" to "23", and selects the current hour.
     */
    private void setHoursPicker(View v){
        hoursPicker = (NumberPicker) v.findViewById(R.id.hoursPicker);
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        String data;

        List<String> hoursList = new ArrayList<>();
        for(int i = 0; i < 24; i++) {
            data = "";
            if (i < 10)
                data += "0";
            data += Integer.toString(i);
            hoursList.add(data);
        }
        String hoursArray[] = new String[hoursList.size()];
        hoursArray = hoursList.toArray(hoursArray);

        hoursPicker.setDisplayedValues(hoursArray);
        hoursPicker.setValue(hours);
    }

    /**
     * The picker holds an index from 0 to 11 and shows it as minutes in 5-minute steps, "00", "05"
     * up to "55". The stored minutes are divided by 5 with integer division, so 37 selects index
     * 7, which is shown as "35".
     */
    private void setMinutesPicker(View v){
        minutesPicker = (NumberPicker) v.findViewById(R.id.minutesPicker);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(11);
        String data;

        List<String> minutesList = new ArrayList<>();
        for(int i = 0; i < 12; i++){
            data = "";
            if (i*5 < 10)
                data += "0";
            data += Integer.toString(i*5);
            minutesList.add(data);
        }
        String minutesArray[] = new String[minutesList.size()];
        minutesArray = minutesList.toArray(minutesArray);

        minutesPicker.setDisplayedValues(minutesArray);
        minutesPicker.setValue(minutes/5);
    }

    public void setText(View v) {
        etText = (EditText)v.findViewById(R.id.notificationText);
        etText.setText(text);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button falls through and does nothing. Save needs a target fragment,
        // because getTargetFragment is used here without a null check.
        if(which == Dialog.BUTTON_POSITIVE) {
            Bundle bundle = getArguments();

            int hours = hoursPicker.getValue();
            // Converts the picker index back to minutes; index 7 gives 35.
            int minutes = minutesPicker.getValue()*5;
            String text = etText.getText().toString();

            bundle.putInt(BUNDLE_HOURS, hours);
            bundle.putInt(BUNDLE_MINUTES, minutes);
            bundle.putString(BUNDLE_TEXT, text);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the current widget values, not the fields, so edits made since creation survive
        // recreation.
        int hours = hoursPicker.getValue();
        int minutes = minutesPicker.getValue()*5;
        String text = etText.getText().toString();

        outState.putInt(BUNDLE_HOURS, hours);
        outState.putInt(BUNDLE_MINUTES, minutes);
        outState.putString(BUNDLE_TEXT, text);
    }
}
