/*
 * Shows every stored measurement as a checkable row and, on Save, writes each row's checked state
 * back as that measurement's used flag. onCreateDialog reads the measurement table into
 * measurementList and builds one inflated row per entry into itemsList, so the two lists share
 * indices. onClick walks both lists in step, then reloads the used measurements and adds one diary
 * entry for each, dated today. Finally it replaces the host layout with a new MeasurementFragment.
 * Each of the two methods opens and closes its own database adapter.
 */
package com.obvolix.caloriecount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolix.caloriecount.MeasurementFragment;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class MeasurementListDF
extends DialogFragment
implements DialogInterface.OnClickListener {
	
	public static final String TAG_MEASUREMENT_LIST_DF = "measurementListDF";
	
	/**
	 * Filled from the database on each onCreateDialog; entry i matches row i of itemsList.
	 */
	private ArrayList<Measurement> measurementList;
	/**
	 * Holds only the measurement rows, not the dividers, so index i stays aligned with
	 * measurementList even though the layout interleaves dividers.
	 */
	private ArrayList<View> itemsList;
	private String saveButtonText = "";
	private String cancelButtonText = "";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Create database management class
		UserDBAdapter userDBAdapter = new UserDBAdapter(
				getActivity(), 
				"User.db");
		
		//Open database
		userDBAdapter.open();
		
		measurementList = new ArrayList<Measurement>();
		itemsList = new ArrayList<View>();
		
		//Initialize measurement array
		measurementList.addAll(userDBAdapter.getMeasurementTable().getAllMeasurements());
		
		saveButtonText = getResources().getString(R.string.Save);
		cancelButtonText = getResources().getString(R.string.Cancel);
				
		//Builder for dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					
		//Set up dialog title
		builder.setTitle(getResources().getString(R.string.TitleMeasurementListDF));
		
		//Assigns button handlers
		builder.setPositiveButton(saveButtonText, this);
		builder.setNegativeButton(cancelButtonText, this);
					
		//Inflate dialog layout
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.measurement_select_dialog, null);
		
		LinearLayout ll = (LinearLayout)dialogView.findViewById(R.id.List);
		
		builder.setView(dialogView);
		
		// Clears anything the layout file placed in the container so that only the generated rows
		// appear.
		ll.removeAllViews();
		
		for (int i = 0; i < measurementList.size(); i++)
		{
			Measurement measurement = measurementList.get(i);
			View v = inflater.inflate(R.layout.measurement_item_selected, null);
			ll.addView(v);
			
			TextView textView = (TextView)v.findViewById(R.id.ItemName);
			textView.setText(measurement.getName().toString());
			
			textView = (TextView)v.findViewById(R.id.ItemID);
			textView.setText(Integer.toString(measurement.getId()));
			
			CheckBox checkBox = (CheckBox)v.findViewById(R.id.CheckBox);
			// Every row's checkbox has the same id, R.id.CheckBox. With state saving off, the
			// framework's id-keyed view state restore does not apply, and the box shows the stored
			// used flag.
			checkBox.setSaveEnabled(false);
			checkBox.setChecked(measurement.isUsed());
			
			itemsList.add(v);
			
			// Dividers go only between rows: three measurements give row, divider, row, divider,
			// row.
			if (i < measurementList.size() - 1)
				ll.addView(inflater.inflate(R.layout.divider_horizontal, null));
		}
		
		//Close database
		userDBAdapter.close();
				
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// -1 is DialogInterface.BUTTON_POSITIVE; Cancel falls through and nothing is written.
		if (which == -1)
		{
			UserDBAdapter userDBAdapter = new UserDBAdapter(
					getActivity(), 
					"User.db");
			
			//Open database
			userDBAdapter.open();
			
			for (int i=0; i < itemsList.size(); i++) 
			{
				View v = itemsList.get(i);
				
				Measurement measurement = measurementList.get(i);
				
				CheckBox checkBox = (CheckBox)v.findViewById(R.id.CheckBox);
				measurement.setUsed(checkBox.isChecked());
				
				// Every measurement is updated, checked or not, so unchecking a row clears its
				// stored used flag.
				userDBAdapter.getMeasurementTable().updateMeasurementUsing(measurement);
			}
			
			//Get used measurements
			ArrayList<Measurement> measurementList = userDBAdapter.getMeasurementTable().getUsedMeasurements();
			
			String category = getResources().getString(R.string.CategoryMeasurement);
			
			//Current date
			Date date = new Date(Calendar.getInstance().getTime().getTime());
			
			for (int i=0; i < measurementList.size(); i++)
			{
				Measurement measurement = measurementList.get(i);
				
				Diary ud = new Diary();
				ud.setDate(date.toString());
				ud.setEating(category);
				ud.setName(measurement.getName());
				// The diary weight field carries the measurement id, and the calorie field carries
				// the measurement value.
				ud.setWeight(measurement.getId());
				ud.setCalorie(measurement.getValue());
				
				userDBAdapter.getDiaryTable().insertUserMeasurement(ud);
			}
			
			//Close database
			userDBAdapter.close();
			
			// Runs only after all database writes and the close, replacing whatever fragment
			// occupies R.id.LinearLayout1.
			MeasurementFragment f = new MeasurementFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.LinearLayout1,f, "measurementFragment");
			ft.commit();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);	
	}
}
