/*
 * Lets the user set the gram weight of one nutrient, chosen by mode (MODE_PROTEIN, MODE_FAT or
 * MODE_UGLEVOD), on four digit wheels, and shows what share of a daily calorie norm that weight
 * gives. onCreateDialog reads the calories-per-gram factor for the mode and splits the starting
 * weight into digits. It wires each wheel so that a change taking the share outside the mode's min
 * and max percentages is undone or clamped. Arguments carry the weight, the mode and the norm. On
 * Save the chosen weight is written back into the arguments, and the host activity, which must
 * implement FreeCalorieDF.OnButtonClickListener, is told the tag.
 */
package com.obvolix.caloriecount.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class BguWeightDF extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "bguWeightDF";
    public static final String BUNDLE_WEIGHT = "weight";
    public static final String BUNDLE_MODE = "mode";
    public static final String BUNDLE_NORMA_CALORIE = "norma.calorie";
    public static final int MODE_PROTEIN = 0;
    public static final int MODE_FAT = 1;
    public static final int MODE_UGLEVOD = 2;
    /**
     * These are the digit wheels. getWeight combines them as hundreds*100 + tens*10 + units +
     * tenth/10 grams.
     */
    private NumberPicker handreds, tens, units, tenth;
    private FreeCalorieDF.OnButtonClickListener listener;
    /**
     * Calories per gram of the selected nutrient, read from a dimen resource in onCreateDialog. It
     * stays 0 for a mode other than the three constants.
     */
    private float nutrientCalorie = 0;
    private TextView calorie;
    /**
     * dec0 prints whole numbers and dec1 prints one decimal, both with '.' as the separator
     * whatever the locale.
     */
    private DecimalFormat dec0, dec1;
    private DecimalFormatSymbols decSymbol;

    public static BguWeightDF newInstance(float weight, int nutritionMode, int normaCalorie) {
        BguWeightDF dialog = new BguWeightDF();
        Bundle args = new Bundle();
        args.putFloat(BUNDLE_WEIGHT, weight);
        args.putInt(BUNDLE_MODE, nutritionMode);
        args.putInt(BUNDLE_NORMA_CALORIE, normaCalorie);
        dialog.setArguments(args);
        return dialog;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FreeCalorieDF.OnButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnButtonClickListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //noinspection ConstantConditions
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(getResources().getString(R.string.Save), this)
                .setNegativeButton(getResources().getString(R.string.Cancel), this)
        ;

        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0", decSymbol);
        dec1 = new DecimalFormat("0.0", decSymbol);

        // The dimen resources hold plain floats, so they are read as raw TypedValue data through
        // getFloat.
        TypedValue value = new TypedValue();
        //noinspection ConstantConditions
        if (getArguments().getInt(BUNDLE_MODE) == MODE_PROTEIN) {
            getResources().getValue(R.dimen.protein_calorie, value, true);
            nutrientCalorie = value.getFloat();
            builder.setTitle(getResources().getString(R.string.ProteinHint) + ", " + getResources().getString(R.string.g));

        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_FAT) {
            getResources().getValue(R.dimen.fat_calorie, value, true);
            nutrientCalorie = value.getFloat();
            builder.setTitle(getResources().getString(R.string.FatHint) + ", " + getResources().getString(R.string.g));

        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_UGLEVOD) {
            getResources().getValue(R.dimen.uglevod_calorie, value, true);
            nutrientCalorie = value.getFloat();
            builder.setTitle(getResources().getString(R.string.UglevodHint) + ", " + getResources().getString(R.string.g));
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater
                .inflate(R.layout.bgu_weight_dialog, null);
        builder.setView(view);

        float wght = 0;
        // Saved state wins over the arguments, so the wheels keep an unsaved choice after
        // recreation. The argument weight is the fallback when the key is missing.
        if (savedInstanceState != null)
            wght = savedInstanceState.getFloat(BUNDLE_WEIGHT, getArguments().getFloat(BUNDLE_WEIGHT));
        else
            //noinspection ConstantConditions
            wght = getArguments().getFloat(BUNDLE_WEIGHT);

        // Works in tenths of a gram. For example, 123.4 g becomes 1234, which gives the digits 1,
        // 2, 3 and 4.
        int weight = (int) (wght * 10);
        int weigh_handreds = weight / 1000;
        int weigh_tens = (weight % 1000) / 100;
        int weigh_units = (weight % 100) / 10;
        int weigh_tenth = (weight % 10);

        handreds = (NumberPicker) view.findViewById(R.id.Handreds);
        // The hundreds wheel stops at 5, so the largest weight the wheels can show is 599.9 g.
        handreds.setMaxValue(5);
        handreds.setMinValue(0);
        handreds.setValue(weigh_handreds);
        // No child of the wheel, such as its text field, can take focus. The same is done for
        // every wheel below.
        for (int i = 0; i < handreds.getChildCount(); i++) {
            handreds.getChildAt(i).setFocusable(false);
        }
        handreds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // An out-of-range hundreds value is not simply undone. setValidHandreds first
                // snaps all four wheels to the nearest limit, and the old value is restored only
                // when the weight is inside both limits.
                if (isWeightValid())
                    setCalorieLine(getWeight());
                else {
                    if (!setValidHandreds(newVal))
                        picker.setValue(oldVal);
                }
            }
        });

        tens = (NumberPicker) view.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(weigh_tens);
        for (int i = 0; i < tens.getChildCount(); i++) {
            tens.getChildAt(i).setFocusable(false);
        }
        tens.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A change that fails isWeightValid is undone by restoring the old value. Only
                // accepted values refresh the calorie line.
                if (isWeightValid())
                    setCalorieLine(getWeight());
                else
                    picker.setValue(oldVal);
            }
        });

        units = (NumberPicker) view.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(weigh_units);
        for (int i = 0; i < units.getChildCount(); i++) {
            units.getChildAt(i).setFocusable(false);
        }
        units.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Same rule as for the tens wheel.
                if (isWeightValid())
                    setCalorieLine(getWeight());
                else
                    picker.setValue(oldVal);
            }
        });

        tenth = (NumberPicker) view.findViewById(R.id.Tenth);
        tenth.setMaxValue(9);
        tenth.setMinValue(0);
        tenth.setValue(weigh_tenth);
        for (int i = 0; i < tenth.getChildCount(); i++) {
            tenth.getChildAt(i).setFocusable(false);
        }
        tenth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Same rule as for the tens wheel.
                if (isWeightValid())
                    setCalorieLine(getWeight());
                else
                    picker.setValue(oldVal);
            }
        });

        calorie = (TextView) view.findViewById(R.id.calorie);
        // Shows the line for the starting weight before any wheel is touched.
        setCalorieLine(wght);

        // setMinMaxHint appends to the labels' existing text, so it must run once for each newly
        // inflated view.
        setMinMaxHint(view);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            //noinspection ConstantConditions
            getArguments().putFloat(BUNDLE_WEIGHT, getWeight());
            listener.onPositiveButtonClick(getTag());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the wheels' current weight, which onCreateDialog prefers over the argument on
        // recreation.
        outState.putFloat(BUNDLE_WEIGHT, getWeight());
    }

    private void setCalorieLine(float weight) {
        //noinspection ConstantConditions
        int normaCalorie = getArguments().getInt(BUNDLE_NORMA_CALORIE);
        // Example: 25 g at 4 kcal per gram is 100 kcal. With a norm of 2000 the share is
        // 100*100/2000 = 5.0, shown as 100, the kcal string from resources, and "(5.0%)".
        float cal = weight * nutrientCalorie;
        String calLine = dec0.format(cal) + " " + getActivity().getResources().getString(R.string.kcalShortcut) + " (" + dec1.format(cal * 100 / (float) normaCalorie) + "%)";
        calorie.setText(calLine);
    }

    private void setMinMaxHint(View view) {
        // min and max are percentages of the daily norm, read from integer resources for the mode.
        // Both stay 0 for an unknown mode.
        int min = 0, max = 0;

        //noinspection ConstantConditions
        int norma = getArguments().getInt(BUNDLE_NORMA_CALORIE);
        //noinspection ConstantConditions
        if (getArguments().getInt(BUNDLE_MODE) == MODE_PROTEIN) {
            min = getResources().getInteger(R.integer.protein_min);
            max = getResources().getInteger(R.integer.protein_max);
        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_FAT) {
            min = getResources().getInteger(R.integer.fat_min);
            max = getResources().getInteger(R.integer.fat_max);
        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_UGLEVOD) {
            min = getResources().getInteger(R.integer.uglevod_min);
            max = getResources().getInteger(R.integer.uglevod_max);
        }
        // max * norma / 100 is integer arithmetic, so it truncates before the float division. For
        // example, a norm of 1855 and max 30 give 556, and at 9 kcal per gram the limit is 61.77…,
        // printed as 61.8.
        float maximum = (max * norma / 100) / nutrientCalorie;
        float minimum = (norma * min / 100) / nutrientCalorie;

        TextView textView = (TextView) view.findViewById(R.id.minimum);
        // Appends to the label text already in the layout: the gram limit with one decimal, the g
        // unit string, then the percentage in parentheses.
        String s = textView.getText() + " " + dec1.format(minimum) + " " + getResources().getString(R.string.g) + " " + "(" + dec1.format(min) + " %)";
        textView.setText(s);

        textView = (TextView) view.findViewById(R.id.maximum);
        s = textView.getText() + " " + dec1.format(maximum) + " " + getResources().getString(R.string.g) + " " + "(" + dec1.format(max) + " %)";
        textView.setText(s);

    }

    /**
     * The wheels must exist, so this works only after onCreateDialog. Example: wheels 1, 2, 3, 4
     * give 100 + 20 + 3 + 0.4 = 123.4 g.
     */
    private float getWeight() {
        return handreds.getValue() * 100
                + tens.getValue() * 10
                + units.getValue()
                + tenth.getValue() / (float) 10;
    }

    /**
     * The weight is valid when its share of the norm, nutrientCalorie * weight * 100 /
     * normaCalorie percent, lies between the mode's min and max inclusive. For example, 50 g at 4
     * kcal per gram with a norm of 2000 is 10%, which is valid for limits 10 and 35.
     */
    private boolean isWeightValid() {
        float wght = getWeight();
        //noinspection ConstantConditions
        int normaCalorie = getArguments().getInt(BUNDLE_NORMA_CALORIE);
        int min = 0, max = 0;
        //noinspection ConstantConditions
        if (getArguments().getInt(BUNDLE_MODE) == MODE_PROTEIN) {
            min = getResources().getInteger(R.integer.protein_min);
            max = getResources().getInteger(R.integer.protein_max);
        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_FAT) {
            min = getResources().getInteger(R.integer.fat_min);
            max = getResources().getInteger(R.integer.fat_max);
        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_UGLEVOD) {
            min = getResources().getInteger(R.integer.uglevod_min);
            max = getResources().getInteger(R.integer.uglevod_max);
        }

        float valueMin = nutrientCalorie * wght * 100;
        float valueMax = nutrientCalorie * wght * 100;

        return (valueMin / normaCalorie >= min) && (valueMax / normaCalorie <= max);
    }

    /**
     * Called when a hundreds change fails validation. It clamps the weight to the limit it crossed
     * by setting all four wheels, refreshes the calorie line and returns true. It returns false
     * when the weight is inside both limits, so the caller restores the old value.
     */
    private boolean setValidHandreds(int newHundreds) {
        boolean result = false;
        int tensValue = tens.getValue();
        int unitsValue = units.getValue();
        int tenthValue = tenth.getValue();
        int tmpValue = 0;

        float wght = getWeight();
        //noinspection ConstantConditions
        int normaCalorie = getArguments().getInt(BUNDLE_NORMA_CALORIE);
        int min = 0, max = 0;
        //noinspection ConstantConditions
        if (getArguments().getInt(BUNDLE_MODE) == MODE_PROTEIN) {
            min = getResources().getInteger(R.integer.protein_min);
            max = getResources().getInteger(R.integer.protein_max);
        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_FAT) {
            min = getResources().getInteger(R.integer.fat_min);
            max = getResources().getInteger(R.integer.fat_max);
        } else //noinspection ConstantConditions
            if (getArguments().getInt(BUNDLE_MODE) == MODE_UGLEVOD) {
            min = getResources().getInteger(R.integer.uglevod_min);
            max = getResources().getInteger(R.integer.uglevod_max);
        }

        // Gram limits use the same integer-then-float arithmetic as setMinMaxHint, so the clamped
        // value matches the shown hints.
        float maximum = (max * normaCalorie / 100) / nutrientCalorie;
        float minimum = (min * normaCalorie / 100) / nutrientCalorie;
        if (wght > maximum) {

            // The limit is truncated to tenths and split into digits as in onCreateDialog. For
            // example, 61.78 g becomes 617 and sets the wheels to 0, 6, 1, 7.
            tmpValue = (int) (maximum * 10);

            int weigh_handreds = tmpValue / 1000;
            int weigh_tens = (tmpValue % 1000) / 100;
            int weigh_units = (tmpValue % 100) / 10;
            int weigh_tenth = (tmpValue % 10);

            // NumberPicker.setValue does not fire the change listeners, so these writes don't
            // re-enter validation.
            handreds.setValue(weigh_handreds);
            tens.setValue(weigh_tens);
            units.setValue(weigh_units);
            tenth.setValue(weigh_tenth);
            // The line shows the untruncated limit, so it can differ from the wheels by less than
            // 0.1 g.
            setCalorieLine(maximum);
            result = true;
        } else if (wght < minimum) {

            tmpValue = (int) (minimum * 10);
            int weigh_handreds = tmpValue / 1000;
            int weigh_tens = (tmpValue % 1000) / 100;
            int weigh_units = (tmpValue % 100) / 10;
            int weigh_tenth = (tmpValue % 10);

            handreds.setValue(weigh_handreds);
            tens.setValue(weigh_tens);
            units.setValue(weigh_units);
            tenth.setValue(weigh_tenth);
            setCalorieLine(minimum);
            result = true;
        }


        return result;
    }

}
