/*
 * A dialog fragment for picking an ingredient weight from 0 to 9999 on four single-digit pickers,
 * created with a product in its arguments. On first creation the pickers start at zero; after
 * recreation they start from the weight saved in onSaveInstanceState. Save calls back into the
 * host activity, and the activity reads the value through the public getWeight.
 */
package com.obvolix.caloriecount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivityForRecipe;
import com.obvolix.caloriecount.object.Product;

public class WeightRecipeSearchDF extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG  = "weightRecipeDF";
    public static final String BUNDLE_WEIGHT = "ingredient.weight";
    /**
     * The product is stored in the arguments under this key, but nothing in this class reads it
     * back.
     */
    public static final String BUNDLE_PRODUCT  = "product.instance";
    private int thousandsDigit = 0;
    private int hundredsDigit = 0;
    private int tensDigit = 0;
    private int unitsDigit = 0;

    private NumberPicker thousands, handreds, tens, units;


    public WeightRecipeSearchDF() {
    }


    public static WeightRecipeSearchDF newInstance(Product product) {
        WeightRecipeSearchDF fragment = new WeightRecipeSearchDF();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Resources res  = getResources();
        String pos = res.getString(R.string.Save);
        String neg = res.getString(R.string.Cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.TitleWeightAndPlaceDF));
        builder.setPositiveButton(pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matches on the exact simple class name, so any other host, a subclass included,
                // gets no callback.
                if(getActivity().getClass().getSimpleName().equals("FoodSearchActivityForRecipe")){
                    ((FoodSearchActivityForRecipe) getActivity()).WeightRecipePositiveClick();
                }
            }
        });
        builder.setNegativeButton(neg, this);

        View v = getActivity().getLayoutInflater().inflate(R.layout.user_normacalorie_dialog, null);
        builder.setView(v);

        // The arguments carry no weight, so a fresh dialog always starts at 0.
        int weight = 0;

        if (savedInstanceState != null) {
            weight = savedInstanceState.getInt(BUNDLE_WEIGHT, 0);
        }

        /*
        вес это разряды в spinnerNumber
        thousandsDigit - 1000
        hundredsDigit - 100
        tensDigit - 10
        unitsDigit - 1
         */
        thousandsDigit = weight / 1000;
        hundredsDigit =  (weight % 1000) / 100;
        tensDigit = (weight % 100) / 10;
        unitsDigit = weight % 10;

        thousands = (NumberPicker) v.findViewById(R.id.Thousands);
        thousands.setMaxValue(9);
        thousands.setMinValue(0);
        thousands.setValue(thousandsDigit);

        //отключаем увеличение и уменьшение цифр фона, оставляя только текущую
        for(int i=0; i<thousands.getChildCount(); i++)
            thousands.getChildAt(i).setFocusable(false);

        handreds = (NumberPicker) v.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(hundredsDigit);
        for(int i=0; i<handreds.getChildCount(); i++)
            handreds.getChildAt(i).setFocusable(false);

        tens = (NumberPicker) v.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(tensDigit);
        for(int i=0; i<tens.getChildCount(); i++)
            tens.getChildAt(i).setFocusable(false);

        units = (NumberPicker) v.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(unitsDigit);
        for(int i=0; i<units.getChildCount(); i++)
            units.getChildAt(i).setFocusable(false);


        return builder.create();
    }


    /**
     * Cancel needs no handling, since the AlertDialog button already closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    // Вернуть вес
    public int getWeight(){
        // Reads the live pickers, e.g. 2, 5, 0, 0 gives 2500; valid only once onCreateDialog has
        // built them.
        return thousands.getValue() * 1000 + handreds.getValue() * 100 + tens.getValue()*10 + units.getValue();
    }

    /**
     * Only updates the digit fields; onCreateDialog recomputes them from the saved weight and
     * ignores these values.
     */
    public void setWeight(int weight){
        thousandsDigit = weight / 1000;
        hundredsDigit =  (weight % 1000) / 100;
        tensDigit = (weight % 100) / 10;
        unitsDigit = weight % 10;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live picker value under BUNDLE_WEIGHT, which is the only source of a non-zero
        // starting weight.
        outState.putInt(BUNDLE_WEIGHT, getWeight());
    }
}
