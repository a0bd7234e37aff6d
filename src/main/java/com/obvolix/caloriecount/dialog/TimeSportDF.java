/*
 * Lets the user choose a whole number from 0 to 999 on three digit wheels for hundreds, tens and
 * units, inside an AlertDialog with save and cancel buttons. The starting number comes from saved
 * instance state after recreation, otherwise from the arguments, and is split into digits; getTime
 * joins the wheels back into one number. On save the number is written into the arguments under
 * BUNDLE_TIME and the target fragment, when present, is told through onActivityResult with an
 * empty intent.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

public class TimeSportDF extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String TAG = "timeSportDF";
    public static final String BUNDLE_TIME = "time";
    public static final String BUNDLE_MODE_EDIT = "mode.edit";
    public static final String BUNDLE_SPORT_INDEX = "sport.index";

    public static final int MODE_EDIT_CREATE = 0;
    public static final int MODE_EDIT_EDIT = 1;
    public static final int MODE_EDIT_ADD = 2;

    private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;

    public static TimeSportDF newInstance() {
        TimeSportDF dialogFragment = new TimeSportDF();
        // Put the times into a Bundle for possible later access
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TIME, 0);
        bundle.putInt(BUNDLE_MODE_EDIT, 0);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.TitleTimeSportDF))
                .setPositiveButton(getResources().getString(R.string.Save), this)
                .setNegativeButton(getResources().getString(R.string.Cancel), this);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.time_dialog, null);
        builder.setView(v);


        int mTime;

        if (savedInstanceState != null){
            mTime = savedInstanceState.getInt(BUNDLE_TIME, 0);
        } else {
            mTime = getArguments().getInt(BUNDLE_TIME, 0);
        }

        // Splits the stored number into digits: 125 gives 1, 2 and 5.
        int hr = mTime / 100;
        int tn = (mTime % 100) / 10;
        int un = mTime % 10;

        handreds = (NumberPicker) v.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(hr);
        // Makes each child of the picker, such as its text field, unfocusable, so the digit is
        // changed by scrolling the wheel rather than by typing.
        for (int x = 0; x < handreds.getChildCount(); x++){
            handreds.getChildAt(x).setFocusable(false);
        }

        tens = (NumberPicker) v.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(tn);
        for (int y = 0; y < tens.getChildCount(); y++){
            tens.getChildAt(y).setFocusable(false);
        }

        units = (NumberPicker) v.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(un);
        for (int z = 0; z < units.getChildCount(); z++){
            units.getChildAt(z).setFocusable(false);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the positive button stores and reports; cancel leaves the arguments unchanged and
        // the dialog simply closes.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            getArguments().putInt(BUNDLE_TIME, getTime());
            Intent intent = new Intent();
            if (getTargetFragment() != null){
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        }
    }

    public int getTime(){

        // Reassembles the wheels, e.g. 1, 2 and 5 give 1 * 100 + 2 * 10 + 5 = 125.
        return handreds.getValue() * 100 + tens.getValue() * 10 + units.getValue();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same combined number, which onCreateDialog prefers over the arguments so a
        // recreated dialog keeps the wheel positions.
        outState.putInt(BUNDLE_TIME, handreds.getValue() * 100 + tens.getValue() * 10 + units.getValue());
    }
}
