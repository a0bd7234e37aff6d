/*
 * Shows a dialog of four digit wheels for editing one body measurement to one decimal place, then
 * saves it to the user database and refreshes the measurement screen. The caller sets the title,
 * measurement id and current value through the setters before the dialog is created;
 * onCreateDialog uses them, or the values saved in the bundle on recreation, to position the
 * wheels. On Save, onClick rebuilds the value from the wheels, updates the measurement row, adds a
 * diary entry for today and replaces the fragment in R.id.LinearLayout1 with a new
 * MeasurementFragment. onSaveInstanceState keeps the wheel reading, title and id across
 * recreation.
 */
package com.obvolix.caloriecount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.MeasurementFragment;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;

import java.util.Calendar;

/**
 * Диалоговое окно изменения значения замера
 */
public class UserMeasurementDF extends DialogFragment implements OnClickListener {

	public static final String TAG_USER_MEASUREMENT_DF = "userMeasurementDF";

	private NumberPicker handreds;
	private NumberPicker tens;
	private NumberPicker units;
	private NumberPicker tenth;

	/**
	 * These three fields are the dialog's input and are read only when onCreateDialog runs, so
	 * calling the setters after the dialog is built does not move the wheels.
	 */
	private String title = "";
	private int measurementId = 0;
	private float value = 0;

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A recreated dialog takes its input from the bundle, replacing whatever the setters held;
		// missing keys fall back to 0 and an empty title.
		if (savedInstanceState != null){
			this.value = savedInstanceState.getFloat("value", 0);
			this.title = savedInstanceState.getString("title", "");
			this.measurementId = savedInstanceState.getInt("id", 0);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(this.title)
		.setPositiveButton(getResources().getString(R.string.Save), this)
		.setNegativeButton(getResources().getString(R.string.Cancel), this);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.user_weight_dialog, null);

		builder.setView(v);

		// The value is scaled to tenths and split into digits, e.g. 67.8 becomes 678, giving h=0,
		// t=6, ed=7, tth=8; the int cast drops anything past the first decimal.
		int val = (int) (this.value * 10);
		
		int h = val / 1000;
		int t = (val % 1000) / 100;
		int ed =(val % 100) / 10;
		int tth = val % 10;

		handreds = (NumberPicker) v.findViewById(R.id.Handreds);
		handreds.setMaxValue(9);
		handreds.setMinValue(0);
		handreds.setValue(h);
		//Нечётные позиции означают сотню
		String[] displayedValuesH = {" ", "1", " ", "1", " ",	"1", " ", "1", " ", "1"};
		// Even positions show a blank and add nothing when read back, while odd positions show "1"
		// and add 100, so a starting value of 67.8 leaves this wheel at 0 and blank.
		handreds.setDisplayedValues(displayedValuesH);
		// As with every wheel here, children are made unfocusable so the value is scrolled rather
		// than typed.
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
		
		tenth = (NumberPicker) v.findViewById(R.id.Tenth);
		tenth.setMaxValue(9);
		tenth.setMinValue(0);
		tenth.setValue(tth);
		for(int i = 0; i < tenth.getChildCount(); i++) {
			tenth.getChildAt(i).setFocusable(false);
		}

		return builder.create();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		//для записи изменений
		switch (which){
		case Dialog.BUTTON_POSITIVE:

			float value;

			// For example, hundreds position 1, tens 2, units 3 and tenth 4 give 20 + 100 + 3 +
			// 0.4 = 123.4; the float cast on tenth keeps the fraction instead of an integer
			// division to 0.
			if ((handreds.getValue() % 2) == 0){
				value = tens.getValue() * 10 + units.getValue() + ((float)tenth.getValue() / 10);
			} else {
				value = tens.getValue() * 10 + 100 + units.getValue() + ((float)tenth.getValue() / 10);
			}
			// A new adapter on "User.db" is opened for this save and closed after the diary
			// insert, so the update, the read and the insert all happen while it is open.
			UserDBAdapter _userDB = new UserDBAdapter(getActivity(), "User.db");
			_userDB.open();
			_userDB.getMeasurementTable().updateMeasurementValue(measurementId, value);
			
			// Read back after the update to get the measurement's name for the diary entry.
			Measurement measurement = _userDB.getMeasurementTable().getMeasurementById(measurementId);
			String eating = getResources().getString(R.string.CategoryMeasurement);
			
			// Today's date; java.sql.Date.toString gives the yyyy-mm-dd form stored in the diary.
			java.sql.Date sqlDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());

			// The diary entry reuses Diary's fields: eating holds the measurement category label,
			// weight holds the measurement id and calorie holds the new value.
			Diary diary = new Diary();
			diary.setDate(sqlDate.toString());
			diary.setEating(eating);
			diary.setName(measurement.getName());
			diary.setWeight(measurementId);
			diary.setCalorie(value);
			_userDB.getDiaryTable().insertUserMeasurement(diary);
			
			_userDB.close();
			
			// The screen shows the new value by replacing its content with a fresh
			// MeasurementFragment, committed through the fragment manager this dialog is attached
			// to.
			MeasurementFragment measurFragm = new MeasurementFragment();
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.LinearLayout1, measurFragm, "measurementFragment");
			ft.commit();
			break;
		case Dialog.BUTTON_NEGATIVE:
			break;
		}
	}

	public void setTitle(String title){
		this.title = title;
	}

	public void setMeasurementId(int id){
		this.measurementId = id;
	}
	
	public void setValue(float value){
		this.value = value;
	}
	
	/**
	 * Reads the wheels with the same parity rule as onClick; the pickers exist only after
	 * onCreateDialog has run.
	 */
	public float getValue(){
		if ((handreds.getValue() % 2) == 0){
			return  tens.getValue() * 10 + units.getValue() + ((float)tenth.getValue() / 10);
		} else {
			return tens.getValue() * 10 + 100 + units.getValue() + ((float)tenth.getValue() / 10);
		}
	}

	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		float value;
		if ((handreds.getValue() % 2) == 0){
			value = tens.getValue() * 10 + units.getValue() + ((float)tenth.getValue() / 10);
		} else {
			value = tens.getValue() * 10 + 100 + units.getValue() + ((float)tenth.getValue() / 10);
		}
		outState.putFloat("value", value);
		outState.putString("title", this.title);
		outState.putInt("id", this.measurementId);
	}
}
