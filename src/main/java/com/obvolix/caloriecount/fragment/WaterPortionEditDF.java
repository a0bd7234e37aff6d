/*
 * Shows a dialog for editing three water portion sizes kept in the default SharedPreferences under
 * the PREF_WATER_PORTION keys. onCreateDialog reads the interface color, inflates the layout, sets
 * up the cancel and save buttons, and then loads the stored portions into the three edit fields.
 * Save writes each positive entry back, tells the target fragment RESULT_OK and closes the dialog,
 * while cancel only closes it. The caller must set a target fragment before showing the dialog,
 * because save calls onActivityResult on it.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.view.ColoredImageButton;

public class WaterPortionEditDF extends DialogFragment {
    public static final String TAG = "water.portion.edit.dialog.fragment";

    public static final String PREF_WATER_PORTION_1 = "pref.water.portion.one";
    public static final String PREF_WATER_PORTION_2 = "pref.water.portion.two";
    public static final String PREF_WATER_PORTION_3 = "pref.water.portion.three";

    /**
     * Filled by readPortions and shown by setEditFields. The zero starting values are replaced by
     * stored values, or by the defaults 100, 200 and 500, before any field is filled.
     */
    int portion1 = 0;
    int portion2 = 0;
    int portion3 = 0;

    int backgroundColor;
    int pressedColor;
    int imageColor;

    /**
     * Set by getInterfaceColor. interfaceColor also tints both buttons, so it must be set before
     * setButtons runs.
     */
    int interfaceColor = 0;
    int lightInerfaceColor = 0;

    ColoredImageButton confirmButton;
    View contentView;

    // newInstance constructor for creating fragment with arguments
    public static WaterPortionEditDF newInstance() {
        Bundle args = new Bundle();

        WaterPortionEditDF fragment = new WaterPortionEditDF();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the stored interface color, falling back to a resource color, and blends each RGB
     * channel toward the white_blind resource color. The weight of white_blind is that color's
     * alpha as a fraction of 255.
     */
    private void getInterfaceColor(SharedPreferences prefs) {
        interfaceColor = prefs.getInt("interface.color", ContextCompat.getColor(getContext(), R.color.background_green3));
        int interfaceColorR = Color.red(interfaceColor);
        int interfaceColorG = Color.green(interfaceColor);
        int interfaceColorB = Color.blue(interfaceColor);
        int blindColor = ContextCompat.getColor(getContext(), R.color.white_blind);
        // The alpha becomes a whole percent through integer division before the float cast. For
        // example, alpha 128 gives 12800 / 255 = 50, so br = 0.5, and a red channel of 0 blended
        // with 255 gives (int) 127.5 = 127.
        float m = 100*Color.alpha(blindColor)/255;
        float br = m/100;
        int bcR = Color.red(blindColor);
        int bcG = Color.green(blindColor);
        int bcB = Color.blue(blindColor);

        int icR = (int)(bcR*br + interfaceColorR*(1-br));
        int icG = (int)(bcG*br + interfaceColorG*(1-br));
        int icB = (int)(bcB*br + interfaceColorB*(1-br));

        lightInerfaceColor = Color.rgb(icR, icG, icB);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Order matters here: the color must be read before setButtons tints the buttons, and
        // readPortions must fill the fields before setEditFields writes them into the inflated
        // view.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        getInterfaceColor(pref);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.titleWaterPortionEditDF));

        // The inflated view is kept in contentView because saveWaterPortions reads the edit fields
        // from it later, after the dialog has been built.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.water_portion_edit_dialog,null);
        adb.setView(contentView);

        setButtons(contentView);
        readPortions();
        setEditFields(contentView);

        return adb.create();
    }

    /**
     * A field is written only if it is non-empty and parses to a value above zero; otherwise the
     * portion stored before is kept. For example, entries of 250, blank and 0 update only portion
     * one. commit writes synchronously, so the values are stored before the target fragment is
     * notified.
     */
    private void saveWaterPortions() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor ed = pref.edit();

        String str = ((EditText) contentView.findViewById(R.id.portion1)).getText().toString();
        if (!str.isEmpty()) {
            int value = Integer.valueOf(str);
            if (value > 0) {
                ed.putInt(PREF_WATER_PORTION_1, value);
            }
        }

        str = ((EditText) contentView.findViewById(R.id.portion2)).getText().toString();
        if (!str.isEmpty()) {
            int value = Integer.valueOf(str);
            if (value > 0) {
                ed.putInt(PREF_WATER_PORTION_2, value);
            }
        }

        str = ((EditText) contentView.findViewById(R.id.portion3)).getText().toString();
        if (!str.isEmpty()) {
            int value = Integer.valueOf(str);
            if (value > 0) {
                ed.putInt(PREF_WATER_PORTION_3, value);
            }
        }
        ed.commit();
    }

    private void setButtons(View contentView) {
        backgroundColor = ContextCompat.getColor(getContext(),R.color.white);
        pressedColor = ContextCompat.getColor(getContext(),R.color.grey_calorie);
        imageColor = interfaceColor;

        ColoredImageButton cancelButton = (ColoredImageButton)contentView.findViewById(R.id.cancel);
        // Both buttons share the white background and the grey pressed color, and their icons use
        // the interface color.
        cancelButton.setButtonColors(backgroundColor, pressedColor, 0.1f);
        cancelButton.setImageColor(imageColor);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = (ColoredImageButton)contentView.findViewById(R.id.save);
        confirmButton.setButtonColors(backgroundColor, pressedColor, 0.1f);
        confirmButton.setImageColor(imageColor);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWaterPortions();
                // The Intent carries no values, so the receiver can get the new portions only from
                // the preferences just committed.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                dismiss();
            }
        });
    }

    private void setEditFields(View contentView) {
        ((EditText)contentView.findViewById(R.id.portion1)).setText(Integer.toString(portion1));
        ((EditText)contentView.findViewById(R.id.portion2)).setText(Integer.toString(portion2));
        ((EditText)contentView.findViewById(R.id.portion3)).setText(Integer.toString(portion3));
    }

    /**
     * The defaults 100, 200 and 500 apply to any key not yet stored, which holds until the first
     * save with a positive value for that portion.
     */
    private void readPortions() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        portion1 = pref.getInt(PREF_WATER_PORTION_1, 100);
        portion2 = pref.getInt(PREF_WATER_PORTION_2, 200);
        portion3 = pref.getInt(PREF_WATER_PORTION_3, 500);
    }
}
