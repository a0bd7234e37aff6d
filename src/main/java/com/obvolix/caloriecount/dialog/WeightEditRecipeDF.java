/*
 * A dialog fragment that edits a weight from 0 to 9999 on four single-digit pickers and tells the
 * host activity when Save is pressed. The weight and mode come from the arguments on first
 * creation and from saved state after recreation. The weight is split into digits that seed the
 * pickers. The Save callback passes only the fragment tag, so the chosen value is read back
 * through the public getWeight and getMode while the pickers exist.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

public class WeightEditRecipeDF extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG  = "weightEditRecipeDF";
    public static final String BUNDLE_WEIGHT = "weight"; //вес
    public static final String BUNDLE_MODE = "mode"; //параметр для того что бы вызывать диалог как для всего рецепта или ингредиента
    public static final int MODE_EDIT = 0;
    public static final int MODE_ADD = 1;
    public static final int MODE_OUTPUT_WEIGHT = 2;
    private int thousandsDigit = 0;
    private int hundredsDigit = 0;
    private int tensDigit = 0;
    private int unitsDigit = 0;

    /**
     * One of MODE_EDIT, MODE_ADD or MODE_OUTPUT_WEIGHT; onCreateDialog reassigns it, with MODE_ADD
     * as the fallback.
     */
    private int mode = MODE_ADD; //параметр для того что бы вызывать диалог как для всего рецепта или ингредиента

    private FreeCalorieDF.OnButtonClickListener listener;
    private NumberPicker thousands, handreds, tens, units;

    public WeightEditRecipeDF() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FreeCalorieDF.OnButtonClickListener, or attaching
            // fails with a ClassCastException.
            listener = (FreeCalorieDF.OnButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    public static WeightEditRecipeDF newInstance(int weight, int modeParam) {
        WeightEditRecipeDF fragment = new WeightEditRecipeDF();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_WEIGHT, weight);
        args.putInt(BUNDLE_MODE, modeParam);
        fragment.setArguments(args);
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.TitleWeightAndPlaceDF));
        builder.setPositiveButton(getResources().getString(R.string.Save), this);
        builder.setNegativeButton(getResources().getString(R.string.Cancel), this);

        View view = getActivity().getLayoutInflater().inflate(R.layout.user_normacalorie_dialog, null);
        builder.setView(view);

        int weight = 0;

        // Saved state is preferred, so the picked weight and the mode survive recreation;
        // otherwise the arguments from newInstance are used.
        if (savedInstanceState != null) {
            weight = savedInstanceState.getInt(BUNDLE_WEIGHT, 0);
            mode = savedInstanceState.getInt(BUNDLE_MODE, MODE_ADD);
        } else {
            Bundle bundle = getArguments();
            weight = bundle.getInt(BUNDLE_WEIGHT, 0);
            mode = bundle.getInt(BUNDLE_MODE, MODE_ADD);
        }
            /*
            вес это разряды в spinnerNumber
            thousandsDigit - 1000
            hundredsDigit - 100
            tensDigit - 10
            unitsDigit - 1
             */
        setWeight(weight);

        //отключаем увеличение и уменьшение цифр фона, оставляя только текущую
        thousands = (NumberPicker) view.findViewById(R.id.Thousands);
        // Each picker shows one digit from 0 to 9, set from the digit fields filled just before.
        thousands.setMaxValue(9);
        thousands.setMinValue(0);
        thousands.setValue(thousandsDigit);

        for(int i=0; i<thousands.getChildCount(); i++)
            thousands.getChildAt(i).setFocusable(false);

        handreds = (NumberPicker) view.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(hundredsDigit);
        for(int i=0; i<handreds.getChildCount(); i++)
            handreds.getChildAt(i).setFocusable(false);

        tens = (NumberPicker) view.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(tensDigit);
        for(int i=0; i<tens.getChildCount(); i++)
            tens.getChildAt(i).setFocusable(false);

        units = (NumberPicker) view.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(unitsDigit);
        for(int i=0; i<units.getChildCount(); i++)
            units.getChildAt(i).setFocusable(false);
        // Save and Cancel are plain AlertDialog buttons, so both close the dialog after onClick.
        return builder.create();
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only Save notifies the listener; Cancel needs no action beyond the automatic dismissal.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            listener.onPositiveButtonClick(getTag());
        }
    }

    // Вернуть вес
    public int getWeight(){
        // Recombines the digits, e.g. 0, 3, 0, 5 gives 305; the pickers exist only after
        // onCreateDialog.
        return thousands.getValue() * 1000 + handreds.getValue() * 100 + tens.getValue()*10 + units.getValue();
    }

    /*
    вес это разряды в spinnerNumber
    thousandsDigit - 1000
    hundredsDigit - 100
    tensDigit - 10
    unitsDigit - 1
     */
    public void setWeight(int weight){
        // Splits by place value, e.g. 305 gives 0, 3, 0, 5; pickers already shown are not updated.
        thousandsDigit = weight / 1000;
        hundredsDigit =  (weight % 1000) / 100;
        tensDigit = (weight % 100) / 10;
        unitsDigit = weight % 10;
    }

    /**
     * onCreateDialog reassigns mode from saved state or arguments, so a value set before creation
     * is replaced then.
     */
    public void setMode(int modeParam) {
        mode = modeParam;
    }

    public int getMode() {
        return mode;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live picker value is stored, so an unsaved choice is restored when onCreateDialog
        // runs again.
        outState.putInt(BUNDLE_WEIGHT, getWeight());
        outState.putInt(BUNDLE_MODE, mode);
    }

}
