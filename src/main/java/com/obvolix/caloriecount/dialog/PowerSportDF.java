/*
 * Dialog for a strength exercise entry: a weight from 0 to 999.9 on four digit pickers, plus set
 * and repeat counts in text fields. Starting values come from the arguments, or from saved state
 * after recreation. A weight hint appears when the arguments ask for it. On Save the weight, sets
 * and repeats are written back into the arguments, and the target fragment, if any, gets
 * onActivityResult with an empty intent, so it must read the results from this fragment's
 * arguments.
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
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.R;

public class PowerSportDF
extends DialogFragment
implements DialogInterface.OnClickListener {
	
	private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;
    private NumberPicker tenth;
    private EditText etSets;
    private EditText etRepeats;
    
    /**
     * Weight with one decimal place, spread over the four pickers.
     */
    private float weight = 0;
    /**
     * Defaults to 1 when no count is given; an empty sets field also reads back as 1.
     */
    private int sets = 1;
    /**
     * 0 means no repeats were given and is shown as an empty field.
     */
    private int repeats = 0;
    
    public static final String TAG = "PowerSportDF";
	public static final String BUNDLE_SPORT_INDEX = "sport.index";
	public static final String BUNDLE_WEIGHT = "weight";
	public static final String BUNDLE_SETS = "sets";
	public static final String BUNDLE_REPEATS = "repeats";
	public static final String BUNDLE_NEED_USER_WEIGHT = "needUserWeight";
    
    public static PowerSportDF newInstance() {
    	PowerSportDF f = new PowerSportDF();
		
		Bundle args = new Bundle();
		f.setArguments(args);
		
		return f;		
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	//Create AlterDialog builder object
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
    	.setTitle(getResources().getString(R.string.TitleSportPowerDF))
    	.setPositiveButton(getResources().getString(R.string.Save), this)
    	.setNegativeButton(getResources().getString(R.string.Cancel), this);
    	
    	//Get layout inflater object
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	//Get layout for dialog
    	View view = inflater.inflate(R.layout.power_dialog, null);
    	//Set layout for dialog
    	builder.setView(view);
    	
  		// Saved state takes priority so that edits survive recreation; otherwise the arguments are
  		// used, with defaults of 1 set and 0 repeats.
  		if(savedInstanceState!=null)
  		{
  			//Restore last state to weight and set count
  			weight = savedInstanceState.getFloat(BUNDLE_WEIGHT, 0);
  			sets = savedInstanceState.getInt(BUNDLE_SETS, 1);
  			repeats = savedInstanceState.getInt(BUNDLE_REPEATS, 0);
  		}
  		else
  		{
  			// Get weight and set count from argument
  			Bundle args = getArguments();
  			weight = args.getFloat(BUNDLE_WEIGHT, 0);
  			sets = args.getInt(BUNDLE_SETS, 1);
  			repeats = args.getInt(BUNDLE_REPEATS, 0);
  		}    	
     	
    	// Negative counts are shown without their sign.
    	String s = Integer.toString(Math.abs(sets));
    	etSets = (EditText) view.findViewById(R.id.editSets);
    	etSets.setText(s);
    	
    	etRepeats = (EditText) view.findViewById(R.id.editRepeats);
    	if (repeats == 0)
    		etRepeats.setText("");
    	else
    	{
    		s = Integer.toString(Math.abs(repeats));
    		etRepeats.setText(s);
    	}
    	
    	// Splits the weight into digits in tenths: 72.5 gives 725, so h=0, t=7, u=2, d=5.
    	int fullValue = (int)(weight * 10);
    	
    	int h = fullValue / 1000;
        int t = (fullValue % 1000) / 100;
        int u = (fullValue % 100) / 10;
        int d = fullValue % 10;
        
        //Initialization of "h" picker
        handreds = (NumberPicker) view.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(h);
        // Unfocusable children keep the picker's inner text field from taking focus, so digits
        // change only through the picker's controls.
        for (int x = 0; x < handreds.getChildCount(); x++){
            handreds.getChildAt(x).setFocusable(false);
        }
        
        //Initialization of "t" picker
        tens = (NumberPicker) view.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(t);
        for (int x = 0; x < tens.getChildCount(); x++){
            tens.getChildAt(x).setFocusable(false);
        }
        
        //Initialization of "u" picker
        units = (NumberPicker) view.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(u);
        for (int x = 0; x < units.getChildCount(); x++){
            units.getChildAt(x).setFocusable(false);
        }
        
        //Initialization of "d" picker
        tenth = (NumberPicker) view.findViewById(R.id.Tenth);
        tenth.setMaxValue(9);
        tenth.setMinValue(0);
        tenth.setValue(d);
        
        for (int x = 0; x < tenth.getChildCount(); x++){
            tenth.getChildAt(x).setFocusable(false);
        }
    	
    	TextView tvWeightHint = (TextView)view.findViewById(R.id.textWeightHint);
    	// Always read from the arguments, because this flag is not put into saved state.
    	boolean b = getArguments().getBoolean(BUNDLE_NEED_USER_WEIGHT, false);
    	if (b)
    		tvWeightHint.setVisibility(View.VISIBLE);
    	else
    		tvWeightHint.setVisibility(View.GONE);
    		
    	return builder.create();
	}
    
    @Override
	public void onClick(DialogInterface dialog, int which) {
    	// -1 is DialogInterface.BUTTON_POSITIVE; Cancel leaves the arguments untouched.
    	if (which == -1)
		{
			Bundle args = getArguments();
			
			// Recombines the digits: for the example above, 0*100 + 7*10 + 2 + 5/10 = 72.5. The
			// range is 0 to 999.9.
			weight = handreds.getValue() * 100 + tens.getValue() * 10 + units.getValue() + ((float) tenth.getValue() / 10);
			
			args.putFloat(BUNDLE_WEIGHT, weight);
			
			String s = etSets.getText().toString();
			if (!s.equals("")) 
				sets = Integer.parseInt(s);
			else sets = 1;
			
			// Stored without sign; an empty field stores 1 set.
			args.putInt(BUNDLE_SETS, Math.abs(sets));
			
			s = etRepeats.getText().toString();
			if (!s.equals("")) 
				repeats = Integer.parseInt(s);
			else repeats = 0;
			
			// An empty repeats field stores 0.
			args.putInt(BUNDLE_REPEATS, Math.abs(repeats));
			
			//Callback
			Intent intent = new Intent();
			// Without a target fragment, the results stay only in the arguments.
			if (getTargetFragment() != null) {
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						DialogInterface.BUTTON_POSITIVE, intent);
			}
		}
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Reads the widgets the same way as onClick, so current edits survive recreation. It
		// relies on the widgets built in onCreateDialog.
		weight = handreds.getValue() * 100 + tens.getValue() * 10 + units.getValue() + ((float) tenth.getValue() / 10);
		outState.putFloat(BUNDLE_WEIGHT, weight);
		
		String s = etSets.getText().toString();
		if (!s.equals("")) 
		sets = Integer.parseInt(s);
		else sets = 1;
		outState.putInt(BUNDLE_SETS, Math.abs(sets));
		
		s = etRepeats.getText().toString();
		if (!s.equals("")) 
		repeats = Integer.parseInt(s);
		else repeats = 0;
		outState.putInt(BUNDLE_REPEATS, Math.abs(repeats));
    }
}
