/*
 * Backs a list of food portions. Each row shows the portion's name, its weight in grams, plus and
 * minus oval buttons, and a count that appears only when it is positive. The constructor reads the
 * interface color from the default shared preferences once, so the buttons and the count text keep
 * that color for the adapter's lifetime. A later change to that preference needs a new adapter.
 * The caller's list is kept as given and handed back by getList.
 */
package com.obvolix.caloriecount.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Portion;
import com.obvolix.caloriecount.view.OvalImageButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class PortionListAdapter extends BaseAdapter {
	private Context context;
    private ArrayList<Portion> list;
    
    private DecimalFormat dec0, dec1;
    private DecimalFormatSymbols decSymbol;

	private int interfaceColor = 0,lightInerfaceColor = 0; 

    public PortionListAdapter (Context context, ArrayList<Portion> list) {
        this.context = context;
        this.list = list;

		decSymbol = new DecimalFormatSymbols();
		decSymbol.setDecimalSeparator('.');
		
        dec0 = new DecimalFormat("0", decSymbol);
		dec1 = new DecimalFormat("0.0", decSymbol);
        SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
        getInterfaceColor(shPref); 
    }

	/**
	 * Reads "interface.color" from preferences, falling back to the background_green3 resource,
	 * and mixes it with the white_blind color weighted by white_blind's alpha. Integer division
	 * first cuts the alpha to a whole percent: alpha 128 gives 12800/255 = 50, which becomes 0.5.
	 * Each channel then becomes white*f + interface*(1-f), so a red channel of 0 mixed with 255
	 * yields 127 after truncation.
	 */
	private void getInterfaceColor (SharedPreferences shPref) {
        interfaceColor=shPref.getInt("interface.color",ContextCompat.getColor(context, R.color.background_green3));
        int r0 = Color.red(interfaceColor);
        int g0 = Color.green(interfaceColor);
        int b0 = Color.blue(interfaceColor);
        float f0 = Color.alpha(ContextCompat.getColor(context, R.color.white_blind))*100/255/100f;
        int r1 = Color.red(ContextCompat.getColor(context, R.color.white_blind));
        int g1 = Color.green(ContextCompat.getColor(context, R.color.white_blind));
        int b1 = Color.blue(ContextCompat.getColor(context, R.color.white_blind));
        lightInerfaceColor=Color.rgb((int)(r1*f0+r0*(1-f0)),(int)(g1*f0+g0*(1-f0)),(int)(b1*f0+b0*(1-f0)));
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }


    @Override
    public long getItemId(int id) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.portion_line, null);
        }

        Portion portion = list.get(position);
        
		TextView tView=(TextView)v.findViewById(R.id.portionName);
		tView.setText(portion.getName());
	
		tView=(TextView)v.findViewById(R.id.portionWeight);
		String weight = context.getResources().getString(R.string.W_)+" "+Integer.toString(portion.getWeight())+" "+context.getResources().getString(R.string.g);
		tView.setText(weight);

		View menu=v.findViewById(R.id.menu);
		int colorBackground=ContextCompat.getColor(context, R.color.background_green3);
		OvalImageButton ovalButton=(OvalImageButton)menu.findViewById(R.id.plus);
		ovalButton.setBackgroundMargin(0);
		ovalButton.setColor(interfaceColor);

		ovalButton=(OvalImageButton)menu.findViewById(R.id.minus);
		ovalButton.setBackgroundMargin(0);
		ovalButton.setColor(interfaceColor);


		tView=(TextView)v.findViewById(R.id.count);
		// A recycled row may still show a count from an earlier portion, so both branches set the
		// visibility. A count of zero or less hides the view with GONE, which also frees its
		// space.
		if(portion.getCount()>0){
			tView.setText(dec0.format(portion.getCount()));
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(View.GONE);
		}

		tView.setTextColor(interfaceColor);
		

		return v;
    }

	public ArrayList<Portion> getList () {
		return list;
	}
    
}
