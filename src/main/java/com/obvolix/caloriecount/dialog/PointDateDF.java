/*
 * Date picker dialog that opens on a given instant and reports the chosen day back to its target
 * fragment as epoch milliseconds. newInstance stores the start time in the arguments. onDateSet
 * writes the picked fields into the same arguments and calls the target's onActivityResult, so
 * setTargetFragment must be called before the dialog is shown.
 */
package com.obvolix.caloriecount.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PointDateDF
extends DialogFragment
implements DatePickerDialog.OnDateSetListener {
	
	public SimpleDateFormat dateFormat;
	public static final String TAG = "pointDateDF";
	public static final String BUNDLE_TIME = "time";
	public static final String BUNDLE_YEAR = "year";
	public static final String BUNDLE_MONTH = "month";
	public static final String BUNDLE_DAY = "day";
	
	public static PointDateDF newInstance(long time) {
		PointDateDF f = new PointDateDF();
		
		// Supply value as an argument.
		Bundle args = new Bundle();
		args.putLong(BUNDLE_TIME, time);
		f.setArguments(args);
		
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		
		// With no time argument, the picker opens on today.
		c.setTimeInMillis(getArguments().getLong(BUNDLE_TIME, c.getTimeInMillis()));
		
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Bundle args = getArguments();
		args.putInt(BUNDLE_YEAR, year);
		args.putInt(BUNDLE_MONTH, month);
		args.putInt(BUNDLE_DAY, day);
		
		Calendar c = Calendar.getInstance();
		// Only year, month and day change; the time of day stays at the moment of selection. month
		// is zero-based as in Calendar, so January is 0.
		c.set(year, month, day);
		
		Intent intent = new Intent();
		intent.putExtra(BUNDLE_TIME, c.getTimeInMillis());
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				DialogInterface.BUTTON_POSITIVE, intent);
	}
}
