/*
 * Lets the user set a daily calorie norm on four digit wheels and reports a Save to the target
 * fragment. newInstance stores a date in epoch milliseconds and the starting norm, and
 * onCreateDialog splits the norm into wheel digits. onClick checks the entered norm against a
 * floor of 100 before calling the target's onActivityResult. When the stored date is today, Save
 * also writes the difference from the "caloryNeed" preference under "delta" in the default shared
 * preferences. The wheels and prefs are created in onCreateDialog, so onClick, onSaveInstanceState
 * and getNormaCalorie depend on it having run.
 */
package com.obvolix.caloriecount.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.obvolix.caloriecount.R;

import java.util.Calendar;

public class CalorieNormDF extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG_NORMA_CALORIE_DF = "normaCalorieDF";
    private static final String BUNDLE_NORMA = "calorie.norm";
    private static final String BUNDLE_TIME_IN_MILLISECONDS = "time.in.milliseconds";

    private NumberPicker thousands, handreds, tens, units;
    private SharedPreferences prefs;
    /**
     * The date the norm applies to, in epoch milliseconds. A value of 0 means there is no date,
     * and then Save does nothing.
     */
    private long milliseconds = 0;

    public static CalorieNormDF newInstance(long milliseconds, int normaCalorie) {
        CalorieNormDF dialog = new CalorieNormDF();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_TIME_IN_MILLISECONDS, milliseconds);
        args.putInt(BUNDLE_NORMA, normaCalorie);
        dialog.setArguments(args);
        return dialog;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // prefs is set only here and onClick reads it, so this must run before any button click.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //noinspection ConstantConditions
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.TitleNormaCalorieDF))
                .setPositiveButton(getResources().getString(R.string.Save), this)
                .setNegativeButton(getResources().getString(R.string.Cancel), this)
        ;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater
                .inflate(R.layout.user_normacalorie_dialog, null);
        builder.setView(view);

        int norma = 0;
        if (savedInstanceState != null) {
            // After recreation, saved state replaces the arguments. A missing norm defaults to
            // 1400 and a missing date to 0.
            norma = savedInstanceState.getInt(BUNDLE_NORMA, 1400);
            milliseconds = savedInstanceState.getLong(BUNDLE_TIME_IN_MILLISECONDS, 0);
        } else {
            //noinspection ConstantConditions
            Bundle bundle = getArguments();
            norma = bundle.getInt(BUNDLE_NORMA, 1400);
            milliseconds = bundle.getLong(BUNDLE_TIME_IN_MILLISECONDS, 0);
        }

        // For example, 1850 splits into 1, 8, 5, 0.
        int normThousands = norma / 1000;
        int normHandreds = (norma % 1000) / 100;
        int normTens = (norma % 100) / 10;
        int normUnits = norma % 10;

        thousands = (NumberPicker) view.findViewById(R.id.Thousands);
        // The thousands wheel has 14 positions, showing a blank and 1 to 6 twice. getNormaCalorie
        // folds a position with % 7, so positions 0 and 7 both add nothing and position 9 adds
        // 2000.
        thousands.setMaxValue(13);
        thousands.setMinValue(0);
        // A starting norm of 7000 or more gives a position past 6, which the fold reads back 7000
        // lower. For example, 8000 starts at position 8 and reads as 1000.
        thousands.setValue(normThousands);
        String[] strings = new String[]{" ", "1", "2", "3", "4", "5", "6", " ", "1", "2", "3", "4", "5", "6"};
        thousands.setDisplayedValues(strings);
        // No child of the wheel, such as its text field, can take focus. The same is done for the
        // wheels below.
        for (int i = 0; i < thousands.getChildCount(); i++) {
            thousands.getChildAt(i).setFocusable(false);
        }

        handreds = (NumberPicker) view.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(normHandreds);
        for (int i = 0; i < handreds.getChildCount(); i++) {
            handreds.getChildAt(i).setFocusable(false);
        }

        tens = (NumberPicker) view.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(normTens);
        for (int i = 0; i < tens.getChildCount(); i++) {
            tens.getChildAt(i).setFocusable(false);
        }

        units = (NumberPicker) view.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(normUnits);
        for (int i = 0; i < units.getChildCount(); i++) {
            units.getChildAt(i).setFocusable(false);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar calCurrDate = Calendar.getInstance();
        calCurrDate.setTimeInMillis(milliseconds);
        // Holds the current time, used to test whether the stored date is today.
        Calendar calLongDate = Calendar.getInstance();


        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only Save with a stored date acts. Cancel and a zero date fall through with no
            // effect.
            if (milliseconds > 0) {
                int currNorm = getNormaCalorie();
                int oldNormma = prefs.getInt("caloryNeed", 1400);
                // Same year and same day of year means the stored date is today in the device's
                // time zone.
                if (calCurrDate.get(Calendar.YEAR) == calLongDate.get(Calendar.YEAR) &&
                        calCurrDate.get(Calendar.DAY_OF_YEAR) == calLongDate.get(Calendar.DAY_OF_YEAR)) {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    if (currNorm >= 100) {
                        // Example: a new norm of 1800 against a stored "caloryNeed" of 1500 writes
                        // a delta of 300. If "caloryNeed" is absent, the 1400 default is used.
                        // "caloryNeed" itself is not changed here.
                        int delta = currNorm - oldNormma;
                        prefsEditor.putInt("delta", delta);
                        // The target gets only RESULT_OK, because the intent carries no extras.
                        // Without a target, nothing is sent.
                        if (getTargetFragment() != null) {
                            Intent intent = new Intent();
                            getTargetFragment().onActivityResult(
                                    getTargetRequestCode(),
                                    Activity.RESULT_OK,
                                    intent
                            );
                        }

                    } else if (currNorm < 100) {
                        // A norm under 100 is rejected with a toast, and no result goes to the
                        // target.
                        String s = getResources().getString(R.string.ToastTooLowNorm) + Integer.toString(100);
                        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                    }
                    // apply writes in the background. When the norm is rejected, the editor holds
                    // no changes.
                    prefsEditor.apply();
                } else {
                    // For a date other than today the same check and result apply, but no delta is
                    // written.
                    if (currNorm >= 100) {
                        if (getTargetFragment() != null) {
                            Intent intent = new Intent();
                            getTargetFragment().onActivityResult(
                                    getTargetRequestCode(),
                                    Activity.RESULT_OK,
                                    intent
                            );
                        }

                    } else if (currNorm < 100) {
                        String s = getResources().getString(R.string.ToastTooLowNorm) + " " + Integer.toString(100);
                        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the wheels' current norm rather than the argument, so unsaved edits survive
        // recreation.
        outState.putInt(BUNDLE_NORMA, getNormaCalorie());
        outState.putLong(BUNDLE_TIME_IN_MILLISECONDS, milliseconds);
    }


    /**
     * The result ranges from 0 to 6999: the thousands come from position % 7, plus the hundreds,
     * tens and units. For example, positions 9, 8, 5, 0 give 2000 + 800 + 50 + 0 = 2850. The
     * wheels from onCreateDialog must exist.
     */
    public int getNormaCalorie() {

        return thousands.getValue() % 7 == 0 ? handreds.getValue() * 100 + tens.getValue() * 10 + units.getValue() :
                thousands.getValue() % 7 == 1 ? handreds.getValue() * 100 + 1000 + tens.getValue() * 10 + units.getValue() :
                        thousands.getValue() % 7 == 2 ? handreds.getValue() * 100 + 2000 + tens.getValue() * 10 + units.getValue() :
                                thousands.getValue() % 7 == 3 ? handreds.getValue() * 100 + 3000 + tens.getValue() * 10 + units.getValue() :
                                        thousands.getValue() % 7 == 4 ? handreds.getValue() * 100 + 4000 + tens.getValue() * 10 + units.getValue() :
                                                thousands.getValue() % 7 == 5 ? handreds.getValue() * 100 + 5000 + tens.getValue() * 10 + units.getValue() :
                                                        thousands.getValue() % 7 == 6 ? handreds.getValue() * 100 + 6000 + tens.getValue() * 10 + units.getValue() : 0;
    }
}
