/*
 * Dialog offering three preset water portions plus buttons to close, change the portion sizes,
 * edit or delete the day's water, or add a custom amount. Sizes are read from default
 * SharedPreferences (100, 200, 500 if unset) and shown as labels. Tapping a label sends
 * ACTION_ADD_PORTION with that size straight to the target fragment's onActivityResult. The tools
 * button opens WaterPortionEditDF aimed back at this dialog; its positive result makes
 * onActivityResult reread the sizes and rebind the views. The edit and add buttons pop this dialog
 * and open WaterDF aimed at this dialog's own target, and delete sends ACTION_DELETE_WATER.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.dialog.WaterDF;
import com.obvolix.caloriecount.view.ColoredImageButton;

public class WaterPortionDF extends DialogFragment {

    /**
     * Request code given to WaterPortionEditDF; onActivityResult matches it to reload the
     * portions.
     */
    public static final int REQUEST_WATER_PORTIONS_EDIT = 100;

    public static final String TAG = "water.portion.dialog.fragment";

    /**
     * Argument key for the current water total set by newInstance; the edit button passes it to
     * WaterDF as "water".
     */
    public static final String BUNDLE_TOTAL_WATER = "total.water";
    /**
     * Result extra telling the target whether a portion was added or the water deleted.
     */
    public static final String BUNDLE_ACTION = "dialog.action";
    /**
     * Result extra with the size of the tapped portion; only set together with ACTION_ADD_PORTION.
     */
    public static final String BUNDLE_WATER_PORTION_SIZE = "water.portion.size";

    public static final String ACTION_ADD_PORTION = "action.add.portion";
    public static final String ACTION_DELETE_WATER = "action.delete.water";

    /**
     * Preference keys written by saveWaterPortions and read by readPortions.
     */
    public static final String PREFS_WATER_PORTION_1 = "pref.water.portion.one";
    public static final String PREFS_WATER_PORTION_2 = "pref.water.portion.two";
    public static final String PREFS_WATER_PORTION_3 = "pref.water.portion.three";

    /**
     * Filled by setButtons and used to tint each button.
     */
    int backgroundColor;
    int pressedColor;
    int imageColor;

    View rootView;
    View editPortionLayout;
    View waterPortionLayout;
    View buttonsLayout;

    ColoredImageButton confirmButton;
    ColoredImageButton toolsButton;

    /**
     * Portion sizes; they stay 0 until readPortions runs in onCreateView.
     */
    int portion1 = 0;
    int portion2 = 0;
    int portion3 = 0;

    public WaterPortionDF() {
        super();
    }

    public static WaterPortionDF newInstance(int water) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TOTAL_WATER, water);

        WaterPortionDF fragment = new WaterPortionDF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as a field because the listeners and helpers look up child views later.
        rootView = inflater.inflate(R.layout.water_portion_dialog, container, false);

        editPortionLayout = rootView.findViewById(R.id.editPortionLayout);
        waterPortionLayout = rootView.findViewById(R.id.waterPortionLayout);
        buttonsLayout = rootView.findViewById(R.id.buttonsLayout);

        // Must come before setPortionFields so the labels show the stored sizes instead of 0.
        readPortions();

        setButtons();
        setPortionFields();

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Each label reads "<size> <ml>", for example 200 becomes "200 ml". Each listener reads its
     * portion field when clicked, so after a reload the new size is sent. Results go directly to
     * the target fragment's onActivityResult, so the caller must set a target first.
     */
    private void setPortionFields() {
        int waterColor = ContextCompat.getColor(getContext(), R.color.bar_water_color);
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String ml = getString(R.string.ml);

        TextView portion1text = (TextView) rootView.findViewById(R.id.waterPortion1);
        portion1text.setText(Integer.toString(portion1) + " " + ml);
        portion1text.setTextColor(waterColor);
        portion1text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(BUNDLE_ACTION, ACTION_ADD_PORTION);
                returnIntent.putExtra(BUNDLE_WATER_PORTION_SIZE, portion1);
                getTargetFragment().onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_POSITIVE, returnIntent);
                getFragmentManager().popBackStack();
            }
        });

        TextView portion2text = (TextView) rootView.findViewById(R.id.waterPortion2);
        portion2text.setText(Integer.toString(portion2) + " " + ml);
        portion2text = (TextView) rootView.findViewById(R.id.waterPortion2);
        portion2text.setTextColor(waterColor);
        portion2text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(BUNDLE_ACTION, ACTION_ADD_PORTION);
                returnIntent.putExtra(BUNDLE_WATER_PORTION_SIZE, portion2);
                getTargetFragment().onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_POSITIVE, returnIntent);
                getFragmentManager().popBackStack();
            }
        });

        TextView portion3text = (TextView) rootView.findViewById(R.id.waterPortion3);
        portion3text.setText(Integer.toString(portion3) + " " + ml);
        portion3text = (TextView) rootView.findViewById(R.id.waterPortion3);
        portion3text.setTextColor(waterColor);
        portion3text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(BUNDLE_ACTION, ACTION_ADD_PORTION);
                returnIntent.putExtra(BUNDLE_WATER_PORTION_SIZE, portion3);
                getTargetFragment().onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_POSITIVE, returnIntent);
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Parses the three edit boxes. An empty box or a value of 0 or less leaves that preference as
     * it was, for example "0" is skipped and "250" is stored. Text that is not a whole number
     * makes Integer.valueOf throw NumberFormatException. commit() writes the changes
     * synchronously.
     */
    private void saveWaterPortions() {

        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = userPrefs.edit();

        String numberString = ((EditText) rootView.findViewById(R.id.portion1)).getText().toString();
        if (!numberString.isEmpty()) {
            int value = Integer.valueOf(numberString);
            if (value > 0) {
                editor.putInt(PREFS_WATER_PORTION_1, value);
            }
        }
        numberString = ((EditText) rootView.findViewById(R.id.portion2)).getText().toString();
        if (!numberString.isEmpty()) {
            int value = Integer.valueOf(numberString);
            if (value > 0) {
                editor.putInt(PREFS_WATER_PORTION_2, value);
            }
        }
        numberString = ((EditText) rootView.findViewById(R.id.portion3)).getText().toString();
        if (!numberString.isEmpty()) {
            int value = Integer.valueOf(numberString);
            if (value > 0) {
                editor.putInt(PREFS_WATER_PORTION_3, value);
            }
        }

        editor.commit();
    }

    /**
     * Looks up the buttons and sets their colours and listeners. onActivityResult calls it again,
     * which replaces the earlier listeners.
     */
    private void setButtons() {

        backgroundColor = ContextCompat.getColor(getContext(), R.color.white);
        pressedColor = ContextCompat.getColor(getContext(), R.color.bar_water_color);
        imageColor = ContextCompat.getColor(getContext(), R.color.graphic_axis);

        ColoredImageButton closeButton = (ColoredImageButton) rootView.findViewById(R.id.closeButton);

        closeButton.setButtonColors(backgroundColor, pressedColor, 0.1f);
        closeButton.setImageColor(imageColor);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing pops the back stack and hides the soft keyboard using the root view's
                // window token.
                getFragmentManager().popBackStack();
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        });

        // A click on the root view closes the dialog the same way as the close button.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        });

        toolsButton = (ColoredImageButton) rootView.findViewById(R.id.toolsButton);

        toolsButton.setButtonColors(backgroundColor, pressedColor, 0.15f);
        toolsButton.setImageColor(imageColor);

        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Targeting this dialog with REQUEST_WATER_PORTIONS_EDIT sends the editor's
                // positive result to onActivityResult below.
                WaterPortionEditDF editPortionDF = WaterPortionEditDF.newInstance();
                editPortionDF.setTargetFragment(WaterPortionDF.this, REQUEST_WATER_PORTIONS_EDIT);
                editPortionDF.show(getFragmentManager(), "water.portion.edit.dialog.fragment");
            }
        });

        ColoredImageButton editButton = (ColoredImageButton) rootView.findViewById(R.id.editButton);

        editButton.setButtonColors(backgroundColor, pressedColor, 0.15f);
        editButton.setImageColor(imageColor);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This dialog is popped before WaterDF is shown. The total comes from the
                // arguments, or 0 if newInstance was not used.
                getFragmentManager().popBackStack();
                Bundle args = getArguments();
                int water = args.getInt(BUNDLE_TOTAL_WATER, 0);

                WaterDF waterDF = WaterDF.newInstance();
                // WaterDF reports straight to this dialog's own target as REQUEST_WATER_DIALOG,
                // skipping this dialog.
                waterDF.setTargetFragment(getTargetFragment(), DayFragment.REQUEST_WATER_DIALOG);

                Bundle params = waterDF.getArguments();
                // In edit mode WaterDF gets the current total; the add button sends mode 0 and no
                // amount.
                params.putInt("mode.edit", 1);
                params.putInt("water", water);

                waterDF.show(getFragmentManager(), "waterDF");
            }
        });

        ColoredImageButton deleteButton = (ColoredImageButton) rootView.findViewById(R.id.deleteButton);

        deleteButton.setButtonColors(backgroundColor, pressedColor, 0.15f);
        deleteButton.setImageColor(imageColor);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete sends no portion size, only the action, with BUTTON_POSITIVE as the
                // result code.
                getFragmentManager().popBackStack();

                Intent returnIntent = new Intent();
                returnIntent.putExtra(BUNDLE_ACTION, ACTION_DELETE_WATER);
                getTargetFragment().onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_POSITIVE, returnIntent);
            }
        });

        // The add button's icon uses the water colour, unlike the other buttons' icons.
        int waterColor = ContextCompat.getColor(getContext(), R.color.bar_water_color);
        ColoredImageButton addButton = (ColoredImageButton) rootView.findViewById(R.id.addButton);
        addButton.setButtonColors(backgroundColor, pressedColor, 0.15f);
        addButton.setImageColor(waterColor);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();

                WaterDF waterDF = WaterDF.newInstance();
                waterDF.setTargetFragment(getTargetFragment(), DayFragment.REQUEST_WATER_DIALOG);

                Bundle params = waterDF.getArguments();
                params.putInt("mode.edit", 0);

                waterDF.show(getFragmentManager(), "waterDF");
            }
        });
    }

    /**
     * Fills the three edit boxes with the current sizes, the same boxes saveWaterPortions reads.
     */
    private void setEditFields() {

        String portion;

        EditText portion1text = (EditText) rootView.findViewById(R.id.portion1);
        portion = Integer.toString(portion1);
        portion1text.setText(portion);

        EditText portion2text = (EditText) rootView.findViewById(R.id.portion2);
        portion = Integer.toString(portion2);
        portion2text.setText(portion);

        EditText portion3text = (EditText) rootView.findViewById(R.id.portion3);
        portion = Integer.toString(portion3);
        portion3text.setText(portion);
    }

    /**
     * Falls back to 100, 200 and 500 ml for any portion with no saved preference.
     */
    private void readPortions() {
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        portion1 = userPrefs.getInt(PREFS_WATER_PORTION_1, 100);
        portion2 = userPrefs.getInt(PREFS_WATER_PORTION_2, 200);
        portion3 = userPrefs.getInt(PREFS_WATER_PORTION_3, 500);
    }

    /**
     * Only a positive result from the portion editor is handled; rereading and rebinding makes the
     * new sizes appear without rebuilding the view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != DialogInterface.BUTTON_POSITIVE) {
            return;
        }

        if (requestCode == REQUEST_WATER_PORTIONS_EDIT) {
            readPortions();
            setButtons();
            setPortionFields();
        }
    }
}
