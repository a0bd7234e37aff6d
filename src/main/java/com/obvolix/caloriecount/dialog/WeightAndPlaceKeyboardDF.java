/*
 * Shows a dialog with an on-screen digit keypad for entering a weight from 1 to 9999 and, in some
 * modes, a row for choosing the meal it belongs to. onCreateDialog inflates the layout first,
 * because setWeight writes into it. It then restores the weight and meal id from saved state or
 * arguments, loads the meal lists, and wires the buttons. In mode 0 on first creation it also
 * selects the last meal, before the keypad and meal rows are styled. Each digit key goes through
 * addWeightValue, which updates the weight field and redraws it via setWeight. Save sends weight,
 * meal id, meal index, product, mode and id to the target fragment's onActivityResult. The picker
 * button hands the same state to WeightAndPlacePickerDF and closes this dialog. The meal row opens
 * EatingDF, whose choice comes back through onActivityResult.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.dialog.base.WeightAndPlaceDF;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.view.ColoredImageButton;

public class WeightAndPlaceKeyboardDF extends WeightAndPlaceDF implements View.OnClickListener {

    public static final String TAG = "weight.and.place.keyboard.dialog";

    private ColoredImageButton cancelButton;
    private ColoredImageButton saveButton;
    private ColoredImageButton pickerButton;
    /**
     * Inflated root view; setWeight and onActivityResult look up views through it, so it must be
     * set before restoreState runs.
     */
    private View v;

    private int weight = 0;

    /**
     * False until a digit is accepted, so the first key press replaces the preset weight instead
     * of appending to it. It is not saved with the instance state, so after recreation the next
     * digit replaces the shown weight again.
     */
    private boolean inputStarted = false;

    // newInstance constructor for creating fragment with arguments
    public static WeightAndPlaceKeyboardDF newInstance(int valueWeight, int dialogMode, String positionEating) {
        // The mode, starting weight and meal id go under the same keys that restoreState, the save
        // result and the picker hand-off read back; the id starts at 0.
        WeightAndPlaceKeyboardDF fragment = new WeightAndPlaceKeyboardDF();
        Bundle args = new Bundle();
        args.putInt("bundle.dialogMode.edit", dialogMode);
        args.putInt("bundle.calorie", valueWeight);
        args.putString("bundle.last.eating", positionEating);
        args.putInt("id", 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.weight_and_place_keyboard_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        // Must follow the inflation above, because restoreState calls setWeight, which finds its
        // text view through v.
        restoreState(savedInstanceState);
        loadEatingsList();

        setButtons(v);
        if (dialogMode==0) {
            if (savedInstanceState==null) {
                // Only a fresh add-mode dialog picks the last meal; a restored one keeps the meal
                // id it saved.
                setLastEating();
            }
        }
        setKeyboardLayout(v);
        setEatingLayout(v);

        Dialog d = builder.create();
        // getWindow can be null before the dialog is shown, hence the guard; 0.12 dims the screen
        // behind only slightly.
        if (d.getWindow()!=null) d.getWindow().setDimAmount(0.12f);
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private int getWeight() {
        return weight;
    }

    /**
     * Only redraws the text and never changes the weight field. A sign prefix appears only for
     * positive values, so mode 3 with 200 shows "- 200" while 0 shows "0". Modes outside 0–8 leave
     * the text as it was.
     */
    private void setWeight(int w) {
        TextView weightValue = (TextView) v.findViewById(R.id.weightValue);
        // Modes 2 and 6 show the weight as an addition, 3 and 7 as a deduction
        if (dialogMode == 2 || dialogMode == 6) {
            weightValue.setText((w > 0) ? "+ " + Integer.toString(w) : Integer.toString(w));
        }
        else if (dialogMode == 3 || dialogMode == 7) {
            weightValue.setText((w > 0) ? "- " + Integer.toString(w) : Integer.toString(w));
        }
        else if (dialogMode == 0) {
            weightValue.setText(Integer.toString(w));
        } else if (dialogMode == 4) {
            weightValue.setText(Integer.toString(w));
        } else if (dialogMode == 1) {
            weightValue.setText(Integer.toString(w));
        } else if (dialogMode == 5) {
            weightValue.setText(Integer.toString(w));
        } else if (dialogMode == 8) {
            weightValue.setText(Integer.toString(w));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bundle.calorie", getWeight());
        // Saves the id at the current index rather than the raw eating string, so a meal chosen
        // through the meal row survives recreation.
        outState.putString("bundle.last.eating", eatingIds[eatingIndex]);
    }

    // RESTORE STATE
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            weight = savedInstanceState.getInt("bundle.calorie", 0);
            setWeight(weight);
            // An absent id becomes "", which matches no entry in setEatingLayout and leaves
            // eatingIndex where it was.
            eating = savedInstanceState.getString("bundle.last.eating","");
        } else {
            weight = getArguments().getInt("bundle.calorie", 0);
            setWeight(weight);
            eating = getArguments().getString("bundle.last.eating","");
        }
    }

    // BUTTONS
    public void setButtons(View v) {
        int buttonDefaultColor = backgroundColor;
        int buttonPressedColor = ContextCompat.getColor(getContext(), R.color.grey_icon_background_pressed);

        pickerButton = (ColoredImageButton) v.findViewById(R.id.pickerButton);
        pickerButton.setButtonColors(buttonDefaultColor, buttonPressedColor,0.4f);
        pickerButton.setImageColor(interfaceColor);
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 0 under this key records the picker as the chosen input style; the key
                // is shared through prefs.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("dialogMode.picker.weight.and.place", 0);
                ed.apply();

                int weight = getWeight();
                int id = getArguments().getInt("id");

                Product product = (Product) getArguments().getSerializable("bundle.product");

                String[] _eatingNamesList = getArguments().getStringArray("bundle.eatingNames.list");
                WeightAndPlacePickerDF dialogPicker = WeightAndPlacePickerDF.newInstance(
                        weight,
                        getArguments().getInt("bundle.dialogMode.edit",0),
                        eating);
                // The picker inherits this dialog's target and request code, so its result goes to
                // the same receiver as a Save from here would.
                dialogPicker.setTargetFragment(WeightAndPlaceKeyboardDF.this.getTargetFragment(),
                        WeightAndPlaceKeyboardDF.this.getTargetRequestCode());
                // Product, meal-name list and id are copied from this dialog's arguments so the
                // picker can send the same data back on save.
                Bundle args = dialogPicker.getArguments();
                args.putInt("id",id);
                args.putSerializable("bundle.product", product);
                args.putStringArray("bundle.eatingNames.list",_eatingNamesList);
                dialogPicker.show(getFragmentManager(), "weight.and.place.picker.dialog");
                // Closing this dialog after showing the picker leaves only the picker on screen.
                WeightAndPlaceKeyboardDF.this.dismiss();
            }
        });

        saveButton = (ColoredImageButton) v.findViewById(R.id.saveButton);
        saveButton.setButtonColors(buttonDefaultColor, buttonPressedColor,0.4f);
        saveButton.setImageColor(interfaceColor);
        saveButton.setOnClickListener(this);

        cancelButton = (ColoredImageButton) v.findViewById(R.id.cancelButton);
        cancelButton.setButtonColors(buttonDefaultColor, buttonPressedColor,0.4f);
        cancelButton.setImageColor(interfaceColor);
        cancelButton.setOnClickListener(this);
    }

    // KEYBOARD LAYOUT
    public void setKeyboardLayout(View v) {
        View cl = v.findViewById(R.id.scrollContainer);
        cl.setBackgroundColor(backgroundColor);

        setKeyboardButtons(v);
        setWeightLayout(v);
    }

    private void setKeyboardButtons(View v) {
        TextView zero = (TextView)v.findViewById(R.id.zero);
        zero.setOnClickListener(this);
        TextView one = (TextView)v.findViewById(R.id.one);
        one.setOnClickListener(this);
        TextView two = (TextView)v.findViewById(R.id.two);
        two.setOnClickListener(this);
        TextView three = (TextView)v.findViewById(R.id.three);
        three.setOnClickListener(this);
        TextView four = (TextView)v.findViewById(R.id.four);
        four.setOnClickListener(this);
        TextView five = (TextView)v.findViewById(R.id.five);
        five.setOnClickListener(this);
        TextView six = (TextView)v.findViewById(R.id.six);
        six.setOnClickListener(this);
        TextView seven = (TextView)v.findViewById(R.id.seven);
        seven.setOnClickListener(this);
        TextView eight = (TextView)v.findViewById(R.id.eight);
        eight.setOnClickListener(this);
        TextView nine = (TextView)v.findViewById(R.id.nine);
        nine.setOnClickListener(this);
        TextView reset = (TextView)v.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        TextView doubleZero = (TextView)v.findViewById(R.id.doubleZero);
        doubleZero.setOnClickListener(this);
    }

    // ON_CLICK_LISTENER
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.saveButton) {
            String eatingId = eatingIds[eatingIndex];
            // The product is not read or changed here; it is passed back to the target unchanged.
            Product product = (Product) getArguments().getSerializable("bundle.product");

            Intent i = new Intent();
            i.putExtra("bundle.calorie", getWeight());
            i.putExtra("bundle.last.eating", eatingId);
            i.putExtra("bundle.eating.index", eatingIndex);
            i.putExtra("bundle.product", product);
            i.putExtra("bundle.dialogMode.edit", dialogMode);
            i.putExtra("id",getArguments().getInt("id",0));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
            dismiss();
        } else if (id == R.id.cancelButton) {
            dismiss();
        } else if (id == R.id.eatingLayout) {

            EatingDF fragment = EatingDF.newInstance();
            String[] _eatingNamesList = getArguments().getStringArray("bundle.eatingNames.list");
            Bundle args = fragment.getArguments();
            args.putStringArray("eatings.list", _eatingNamesList);
            // Preselects the current meal in the list dialog.
            args.putInt("bundle.selected.position", eatingIndex);
            // REQUEST_EATING_DIALOG is matched in onActivityResult to take the chosen meal.
            fragment.setTargetFragment(this, REQUEST_EATING_DIALOG);
            fragment.show(getFragmentManager(), "eating.dialog.fragment");
        } else if (id == R.id.zero) {
            addWeightValue(0);
        } else if (id == R.id.one) {
            addWeightValue(1);
        } else if (id == R.id.two) {
            addWeightValue(2);
        } else if (id == R.id.three) {
            addWeightValue(3);
        } else if (id == R.id.four) {
            addWeightValue(4);
        } else if (id == R.id.five) {
            addWeightValue(5);
        } else if (id == R.id.six) {
            addWeightValue(6);
        } else if (id == R.id.seven) {
            addWeightValue(7);
        } else if (id == R.id.eight) {
            addWeightValue(8);
        } else if (id == R.id.nine) {
            addWeightValue(9);
        } else if (id == R.id.doubleZero) {
            // Two zeros apply only to 1..99, e.g. 12 becomes 1200, so the result stays below
            // 10000. It does not set inputStarted, so after 5 becomes 500 on an untouched preset,
            // the next digit still starts a new number.
            if ((weight<100) && (weight>0)) {
                weight = weight*100;
                setWeight(weight);
            }
        } else if (id == R.id.reset) {
            // Clearing inputStarted makes the next digit start a fresh number.
            weight = 0;
            inputStarted = false;
            setWeight(weight);
        }
    }

    public void addWeightValue(int value) {
        // Before the first digit, typing starts from 0 instead of the preset weight.
        int base = inputStarted ? weight : 0;
        int newWeight = base * 10 + value;
        // Results must lie in 1..9999. A leading 0 gives 0 and is ignored, so inputStarted stays
        // false. From 999, pressing 9 gives 9999, and a further 9 would make 99999, which is
        // rejected with the weight unchanged.
        if ((newWeight<10000)&&(newWeight>0)) {
            inputStarted = true;
            weight = newWeight;
            setWeight(weight);
        }
    }

    // EATING LAYOUT
    private void setEatingLayout(View v) {
        View eatingLayout = v.findViewById(R.id.eatingLayout);
        eatingLayout.setBackgroundColor(interfaceColor);
        TextView eatingValue = (TextView) v.findViewById(R.id.eatingValue);
        TextView eatingHint = (TextView) v.findViewById(R.id.eatingHint);
        // These modes hide the meal row entirely; the remaining modes (0, 1, 7 and any other
        // value) show it and make it clickable.
        if (dialogMode == 2 || dialogMode == 4 || dialogMode == 6 ||
                dialogMode == 5 || dialogMode == 8 ||
                dialogMode == 3) {

            eatingLayout.setVisibility(View.GONE);
            eatingValue.setText("");
            eatingValue.setVisibility(View.INVISIBLE);
            eatingHint.setVisibility(View.INVISIBLE);
        } else {
            eatingLayout.setOnClickListener(this);
            // Looks up the display name and index for the current meal id; eatingIds is indexed up
            // to eatingNames.length, so both arrays must have the same length. If nothing matches,
            // the text and eatingIndex keep their previous values.
            for (int i=0; i<eatingNames.length; i++) {
                if (eating.equals(eatingIds[i])) {
                    eatingValue.setText(eatingNames[i]);
                    eatingIndex = i;
                    break;
                }
            }
            // Names longer than 20 characters are drawn at 20sp to fit the row.
            if (eatingValue.getText().toString().length()>20) {
                eatingValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }
        }
        View paddingLine = v.findViewById(R.id.paddingLine);
        paddingLine.setBackgroundColor(interfaceColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child dialog leaves the meal as it was.
        if (resultCode!= Activity.RESULT_OK) return;

        if (requestCode == REQUEST_EATING_DIALOG) {
            eating = data.getStringExtra("eating.id");
            // Redrawing the row also moves eatingIndex to the new id, which is what Save and
            // onSaveInstanceState read.
            setEatingLayout(v);
        }
    }

    // WEIGHT LAYOUT
    public void setWeightLayout(View v) {
        TextView weightValue = (TextView) v.findViewById(R.id.weightValue);
        weightValue.setTextColor(interfaceColor);
        TextView weightHint = (TextView) v.findViewById(R.id.weightHint);
        weightHint.setTextColor(interfaceColor);
    }

    private void setBackground() {

    }
}
