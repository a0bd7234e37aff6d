/*
 * Shows a dialog where the user sets a water amount from 0 to 9999 on four digit pickers
 * (thousands, hundreds, tens, units). onCreateDialog takes the amount from saved state or, on
 * first creation, from the arguments, and splits it into four digits with setWeight. It then seeds
 * each picker from those digits, so setWeight has to run before the pickers are built. On Save,
 * the composed amount is written back into the arguments under BUNDLE_WATER and the target
 * fragment is told RESULT_OK with an empty intent, so the value travels only in the arguments
 * bundle. onSaveInstanceState stores the current picker value so recreation restores it.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

public class WaterDF extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = "waterDF";
    public static final String BUNDLE_WATER = "water";
    public static final String BUNDLE_MODE_EDIT = "mode.edit";


    private FreeCalorieDF.OnButtonClickListener listener;
    public static final int MODE_EDIT_ADD = 0;
    public static final int MODE_EDIT_EDIT = 1;

    private NumberPicker thousands;
    private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;
    private int th = 0;
    private int h = 0;
    private int t = 0;
    private int u = 0;


    public WaterDF() {
    }

    /**
     * Starts in add mode with an amount of 0, so all four pickers open on 0.
     */
    public static WaterDF newInstance() {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_MODE_EDIT, MODE_EDIT_ADD);
        args.putInt(BUNDLE_WATER, 0);
        WaterDF fragment = new WaterDF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AppCompatActivity host is cast; any other context leaves listener null, and an
        // activity that does not implement the interface fails here with a ClassCastException
        // naming it.
        if (context instanceof AppCompatActivity) {
            try {
                this.listener = (FreeCalorieDF.OnButtonClickListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement OnButtonClickListener");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int water;
        // Saved state comes first so a recreated dialog keeps what the user had dialled instead of
        // falling back to the starting argument.
        if (savedInstanceState!=null) {
            water = savedInstanceState .getInt(BUNDLE_WATER, 0);
        } else {
            water = getArguments().getInt(BUNDLE_WATER, 0);
        }
        setWeight(water);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.TitleWaterAddDF));
        builder.setPositiveButton(getResources().getString(R.string.Save), this);
        builder.setNegativeButton(getResources().getString(R.string.Cancel), this);
        View view = getActivity().getLayoutInflater().inflate(R.layout.user_normacalorie_dialog, null);
        builder.setView(view);

        thousands = (NumberPicker) view.findViewById(R.id.Thousands);
        thousands.setMaxValue(9);
        thousands.setMinValue(0);
        thousands.setValue(th);
        // Stops the picker's child views, such as its inner text field, from taking focus.
        for(int i = 0; i < thousands.getChildCount(); i++)
            thousands.getChildAt(i).setFocusable(false);

        handreds = (NumberPicker)view.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(h);
        for(int i = 0; i < handreds.getChildCount(); i++)
            handreds.getChildAt(i).setFocusable(false);
        tens = (NumberPicker)view.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(t);
        for(int i = 0; i < tens.getChildCount(); i++)
            tens.getChildAt(i).setFocusable(false);
        units = (NumberPicker)view.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(u);
        for(int i = 0; i < units.getChildCount(); i++)
            units.getChildAt(i).setFocusable(false);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            // The result is stored in this fragment's arguments rather than in the intent.
            getArguments().putInt(BUNDLE_WATER, getWeight());
            Intent intent = new Intent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    /**
     * Recombines the four digits, e.g. pickers 2,3,5,0 give 2*1000+3*100+5*10+0 = 2350; it reads
     * the pickers, so it can only be called after onCreateDialog has built them.
     */
    public int getWeight() {
        return thousands.getValue()*1000+handreds.getValue()*100+tens.getValue()*10+units.getValue();
    }
    /**
     * Splits an amount into decimal digits, e.g. 2350: th=2, h=350/100=3, t=50/10=5, u=0; th is
     * not capped, so the split only fits the 0..9 pickers for amounts up to 9999.
     */
    private void setWeight(int weight) {
        th = weight/1000;
        h = (weight%1000)/100;
        t = (weight%100)/10;
        u = weight%10;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_WATER, getWeight());
    }
}
