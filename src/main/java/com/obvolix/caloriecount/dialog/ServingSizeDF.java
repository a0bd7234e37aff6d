/*
 * Dialog that picks a whole number from 0 to 999 on three digit pickers and returns it to its
 * target fragment. The starting value is the default from the arguments, replaced by the saved
 * value after recreation. On Save a zero pick is replaced by the default. The result goes to the
 * target's onActivityResult in the BUNDLE_VALUE extra, so setTargetFragment must be called before
 * the dialog is shown.
 */
package com.obvolix.caloriecount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;

public class ServingSizeDF extends DialogFragment implements DialogInterface.OnClickListener {
	public static final String TAG = "serving.size.dialog.fragment";
	public static final String BUNDLE_DEFAULT_VALUE = "bundle.default.value";
	public static final String BUNDLE_VALUE = "bundle.value";
	public static final String BUNDLE_TITLE = "bundle.title";

	private NumberPicker handreds;
	private NumberPicker tens;
	private NumberPicker units;
	
	private SharedPreferences prefs;

	public static ServingSizeDF newInstance(String title, int defaultValue) {
		Bundle args = new Bundle();
		args.putString(BUNDLE_TITLE, title);
		args.putInt(BUNDLE_DEFAULT_VALUE, defaultValue);

		ServingSizeDF f = new ServingSizeDF();
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Get preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
		String title = "";
		String negativeButtonTitle = "";
		String positiveButtonTitle = "";
		int value = 0;
		int defaultValue = 0;

		title = getArguments().getString(BUNDLE_TITLE, "");
		defaultValue = getArguments().getInt(BUNDLE_DEFAULT_VALUE, 0);
		// The default both seeds the pickers and replaces a zero result on Save.
		value = defaultValue;

		// When present, the saved pick overrides the default; getValue wrote it in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			value = savedInstanceState.getInt(BUNDLE_VALUE, value);
		}

		positiveButtonTitle = getResources().getString(R.string.Save);
		negativeButtonTitle = getResources().getString(R.string.Cancel);

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setPositiveButton(positiveButtonTitle, this)
				.setNegativeButton(negativeButtonTitle, this);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.time_dialog, null);

		adb.setView(v);

		/******************************************
		 *Initialization of three number pickers
		 *******************************************/
		int h = value / 100;
		// With h taken from the line above, 250 splits into h=2, t=5 and u=0.
		int t = (value % 100) / 10;
		int u = value % 10;

		// Initialization of "h" picker
		handreds = (NumberPicker) v.findViewById(R.id.Handreds);
		handreds.setMaxValue(9);
		handreds.setMinValue(0);
		handreds.setValue(h);

		// Unfocusable children keep the picker's inner text field from taking focus, so digits
		// change only through the picker's controls.
		for (int x = 0; x < handreds.getChildCount(); x++) {
			handreds.getChildAt(x).setFocusable(false);
		}

		// Initialization of "t" picker
		tens = (NumberPicker) v.findViewById(R.id.Tens);
		tens.setMaxValue(9);
		tens.setMinValue(0);
		tens.setValue(t);

		for (int x = 0; x < tens.getChildCount(); x++) {
			tens.getChildAt(x).setFocusable(false);
		}

		// Initialization of "u" picker
		units = (NumberPicker) v.findViewById(R.id.Units);
		units.setMaxValue(9);
		units.setMinValue(0);
		units.setValue(u);

		for (int x = 0; x < units.getChildCount(); x++) {
			units.getChildAt(x).setFocusable(false);
		}

		return adb.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel sends nothing back.
		if (which == Dialog.BUTTON_POSITIVE) {

			int value = getValue();
			
			// Zero is never returned: it becomes the default argument, or 100 when that key is
			// missing.
			if (value == 0) value = getArguments().getInt(BUNDLE_DEFAULT_VALUE, 100);

			Intent intent = new Intent();
			intent.putExtra(BUNDLE_VALUE, value);
			// Requires the caller to have set a target fragment.
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					DialogInterface.BUTTON_POSITIVE, intent);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves the combined number rather than separate digits; onCreateDialog splits it again.
		outState.putInt(BUNDLE_VALUE, getValue());
    }
	
	private int getValue()
	{
		// Recombines the digits: 2*100 + 5*10 + 0 = 250.
		return 		handreds.getValue() * 100 + tens.getValue() * 10 
		+ units.getValue();
	}
}
