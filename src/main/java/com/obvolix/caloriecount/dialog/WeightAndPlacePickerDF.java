/*
 * A dialog fragment for picking a weight from 0 to 9999 on four single-digit wheels and, in some
 * modes, choosing an eating, with the result sent to its target fragment. onCreateDialog takes the
 * weight and eating id from saved state or arguments, then splits the weight into digits that seed
 * the pickers, and wires the buttons and the eating row. Save puts the weight, eating id and
 * index, product, mode and id into an Intent and passes it straight to the target's
 * onActivityResult. The keyboard button stores a keyboard preference and hands the same data to a
 * keyboard-entry dialog instead. Tapping the eating row opens a nested eating dialog whose answer
 * returns through this fragment's onActivityResult.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.dialog.base.WeightAndPlaceDF;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.view.ColoredImageButton;

// Диалог выбора веса продукта. Управление слайдерами
public class WeightAndPlacePickerDF extends WeightAndPlaceDF implements View.OnClickListener {

    public static final String TAG = "weight.and.place.picker.dialog";

    private int weight = 0;
    /**
     * The digit fields carry the split weight from restoreState to setPickerLayout, which seeds
     * each picker with them.
     */
    private int hundredsDigit = 0;
    private int thousandsDigit = 0;
    private int tensDigit = 0;
    private int unitsDigit = 0;

    private View pickerLayout;
    private View dialogView;

    /**
     * Assigned only in setPickerLayout, so getWeight works only after onCreateDialog has run.
     */
    private NumberPicker thousands, hundreds, tens, units;

    private ColoredImageButton keyboardButton;
    private ColoredImageButton saveButton;
    private ColoredImageButton cancelButton;

    public WeightAndPlacePickerDF() {
        // Required empty public constructor
    }

    /**
     * eatingParPar is stored as the eating id. The product and eating-name list that save, the
     * keyboard button and the eating row read are not put here; callers add them to the returned
     * arguments.
     */
    public static WeightAndPlacePickerDF newInstance(int weightPar, int mode, String eatingParPar) {
        WeightAndPlacePickerDF fragment = new WeightAndPlacePickerDF();
        Bundle args = new Bundle();
        args.putInt("bundle.dialogMode.edit", mode);
        args.putInt("bundle.calorie",weightPar);
        args.putString("bundle.last.eating",eatingParPar);
        args.putInt("id",0);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.weight_and_place_picker_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView) ;

        // restoreState must come before setPickerLayout, which reads the digits it sets, and
        // before setEatingLayout, which matches the eating id it sets.
        restoreState(savedInstanceState);
        loadEatingsList();

        setButtons(dialogView);

        // setLastEating runs only in mode 0 on a fresh open; after recreation the saved eating is
        // kept.
        if(dialogMode == 0 && savedInstanceState == null)
            setLastEating();
        setPickerLayout(dialogView);
        setEatingLayout(dialogView);

        Dialog dialog = builder.create();
        // The window can be null here, so the light dim of 0.12 is set only when it exists.
        if(dialog.getWindow() != null)
            dialog.getWindow().setDimAmount(0.12F);
        return dialog;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    // Вернуть вес
    private int getWeight(){
        // Reads the live pickers, e.g. 1, 2, 3, 4 gives 1234, and caches the total in the weight
        // field.
        weight = thousands.getValue() * 1000 + hundreds.getValue() * 100 + tens.getValue()*10 + units.getValue();
        return weight;
    }

    // Знаения в соответвующие пикеры
    private void setWeight(int weight){
        // Only sets the digit fields, e.g. 1234 gives 1, 2, 3, 4 and 50 gives 0, 0, 5, 0; pickers
        // already shown are not updated.
        thousandsDigit = weight / 1000;
        hundredsDigit =  (weight % 1000) / 100;
        tensDigit = (weight % 100) / 10;
        unitsDigit = weight % 10;
    }

   @SuppressWarnings("ConstantConditions")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value now on the pickers, not the weight field, so digits scrolled since
        // opening survive recreation; the eating is saved as the id at eatingIndex.
        outState.putInt("bundle.calorie", getWeight());
        outState.putString("bundle.last.eating", eatingIds[eatingIndex]);
    }

    // Восстановление данных
    public void restoreState(Bundle savedInstanceState) {
        // Saved state wins over arguments so the user's changes are kept; missing values fall back
        // to 0 and "".
        if(savedInstanceState!= null) {
            weight = savedInstanceState.getInt("bundle.calorie", 0);
            setWeight(weight);
            eating = savedInstanceState.getString("bundle.last.eating", "");
        } else {
            weight = getArguments().getInt("bundle.calorie", 0);
            setWeight(weight);
            eating = getArguments().getString("bundle.last.eating","");
        }
    }

    // Настрока слайдеров выбораы
    public void setPickerLayout(View dialogView){

        dialogView.findViewById(R.id.scrollContainer).setBackgroundColor(backgroundColor);

        pickerLayout = dialogView.findViewById(R.id.pickerLayout);

        thousands = (NumberPicker) pickerLayout.findViewById(R.id.Thousands);
        thousands.setMaxValue(9);
        thousands.setMinValue(0);
        thousands.setValue(thousandsDigit);
        // Making every child of the picker non-focusable stops its text field from taking focus,
        // so digits change only by scrolling.
        for(int i=0; i<thousands.getChildCount(); i++)
            thousands.getChildAt(i).setFocusable(false);

        hundreds = (NumberPicker) pickerLayout.findViewById(R.id.Handreds);
        hundreds.setMaxValue(9);
        hundreds.setMinValue(0);
        hundreds.setValue(hundredsDigit);
        for(int i=0; i<hundreds.getChildCount(); i++)
            hundreds.getChildAt(i).setFocusable(false);

        tens = (NumberPicker) pickerLayout.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(tensDigit);
        for(int i=0; i<tens.getChildCount(); i++)
            tens.getChildAt(i).setFocusable(false);

        units = (NumberPicker) pickerLayout.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(unitsDigit);
        for(int i=0; i<units.getChildCount(); i++)
            units.getChildAt(i).setFocusable(false);

        // Цвет знака и граммов
        TextView sign = (TextView) dialogView.findViewById(R.id.sign);
        sign.setTextColor(interfaceColor);
        // Modes 2 and 6 show "+", mode 3 shows "-", and every other mode hides the sign while
        // keeping its space.
        if((dialogMode == 6)||
                (dialogMode == 2)){
            sign.setText("+");
        }else if(dialogMode == 3){
            sign.setText("-");
        }  else {
            sign.setVisibility(View.INVISIBLE);
        }

        TextView gramm = (TextView) dialogView.findViewById(R.id.gramm);
        gramm.setTextColor(interfaceColor);

    }

    // Настрока кнопочек
    public  void setButtons(View dialogView){

        int buttonBackgroundColor = ContextCompat.getColor(getContext(),R.color.almost_white);
        int buttonPressedColor = ContextCompat.getColor(getContext(),R.color.grey_icon_background_pressed);
        keyboardButton = (ColoredImageButton) dialogView.findViewById(R.id.keyboardButton);
        keyboardButton.setButtonColors(buttonBackgroundColor,buttonPressedColor,0.4F);
        keyboardButton.setImageColor(interfaceColor);
        keyboardButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // В настройках отмечается предпочтение ввода с клавиатуры
                        SharedPreferences.Editor editor = prefs.edit();
                        // Value 1 under this key records keyboard input as preferred; apply writes
                        // it asynchronously.
                        editor.putInt("dialogMode.picker.weight.and.place", 1);
                        editor.apply();

                        // Подготовка
                        int weight = getWeight();
                        int id = getArguments().getInt("id");
                        Product product = (Product) getArguments().getSerializable("bundle.product");
                        String[] eatingNames = getArguments().getStringArray("bundle.eatingNames.list");
                        // Отображение
                        WeightAndPlaceKeyboardDF fragment = WeightAndPlaceKeyboardDF.newInstance(weight,
                                getArguments().getInt("bundle.dialogMode.edit",0),
                                eating);
                        // Same target and request code, so the keyboard dialog's result reaches
                        // the receiver this dialog would have used.
                        fragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
                        // The id, product and eating names this dialog received are copied into
                        // the new dialog's arguments.
                        Bundle args = fragment.getArguments();
                        args.putInt("id", id);
                        args.putSerializable("bundle.product", product);
                        args.putStringArray("bundle.eatingNames.list", eatingNames);
                        fragment.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
                        // This dialog is dismissed after the keyboard dialog is shown, so the
                        // keyboard one takes its place.
                        dismiss();
                    }
                }
        );


        saveButton = (ColoredImageButton) dialogView.findViewById(R.id.saveButton);
        saveButton.setButtonColors(buttonBackgroundColor,buttonPressedColor,0.4F);
        saveButton.setImageColor(interfaceColor);
        saveButton.setOnClickListener(this);

        cancelButton = (ColoredImageButton) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setButtonColors(buttonBackgroundColor,buttonPressedColor,0.4F);
        cancelButton.setImageColor(interfaceColor);
        cancelButton.setOnClickListener(this);
    }

    // Нажали на кнопочку
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.saveButton){
            // Сохранить
            String eating = eatingIds[eatingIndex];
            Product product = (Product) getArguments().getSerializable("bundle.product");
            Intent intent = new Intent();
            intent.putExtra("bundle.calorie",getWeight());
            intent.putExtra("bundle.last.eating", eating);
            intent.putExtra("bundle.eating.index",eatingIndex);
            intent.putExtra("bundle.product",product);
            intent.putExtra("bundle.dialogMode.edit", dialogMode);
            intent.putExtra("id",getArguments().getInt("id",0));
            // The result is delivered by calling the target directly, so the caller must have set
            // a target fragment.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        } else if  (view.getId() == R.id.cancelButton) {
            // Отменить
            dismiss();
        } else if(view.getId() == R.id.eatingLayout){
            // The nested dialog gets the name list and the current index to preselect, and reports
            // back to this fragment.
            EatingDF fragment = EatingDF.newInstance();
            String[] eatingNames = getArguments().getStringArray("bundle.eatingNames.list");
            Bundle args = fragment.getArguments();
            args.putStringArray("eatings.list", eatingNames);
            args.putInt("bundle.selected.position", eatingIndex);
            // REQUEST_EATING_DIALOG is matched in onActivityResult to take the chosen eating.
            fragment.setTargetFragment(this, REQUEST_EATING_DIALOG);
            fragment.show(getFragmentManager(), "eating.dialog.fragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataFromDialog) {
        super.onActivityResult(requestCode, resultCode, dataFromDialog);
        // Cancelled results are ignored and leave the current eating unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        if(requestCode == REQUEST_EATING_DIALOG){
            // Redrawing the row shows the new name and also moves eatingIndex to the chosen id.
            eating = dataFromDialog.getStringExtra("eating.id");
            setEatingLayout(dialogView);
        }
    }

    // Отображение слйоя выбора приема пищи
    private void setEatingLayout(View dialogView){
        View eatingLayout = dialogView.findViewById(R.id.eatingLayout);
        eatingLayout.setBackgroundColor(interfaceColor);
        TextView eatingValue = (TextView) dialogView.findViewById(R.id.eatingValue);
        TextView eatingHint = (TextView) dialogView.findViewById(R.id.eatingHint);
        // Modes 2, 3, 4, 5, 6 and 8 hide the eating row; the other modes make it tappable and show
        // the eating name.
        if((dialogMode == 2) || (dialogMode == 3) ||
                (dialogMode == 4) || (dialogMode == 5) ||
                (dialogMode == 6) ||
                (dialogMode == 8)){
            eatingLayout.setVisibility(View.GONE);
        } else {
            eatingLayout.setOnClickListener(this);
            // Finds the position of the eating id, e.g. an id equal to eatingIds[2] shows
            // eatingNames[2] and sets eatingIndex to 2; with no match, the text and index stay as
            // they were.
            for(int i = 0; i < eatingNames.length; i++)
                if(eating.equals(eatingIds[i])) {
                    eatingValue.setText(eatingNames[i]);
                    eatingIndex = i;
                    break;
                }
        }
        View paddingLine = dialogView.findViewById(R.id.paddingLine);
        paddingLine.setBackgroundColor(interfaceColor);
    }
}
