/*
 * Dialog for entering a decimal value on four digit pickers, with an optional date when a new
 * point is created. Title, value, time and mode come from the arguments, and saved state replaces
 * them after recreation. The date label opens PointDateDF with this fragment as target, and
 * onActivityResult stores the returned time and redraws the label. On Save the value and time go
 * back into the arguments. The host activity, which onAttach requires to implement
 * FreeCalorieDF.OnButtonClickListener, is then told through this fragment's tag.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PointEditDF
extends DialogFragment
implements DialogInterface.OnClickListener {
	
	/**
	 * Set in onAttach from the host activity and called only on Save.
	 */
	public FreeCalorieDF.OnButtonClickListener listener;
	
	private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;
    private NumberPicker tenth;
    
    private String title = "";
    private float value = 0;
    private String date = "";
    public SimpleDateFormat dateFormat;
    
    public static final String TAG = "pointEditDF";
	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_VALUE = "value";
	public static final String BUNDLE_MEASUREMENT_ID ="measurement.id";
	public static final String BUNDLE_TIME = "time";
	public static final String BUNDLE_MODE = "mode";
	public static final int REQUEST_DATE = 10;
	public static final int MODE_EDIT = 0;
	public static final int MODE_CREATE = 1;
    
    /**
     * MODE_EDIT hides the date label; MODE_CREATE shows it so that a date can be picked.
     */
    public int mode = 0;
    /**
     * Epoch milliseconds of the point; the date picker result changes it, and it is saved along
     * with the value.
     */
    public long time =0;
    
    public View v;
    
    public static PointEditDF newInstance() {
    	PointEditDF f = new PointEditDF();
		
		Bundle args = new Bundle();
		f.setArguments(args);
		
		return f;		
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// When the activity does not implement the interface, rethrows with a message naming
			// that interface.
			listener = (FreeCalorieDF.OnButtonClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnButtonClickListener");
		}
	}
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	Calendar c = Calendar.getInstance();
    	
    	dateFormat = new SimpleDateFormat("dd.MM.yyyy",
				Locale.getDefault());
    	
    	//Get Arguments
    	title = getArguments().getString(BUNDLE_TITLE, "");
    	value = getArguments().getFloat(BUNDLE_VALUE, 0);
    	time = getArguments().getLong(BUNDLE_TIME, c.getTimeInMillis());
    	mode = getArguments().getInt(BUNDLE_MODE, MODE_EDIT);
    	
		// Saved state takes priority over the arguments, so a picked date and edited digits
		// survive recreation.
		if(savedInstanceState!=null)
		{
			//Restore last state
			title = savedInstanceState.getString(BUNDLE_TITLE, "");
			value = savedInstanceState.getFloat(BUNDLE_VALUE, 0);
			time = savedInstanceState.getLong(BUNDLE_TIME, c.getTimeInMillis());
			mode = savedInstanceState.getInt(BUNDLE_MODE, MODE_EDIT);
		}
    	
    	String saveButton = getResources().getString(R.string.Save);
		String cancelButton = getResources().getString(R.string.Cancel);
		
		//Create AlertDialog
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	    .setTitle(title)
        .setPositiveButton(saveButton, this)
        .setNegativeButton(cancelButton, this);
	    
	    //Inflate layout of dialog
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    v = inflater.inflate(R.layout.point_edit_dialog, null);
	    
	    //Set layout for dialog
	    builder.setView(v);
	    
	    // Needs v and dateFormat assigned above, because it finds the label in v and formats time
	    // with dateFormat.
	    setDate();
	    
	    // Splits the value into digits in tenths: 123.4 gives 1234, so h=1, t=2, u=3, d=4.
	    int fullValue = (int)(value * 10);
    	
    	int h = fullValue / 1000;
        int t = (fullValue % 1000) / 100;
        int u = (fullValue % 100) / 10;
        int d = fullValue % 10;
        
        //Initialization of "h" picker
        handreds = (NumberPicker) v.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(h);
        // The hundreds picker keeps the values 0 to 9 but shows a blank for even ones and 1 for
        // odd ones. On reading, only its parity counts, adding 100 when it is odd.
        String[] hh = {" ", "1", " ", "1", " ", "1", " ", "1", " ", "1"}; 
        handreds.setDisplayedValues(hh);
        // Making the children unfocusable keeps the picker's inner text field from taking focus,
        // so the digit changes only through the picker's own controls.
        for (int x = 0; x < handreds.getChildCount(); x++){
            handreds.getChildAt(x).setFocusable(false);
        }
        
        //Initialization of "t" picker
        tens = (NumberPicker) v.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(t);
        for (int x = 0; x < tens.getChildCount(); x++){
            tens.getChildAt(x).setFocusable(false);
        }
        
        //Initialization of "u" picker
        units = (NumberPicker) v.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(u);
        for (int x = 0; x < units.getChildCount(); x++){
            units.getChildAt(x).setFocusable(false);
        }
        
        //Initialization of "d" picker
        tenth = (NumberPicker) v.findViewById(R.id.Tenth);
        tenth.setMaxValue(9);
        tenth.setMinValue(0);
        tenth.setValue(d);
        
        for (int x = 0; x < tenth.getChildCount(); x++){
            tenth.getChildAt(x).setFocusable(false);
        }
		
	    return builder.create();
	}
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	Bundle args = getArguments();
    	// -1 is DialogInterface.BUTTON_POSITIVE; Cancel changes nothing.
    	if (which == -1)
		{
			value = 0;
			
			// x - x/2*2 is x modulo 2. Hundreds 1, tens 2, units 3 and tenth 4 give 100 + 20 + 3 +
			// 0.4 = 123.4. Values read back range from 0 to 199.9.
			if ((handreds.getValue() - (handreds.getValue() / 2 * 2)) == 0)
				value = tens.getValue() * 10 + units.getValue() + ((float) tenth.getValue() / 10);
			else
				value = tens.getValue() * 10 + 100 + units.getValue() + ((float) tenth.getValue() / 10);
			
			// The listener receives only the tag, so the value and time are left in this
			// fragment's arguments.
			args.putFloat(BUNDLE_VALUE, value);
			args.putLong(BUNDLE_TIME,time);
			//Callback
			listener.onPositiveButtonClick(getTag());		
		}
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		value = 0;
		
		// Recomputes the value from the pickers with the same parity rule as onClick, so unsaved
		// edits survive recreation. It relies on the pickers built in onCreateDialog.
		if ((handreds.getValue() - (handreds.getValue() / 2 * 2)) == 0)
			value = tens.getValue() * 10 + units.getValue() + ((float) tenth.getValue() / 10);
		else
			value = tens.getValue() * 10 + 100 + units.getValue() + ((float) tenth.getValue() / 10);
		
		outState.putFloat(BUNDLE_VALUE, value);
		outState.putString(BUNDLE_TITLE, title);
		outState.putLong(BUNDLE_TIME,time);
		outState.putInt(BUNDLE_MODE,mode);
    }
    
    public void setDate()
    {
    	TextView tv = (TextView) v.findViewById(R.id.date);
    	
    	Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
    	
		date = dateFormat.format(c.getTime());
		tv.setText(date);
		
		// Registered again on each call, replacing the earlier listener. The picker opens at the
		// current time and replies with REQUEST_DATE.
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PointDateDF dialogFragment = PointDateDF.newInstance(time);
            		
				dialogFragment.setTargetFragment(PointEditDF.this, REQUEST_DATE);
				dialogFragment.show(getFragmentManager(), PointDateDF.TAG);
				
			}
		});
		if (mode == MODE_EDIT)
		tv.setVisibility(View.GONE);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_DATE) {
			
			// Falls back to now if the extra is absent.
			long c = data.getLongExtra(BUNDLE_TIME, Calendar.getInstance()
					.getTimeInMillis());

			time = c;

			setDate();			
		}
	}
}
