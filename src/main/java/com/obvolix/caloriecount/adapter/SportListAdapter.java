/*
 * Backs a sport search list in which each row is filled according to the concrete type of the
 * Sport at that position. SportPower entries get a bicep icon and no calorie figure.
 * SportStopwatch entries show their calorie value with one decimal and a stopwatch icon. In both
 * cases the name is colored by whether the user created the entry, and the ID view gets the row
 * position as text.
 */
package com.obvolix.caloriecount.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportPower;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class SportListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Sport> itemsList;
	
	private DecimalFormat dec1;

	public SportListAdapter(Context _context, ArrayList<Sport> _items) {
		super();
		this.context = _context;
		this.itemsList = _items;
		DecimalFormatSymbols decSymbol = new DecimalFormatSymbols();
		// The '.' separator is fixed regardless of locale, and "0.0" keeps exactly one decimal, so
		// 7.26 prints as "7.3".
		decSymbol.setDecimalSeparator('.');
		dec1 = new DecimalFormat("0.0", decSymbol);
	}
	
	@Override
	public int getCount() {
		return this.itemsList.size();
	}
	
	
	@Override
	public Sport getItem(int arg0) {
		return itemsList.get(arg0);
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
			v = vi.inflate(R.layout.search_sport_line, null);
		} 
		
		Sport  sport = itemsList.get(position);
		
		// Type checks choose the branch. A Sport that is neither subclass leaves the row as it
		// was, even if it was recycled from another entry.
		if(sport instanceof SportPower){
			SportPower powerSport=(SportPower)sport;

			TextView tView=(TextView)v.findViewById(R.id.SportName);
			tView.setText(powerSport.getName());

			if (sport.isFromUser()) {
				tView.setTextColor(ContextCompat.getColor(context, R.color.text_search_name_user));
			} else {
				tView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
			}

			tView=(TextView)v.findViewById(R.id.SportID);
			String positionString = Integer.toString(position);

			tView.setText(positionString);

			tView=(TextView)v.findViewById(R.id.SportCalorie);
			// The calorie view is hidden with GONE here and made visible again in the stopwatch
			// branch, since a recycled row may come from either type.
			tView.setVisibility(View.GONE);

			ImageView iconView=(ImageView)v.findViewById(R.id.categoryIcon);
			iconView.setImageResource(R.drawable.ic_bicep);
		} else if(sport instanceof SportStopwatch){
			SportStopwatch timeSport=(SportStopwatch)sport;

			TextView tView=(TextView)v.findViewById(R.id.SportName);
			tView.setText(sport.getName());

			if (sport.isFromUser()) {
				tView.setTextColor(ContextCompat.getColor(context, R.color.text_search_name_user));
			} else {
				tView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
			}

			tView=(TextView)v.findViewById(R.id.SportID);
			String positionString = Integer.toString(position);
			tView.setText(positionString);

			tView=(TextView)v.findViewById(R.id.SportCalorie);
			tView.setText(dec1.format(timeSport.getCalorie()));
			tView.setVisibility(View.VISIBLE);

			ImageView iconView=(ImageView)v.findViewById(R.id.categoryIcon);
			iconView.setImageResource(R.drawable.ic_stop_watch);
		}
		return v;
	}
	
}
