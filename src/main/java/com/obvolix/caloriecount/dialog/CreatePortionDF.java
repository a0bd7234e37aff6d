/*
 * Gets a name and a whole-gram weight for a portion. The weight, from 0 to 9999, is built from
 * four single-digit pickers for thousands, hundreds, tens and units. On Save with a target
 * fragment set, the name and weight are written into the arguments bundle, and the target gets
 * onActivityResult with request code 1 and an empty Intent, so it reads the values from the
 * arguments. Without a target fragment, Save reports nothing. The pickers start at 0 on each
 * creation, and nothing extra is stored in the saved state.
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
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

public class CreatePortionDF extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String TAG = "createPortionDF";

    public static final String BUNDLE_MODE = "dialog.mode";
    public static final String BUNDLE_NAME = "portion.name";
    public static final String BUNDLE_WEIGHT = "portion.weight";

    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 0;

    private NumberPicker thousands;
    private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;

    public static CreatePortionDF newInstance(int mode) {
        CreatePortionDF fragment = new CreatePortionDF();

        Bundle args = new Bundle();
        args.putInt(BUNDLE_MODE, mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getResources().getString(R.string.titleCreatePortionDF);
        String positiveButton = getResources().getString(R.string.Save);
        String negativeButton = getResources().getString(R.string.Cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(positiveButton, this)
                .setNegativeButton(negativeButton, this);

        View v = getActivity().getLayoutInflater().inflate(R.layout.create_portion_dialog, null);
        builder.setView(v);


        // Each picker allows 0 to 9 and starts at 0. Its child views, which include the picker's
        // own text input, are made unfocusable.
        thousands = (NumberPicker)v.findViewById(R.id.Thousands);
        thousands.setMaxValue(9);
        thousands.setMinValue(0);
        thousands.setValue(0);
        for (int j = 0; j < thousands.getChildCount(); j++)
            thousands.getChildAt(j).setFocusable(false);

        handreds = (NumberPicker)v.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(0);
        for (int j = 0; j < handreds.getChildCount(); j++)
            handreds.getChildAt(j).setFocusable(false);

        tens = (NumberPicker)v.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(0);
        for (int j = 0; j < tens.getChildCount(); j++)
            tens.getChildAt(j).setFocusable(false);

        units = (NumberPicker)v.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(0);
        for (int j = 0; j < units.getChildCount(); j++)
            units.getChildAt(j).setFocusable(false);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == Dialog.BUTTON_POSITIVE) {

            if(getTargetFragment() != null) {
                Bundle bundle = getArguments();
                int weight = getWeight();
                String name = getName();

                bundle.putString(BUNDLE_NAME, name);
                bundle.putInt(BUNDLE_WEIGHT, weight);
                getTargetFragment().onActivityResult(1, Activity.RESULT_OK, new Intent());
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Combines the four digits as a decimal number; for example, pickers set to 0, 2, 5 and 0 give
     * 250.
     */
    private int getWeight(){
        int result;

        result = thousands.getValue()*1000;
        result += handreds.getValue()*100;
        result += tens.getValue()*10;
        result += units.getValue();

        return result;
    }

    /**
     * Finds the name field through getDialog(), because the inflated view is not kept in a field;
     * the dialog has to exist when this runs.
     */
    private String getName(){
        String result;

        final EditText et = (EditText) getDialog().findViewById(R.id.portionName);
        result = et.getText().toString();

        return  result;
    }
}
