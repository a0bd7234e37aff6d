/*
 * Shows a dialog with one text field for naming an eating, and tells the host activity when Save
 * is pressed. onAttach binds the host as a FreeCalorieDF.OnButtonClickListener, and onCreateDialog
 * builds the AlertDialog and fills the field. On Save the listener gets only this fragment's tag,
 * so it reads the typed name back through getEatingName. The name survives recreation through the
 * saved-state bundle.
 */
package com.obvolix.caloriecount.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obvolix.caloriecount.R;

public class AddEatingDF extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = "addEatingDF";
    private static final String BUNDLE_EATING_NAME = "eatingName";
    /**
     * eatingName holds the text used to prefill the field. It comes from setEatingName or the
     * saved state, and getEatingName overwrites it from the field.
     */
    private String saveButtonText = "", cancelButtonText = "", eatingName = "";
    private FreeCalorieDF.OnButtonClickListener listener;
    private EditText et = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the listener fail at attach time, not on the first
            // Save click.
            listener = (FreeCalorieDF.OnButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }


    public static AddEatingDF newInstance() {
        AddEatingDF dialog = new AddEatingDF();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        saveButtonText = getResources().getString(R.string.Save);
        cancelButtonText = getResources().getString(R.string.Cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.TitleAddEatingDF));
        builder.setPositiveButton(saveButtonText, this);
        builder.setNegativeButton(cancelButtonText, this);

        // Saved state replaces any name given through setEatingName, because it is read after that
        // call and before the field is filled.
        if (savedInstanceState != null) {
            eatingName = savedInstanceState.getString(BUNDLE_EATING_NAME, "");
        }


        final LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater
                .inflate(R.layout.add_eating_dialog, null);

        et = (EditText) view.findViewById(R.id.EatingName);
        et.setText(eatingName);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel needs no handling: the dialog closes on either button, and nothing is reported
        // for Cancel.
        if (which== DialogInterface.BUTTON_POSITIVE) {
            listener.onPositiveButtonClick(getTag());
        }
    }

    public String getEatingName() {
        // The stored name is reset first. Before onCreateDialog creates the field, this returns ""
        // and discards any name passed to setEatingName.
        eatingName = "";
        if (et!= null)
            eatingName = et.getText().toString();
        return eatingName;
    }

    public void setEatingName(String eatingName) {
        this.eatingName = eatingName;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the current field text, which onCreateDialog puts back into the field on
        // recreation.
        outState.putString(BUNDLE_EATING_NAME, getEatingName());
    }
}
