/*
 * Backs a list of diary entries with rows that each show an entry's date and its calorie value.
 * The caller's ArrayList is held directly, so each row shows whatever the list contains when the
 * list view asks for it. getView reuses a recycled row when one is given and only inflates the
 * point_line layout otherwise.
 */
package com.obvolix.caloriecount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PointsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Diary> itemsList;
	
	private DecimalFormat dec1;
	private DecimalFormatSymbols decSymbol;

	private SimpleDateFormat dateFormat;
	private String datePatternYear;


	
	public PointsListAdapter (Context _context, ArrayList<Diary> _items) {
		super();
		this.context = _context;
		this.itemsList = _items;
		
		// Forcing '.' as the decimal separator keeps output such as "1234.6" the same on every
		// device locale. The "0.0" pattern keeps exactly one decimal, so 5 becomes "5.0".
		decSymbol = new DecimalFormatSymbols();
		decSymbol.setDecimalSeparator('.');
		dec1 = new DecimalFormat("0.0", decSymbol);


        datePatternYear = "dd.MM.yyyy";
		dateFormat = new SimpleDateFormat(datePatternYear, Locale.getDefault());
	}
	
	@Override
	public int getCount() {
		return this.itemsList.size();
	}
	
	
	@Override
	public Diary getItem(int arg0) {
		return itemsList.get(arg0);
	}
	
	@Override
	public long getItemId(int id) {
		// Every row reports id 0, so rows can only be told apart by their position.
		return 0;
	}
	
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView; 
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.point_line, null);
		} 
		
		Diary  diary = itemsList.get(position);
		
		
		TextView tView=(TextView)v.findViewById(R.id.date);
	
		// The stored date goes through java.sql.Date and then into a java.util.Date, so
		// SimpleDateFormat can print it as day.month.year.
		Date date1 = Date.valueOf(diary.getDate());
		java.util.Date date = new java.util.Date(date1.getTime());
	
		tView.setText(dateFormat.format(date));
		
		
		tView=(TextView)v.findViewById(R.id.value);
		tView.setText(dec1.format(diary.getCalorie()));

		return v;
	}
	
	
}
