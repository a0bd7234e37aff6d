/*
 * Shows a four-wheel dialog for editing the user's weight to one decimal place, kept as a float
 * under "weightFloat" in the default shared preferences. onCreateDialog starts from the bundle
 * when recreating and otherwise from preferences, defaulting to 67.8, and splits the number into
 * hundreds, tens, units and tenths. onClick turns the wheels back into a float and writes it only
 * for Save. onSaveInstanceState saves the same reading, so recreation keeps unsaved changes.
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
 * Диалоговое окно изменения веса пользователя
 */
public class UserWeightDF extends DialogFragment implements OnClickListener {

	public static final String TAG_USER_WEIGHT_DF = "userWeightDF";

	/**
	 * Assigned in onCreateDialog and needed later by onClick.
	 */
	private SharedPreferences prefs;

	private NumberPicker handreds;
	private NumberPicker tens;
	private NumberPicker units;
	private NumberPicker tenth;

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//Обработчик настроек
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(getResources().getString(R.string.TitleUserWeightDF))
		.setPositiveButton(getResources().getString(R.string.Save), this)
		.setNegativeButton(getResources().getString(R.string.Cancel), this);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.user_weight_dialog, null);

		builder.setView(v);

		float weight;
		if (savedInstanceState != null){
			weight = savedInstanceState.getFloat("weightFloat", (float)67.8);
		} else {
			weight = prefs.getFloat("weightFloat", (float)67.8);
		}

		// Each digit comes from the weight in tenths, e.g. 67.8 gives 678, so h=0, t=6, ed=7,
		// tth=8; the int cast drops anything past one decimal.
		int h = (int) (weight * 10) / 1000;
		int t = ((int) (weight * 10) % 1000) / 100;
		int ed = ((int) (weight * 10) % 100) / 10;
		int tth = (int) (weight * 10) % 10;

		handreds = (NumberPicker) v.findViewById(R.id.Handreds);
		handreds.setMaxValue(9);
		handreds.setMinValue(0);
		handreds.setValue(h);
		//Нечётные позиции означают сотню
		String[] displayedValuesH = {" ", "1", " ", "1", " ",	"1", " ", "1", " ", "1"};
		// Even wheel positions show a blank and odd ones show "1"; onClick adds 100 only for odd
		// positions, so the 67.8 default starts at position 0 with no hundred.
		handreds.setDisplayedValues(displayedValuesH);
		// Each wheel's children are made unfocusable so the value is scrolled rather than typed.
		for(int i=0; i<handreds.getChildCount();i++) {
			handreds.getChildAt(i).setFocusable(false);
		}

		tens = (NumberPicker) v.findViewById(R.id.Tens);
		tens.setMaxValue(9);
		tens.setMinValue(0);
		tens.setValue(t);
		for(int i=0; i<tens.getChildCount();i++) {
			tens.getChildAt(i).setFocusable(false);
		}

		units = (NumberPicker) v.findViewById(R.id.Units);
		units.setMaxValue(9);
		units.setMinValue(0);
		units.setValue(ed);
		for(int i=0; i<units.getChildCount();i++) {
			units.getChildAt(i).setFocusable(false);
		}
		
		tenth = (NumberPicker) v.findViewById(R.id.Tenth);
		tenth.setMaxValue(9);
		tenth.setMinValue(0);
		tenth.setValue(tth);
		for(int i=0; i<tenth.getChildCount();i++) {
			tenth.getChildAt(i).setFocusable(false);
		}

		return builder.create();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// The editor is committed for both buttons; after Cancel it holds no changes.
		Editor ed = prefs.edit();
		//для записи изменений
		switch (which){
		case Dialog.BUTTON_POSITIVE:
			float weight;
			// For example, positions 1, 0, 2, 5 give 0 + 100 + 2 + 0.5 = 102.5.
			if ((handreds.getValue() % 2) == 0){
				weight = tens.getValue() * 10 + units.getValue() + ((float)tenth.getValue() / 10);
			} else {
				weight = tens.getValue() * 10 + 100 + units.getValue() + ((float)tenth.getValue() / 10);
			}
			ed.putFloat("weightFloat", weight);
			break;
		case Dialog.BUTTON_NEGATIVE:
			break;
		}
		ed.commit();
	}

	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreateDialog reads from the bundle.
		float weight;
		if ((handreds.getValue() % 2) == 0){
			weight = tens.getValue() * 10 + units.getValue() + ((float)tenth.getValue() / 10);
		} else {
			weight = tens.getValue() * 10 + 100 + units.getValue() + ((float)tenth.getValue() / 10);
		}
		outState.putFloat("weightFloat", weight);
	}
}
