/*
 * Stores and reads a log of backdated edits: each row, keyed by the day it was written, keeps the
 * earliest date that was changed on that day. insertChange asks getOldestChange for the earliest
 * date already logged near today. It writes a row only when the new date is earlier still. The
 * Date and OldestDate columns hold java.sql.Date text in yyyy-mm-dd form, so filtering and
 * ordering by text follow calendar order.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class ChangesTable {
	private final String changesTable = "Changes";
	private final String[] changesColumns = new String[] { Column.id,  Column.date,  Column.oldestDate };

	private static class Column {
		private static final String id = "_id";
		private static final String date = "Date";
		private static final String oldestDate = "OldestDate";
	}
	
	private SQLiteDatabase database;
	private DecimalFormat dec6;

	public ChangesTable(SQLiteDatabase database) {
		this.database = database;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		
		dec6 = new DecimalFormat("0.000000", symbols);
	}
	
	public String getTableName() {
		return this.changesTable;
	}
	
	public String[] getTableColumns() {
		return this.changesColumns;
	}
	
	/**
	 * Starts from the current moment and moves it back to the earliest OldestDate among rows
	 * logged from seven days ago to fifteen days ahead. With no rows in that window it returns
	 * now.
	 */
	public Calendar getOldestChange() {
		long t= Calendar.getInstance().getTimeInMillis();
		Calendar oldestDate = Calendar.getInstance();
		oldestDate.setTimeInMillis(t);
		Calendar startDate = this.setStartDate(t);
		Calendar endDate = this.setEndDate();
		
		Date sqlDateStart = new Date(startDate.getTimeInMillis());
		Date sqlDateEnd = new Date(endDate.getTimeInMillis());
		
		// The BETWEEN bounds are yyyy-mm-dd strings, so this is a text comparison that works
		// because that format sorts like the dates it encodes.
		Cursor cursor = database.query(this.getTableName(), this.getTableColumns()
				, Column.date + " BETWEEN ? AND ?"
				, new String[] {sqlDateStart.toString(), sqlDateEnd.toString() }
				, null, null, null);
		
		ArrayList<Calendar> changeList = new ArrayList<Calendar>();
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				// Index 2 is OldestDate, the third entry of changesColumns.
				Date oldestChangeDate = Date.valueOf(cursor.getString(2));
				
				Calendar oldestChange = Calendar.getInstance();
				oldestChange.setTimeInMillis(oldestChangeDate.getTime());
				
				changeList.add(oldestChange);
				
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		for (int i = 0; i < changeList.size(); i++) {
			Calendar oldestChange = changeList.get(i);
			if (oldestChange.getTime().before(oldestDate.getTime())) {
				// Only year, month and day are copied, so the result keeps the current time of
				// day. For example, at 14:30 with a logged 2020-03-05 it becomes 2020-03-05 14:30.
				oldestDate.set(oldestChange.get(Calendar.YEAR)
						, oldestChange.get(Calendar.MONTH)
						, oldestChange.get(Calendar.DATE)
						);
			}
		}
		
		return oldestDate;
	}
	
	/**
	 * dateValue must be yyyy-mm-dd, or Date.valueOf throws IllegalArgumentException.
	 */
	public void insertChange(String dateValue) {
		Calendar change = this.getOldestChange(); // oldest recorded change date
		
		Date oldestDate = new Date(change.getTimeInMillis());
		
		change = Calendar.getInstance();
		Date curDate = new Date(change.getTimeInMillis());
		
		Date newChangeDate = Date.valueOf(dateValue) ;
		// Nothing is logged unless the edited date is earlier than every date already logged in
		// the window, or earlier than now when none are.
		if (newChangeDate.before(oldestDate)) {
			ContentValues params = new ContentValues();
			
			params.put(Column.date, curDate.toString());
			params.put(Column.oldestDate, newChangeDate.toString());
	
			// Works as an upsert on today's row: at most one row per day is updated with the
			// newer, earlier date, and a row is inserted only when none matched.
			if (database.update(this.changesTable, params, Column.date + " = ?", new String[] { curDate.toString() }) == 0) {
				database.insert(this.changesTable, null, params);
			}
			
			Log.w("Drive", "Date change inserted.");
		}
	}
	
	/**
	 * Despite its name it sets nothing. It returns a new Calendar seven days before t.
	 */
	private Calendar setStartDate(long t) {
		Calendar sDate = Calendar.getInstance();
		sDate.setTimeInMillis(t);
		
		sDate.add(Calendar.DAY_OF_YEAR, -7);
		
		return sDate;
	}
	
	/**
	 * Returns a new Calendar fifteen days after the current time.
	 */
	private Calendar setEndDate() {
		Calendar eDate = Calendar.getInstance();
		
		eDate.add(Calendar.DAY_OF_YEAR, 15);
		
		return eDate;
	}
}
