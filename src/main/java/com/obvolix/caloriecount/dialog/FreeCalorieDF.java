/*
 * Shows a calorie value from 0 to 9999 on four single-digit pickers and returns it to a target
 * fragment. newInstance puts the mode and starting calorie into the arguments. On Save, the picker
 * total is written back into the arguments under BUNDLE_CALORIE, and the target's onActivityResult
 * is called with RESULT_OK and an empty Intent, so the target reads the value from the arguments.
 * Saved state holds the current total across recreation, and the nested listener interface is the
 * host callback used by CreateSportDF.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

public class FreeCalorieDF extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG_FREE_CALORIE_DF = "freeCalorieDF";
    public static final String BUNDLE_MODE = "mode";
    public static final String BUNDLE_CALORIE = "calorie";
    public static final String MODE_NULL = "null";
    public static final String MODE_ADD_EXPENSE = "add_expense";
    public static final String MODE_EDIT_EXPENSE = "edit_expense";
    public static final String MODE_ADD_INCOME = "add_income";
    public static final String MODE_EDIT_INCOME = "edit_income";

    private NumberPicker thousands;
    private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;

    /**
     * Both values go into the arguments so they survive fragment recreation; onCreateDialog reads
     * the calorie under BUNDLE_CALORIE.
     */
    public static FreeCalorieDF newInstance(String mode, int calore) {
        FreeCalorieDF freeCalorieDF = new FreeCalorieDF();
        Bundle args = new Bundle();
        args.putString(BUNDLE_MODE, mode);
        args.putInt(BUNDLE_CALORIE, calore);
        freeCalorieDF.setArguments(args);
        return freeCalorieDF;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.TitleFreeCalorieDF)) // заголовок
                .setPositiveButton(getResources().getString(R.string.Save), this) // кнопка ОК
                .setNegativeButton(getResources().getString(R.string.Cancel), this); // кнопка Отмена
        View view = getActivity().getLayoutInflater().inflate(R.layout.user_normacalorie_dialog,
                null); // используемый макет
        adb.setView(view); // устанавливаем макет в диалоговое окно

        int digitThousands = 0;
        int digitHandreds;
        int digitTens;
        int digitUnits;

        int calor = 0;
        // After recreation, the value the user had dialed takes precedence over the original
        // argument.
        if (savedInstanceState != null) {
            calor = savedInstanceState.getInt(BUNDLE_CALORIE, 0);
        }else{
            calor = getArguments().getInt(BUNDLE_CALORIE, 0);
        }

        // Splits the value into decimal digits, e.g. 1850 gives 1, 8, 5, 0.
        digitThousands = calor / 1000;
        digitHandreds = calor % 1000 / 100;
        digitTens = calor % 100 / 10;
        digitUnits = calor % 10;

        // нормы калорий
        //------------------------------------------------
        // Разряд тысяч
        thousands = view.findViewById(R.id.Thousands);
        thousands.setMaxValue(9);
        thousands.setMinValue(0);

        thousands.setValue(digitThousands);

        // Keeps each picker's child views from taking focus, so digits change by scrolling rather
        // than typing.
        for (int i = 0; i < thousands.getChildCount(); i++) {
            View child = thousands.getChildAt(i);
            child.setFocusable(false);
        }

        // Разряд сотен
        handreds = view.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(digitHandreds);

        for (int i = 0; i < handreds.getChildCount(); i++) {
            View child = handreds.getChildAt(i);
            child.setFocusable(false);
        }

        // Разряд десятков
        tens = view.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(digitTens);

        for (int i = 0; i < tens.getChildCount(); i++) {
            View child = tens.getChildAt(i);
            child.setFocusable(false);
        }

        // Разряд еденичек
        units = view.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(digitUnits);

        for (int i = 0; i < units.getChildCount(); i++) {
            View child = units.getChildAt(i);
            child.setFocusable(false);
        }


        return adb.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // The result is handed over through the arguments bundle, because the Intent sent
                // to the target is empty.
                getArguments().putInt(BUNDLE_CALORIE, getCalorie());
                getTargetFragment().
                        onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pickers, so this relies on onCreateDialog having created them.
        outState.putInt(BUNDLE_CALORIE, getCalorie());
    }

    /**
     * Rebuilds the number from the four digits, e.g. 1, 8, 5, 0 gives 1000 + 800 + 50 + 0 = 1850.
     */
    private int getCalorie(){
        int calor = 0;

        calor += thousands.getValue()*1000;
        calor += handreds.getValue()*(100);
        calor += tens.getValue()*10;
        calor += units.getValue();
        return calor;
    }

    /**
     * Implemented by the host activity of CreateSportDF; the tag passed in tells the host which
     * dialog's Save button was pressed.
     */
    public interface OnButtonClickListener {
        void onPositiveButtonClick(String tag);
    }
}
