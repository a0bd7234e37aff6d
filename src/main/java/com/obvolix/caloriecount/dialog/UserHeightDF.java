/*
 * Shows a dialog of three digit wheels for editing the user's height in whole centimetres, stored
 * as an int under "heightInt" in the default shared preferences. onCreateDialog takes the starting
 * height from the saved bundle when the dialog is being recreated, otherwise from preferences with
 * 170 as the default, then splits it into digits to position the wheels. Save and Cancel both go
 * to onClick, which rebuilds the number from the wheels and writes it only for Save.
 * onSaveInstanceState rebuilds it the same way, so an unsaved choice survives recreation.
 */
package com.obvolix.caloriecount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

/**
 * Диалоговое окно изменения роста пользователя
 */
public class UserHeightDF extends DialogFragment implements OnClickListener{

    public static final String TAG_USER_HEIGHT_DF = "userHeightDF";

    /**
     * Assigned in onCreateDialog and used by onClick, so onClick depends on the dialog having been
     * created first.
     */
    private SharedPreferences prefs;

    private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Обработчик настроек
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        int height;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.TitleUserHeightDF))
                .setPositiveButton(getResources().getString(R.string.Save), this)
                .setNegativeButton(getResources().getString(R.string.Cancel), this);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.time_dialog,null);

        builder.setView(v);

        if (savedInstanceState != null){
            height = savedInstanceState.getInt("heightInt", 170);
        } else {
            height = prefs.getInt("heightInt", 170);
        }

        // Splits the height into digits, e.g. 172 gives h=1, t=7, ed=2; h becomes the hundreds
        // wheel position, whose meaning then depends on its parity.
        int h = height / 100;
        int t = (height % 100) / 10;
        int ed = (height % 10);

        handreds = (NumberPicker) v.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(h);
        //Чётные позиции означают 200, нечётные — 100
        String[] displayedValuesH = {"2", "1", "2", "1", "2", "1", "2", "1", "2", "1"};
        // The wheel has ten positions but only two meanings: when read back, an even position adds
        // 200 and an odd one adds 100. A starting height of 172 puts the wheel at position 1,
        // which shows "1" and reads back as 100.
        handreds.setDisplayedValues(displayedValuesH);
        // Keeps the wheel's child views from taking focus, so the value is changed by scrolling
        // rather than typed on the soft keyboard; the same is done for each wheel below.
        for(int i = 0; i < handreds.getChildCount(); i++) {
            handreds.getChildAt(i).setFocusable(false);
        }

        tens = (NumberPicker) v.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(t);
        for(int i = 0; i < tens.getChildCount(); i++) {
            tens.getChildAt(i).setFocusable(false);
        }

        units = (NumberPicker) v.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(ed);
        for(int i = 0; i < units.getChildCount(); i++) {
            units.getChildAt(i).setFocusable(false);
        }

        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // An editor is opened for either button and committed at the end; after Cancel nothing has
        // been put, so the commit writes no change.
        Editor ed = prefs.edit();
        //для записи изменений
        switch (which){
            case Dialog.BUTTON_POSITIVE:
                // Rebuilds the height from the wheels, e.g. hundreds position 1, tens 7, units 2
                // gives 100 + 70 + 2 = 172.
                int h = 0;
                if ((handreds.getValue() % 2) == 0){
                    h = 200 + tens.getValue() * 10 + units.getValue();
                } else {
                    h = 100 + tens.getValue() * 10 + units.getValue();
                }
                ed.putInt("heightInt", h);
                break;
            case Dialog.BUTTON_NEGATIVE:
        }
        ed.commit();
    }

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Uses the same parity rule as onClick and the "heightInt" key that onCreateDialog reads
        // back from the bundle.
        int h = 0;
        if ((handreds.getValue() % 2) == 0){
            h = 200 + tens.getValue() * 10 + units.getValue();
        } else {
            h = 100 + tens.getValue() * 10 + units.getValue();
        }
        outState.putInt("heightInt", h);
    }
}
