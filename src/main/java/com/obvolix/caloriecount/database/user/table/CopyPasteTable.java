/*
 * Saves groups of diary lines so they can be pasted later. A group is one header row whose _id
 * equals its own groupId, followed by item rows that carry that groupId. saveGroup writes the
 * header through createGroup and then each eligible line. getGroups reads the headers first, then
 * loads each group's items. The header keeps the group name in priemPishy and the group type in
 * weight; its nutrition columns are zero.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.CopyPaste;
import com.obvolix.caloriecount.object.Diary;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CopyPasteTable {
	private Context context;
	private final String tableName = "CopyPaste";
	private final String[] tableColumns = new String[] { 
			Column.id
			,Column.groupId
			, Column.priemPishy
			, Column.name
			, Column.protein
			, Column.fat
			, Column.uglevod
			, Column.weight
			, Column.calorie
			};

	private static class Column {
		private static final String id = "_id";
		private static final String groupId = "groupId";
		private static final String priemPishy = "priemPishy";
		private static final String name = "name";
		private static final String protein = "protein";
		private static final String fat = "fat";
		private static final String uglevod = "carboh";
		private static final String weight = "weight";
		private static final String calorie = "calorie";
	}

	private SQLiteDatabase database;
	private DecimalFormat dec6;

	/**
	 * The context is kept to read the eating-time category label from resources when saving.
	 */
	public CopyPasteTable(SQLiteDatabase database, Context context) {
		this.database = database;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator('.');

		dec6 = new DecimalFormat("0.000000", symbols);
		
		this.context = context;
	}

	public String getTableName() {
		return this.tableName;
	}

	public String[] getTableColumns() {
		return this.tableColumns;
	}
	
	/**
	 * Two queries per call plus one per group: headers first, then each group's items are filled
	 * into the same CopyPaste objects.
	 */
	public ArrayList<CopyPaste> getGroups() {
		ArrayList<CopyPaste> list = new ArrayList<CopyPaste>();
		
		this.getGroupIds(list);
		for (int i = 0; i < list.size(); i++) {
			CopyPaste group = list.get(i);
			this.getGroupItems(group);
		}
		
		return list;
	}

	private void getGroupIds(ArrayList<CopyPaste> list) {
		Cursor cursor = database.query(this.getTableName(), this.getTableColumns()
				, Column.id + " = " + Column.groupId
				, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				CopyPaste group = new CopyPaste();
				
				int groupId = cursor.getInt(cursor.getColumnIndex(Column.id));
				String groupName = cursor.getString(cursor.getColumnIndex(Column.priemPishy));
				int groupType = cursor.getInt(cursor.getColumnIndex(Column.weight)); // the group row keeps its type in the weight column
				
				group.setGroupId(groupId);
				group.setGroupName(groupName);
				group.setGroupType(groupType);
				
				list.add(group);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
		Collections.reverse(list); // newest groups first
	}
	
	private void getGroupItems(CopyPaste group) {
		Cursor cursor = database.query(this.getTableName(), this.getTableColumns()
				, Column.id + " != " + Column.groupId + " AND " + Column.groupId + " = ?", new String[] { Integer.toString(group.getGroupId()) }
				, null, null, null);
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Diary line = this.parseCopyPaste(cursor);
				group.addGroupItem(line);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
	}
	
	public Diary parseCopyPaste(Cursor cursor) {
		Diary line = new Diary();
		
		int id 			= cursor.getInt(cursor.getColumnIndex(Column.id));
		String type		= cursor.getString(cursor.getColumnIndex(Column.priemPishy));
		String name		= cursor.getString(cursor.getColumnIndex(Column.name));
		float protein	= cursor.getFloat(cursor.getColumnIndex(Column.protein));
		float fat		= cursor.getFloat(cursor.getColumnIndex(Column.fat));
		float uglevod	= cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
		// Weight is read as an int; insertLine writes it as integer text.
		int weight		= cursor.getInt(cursor.getColumnIndex(Column.weight));
		float calorie	= cursor.getFloat(cursor.getColumnIndex(Column.calorie));
		
		line.setId(id);
		line.setEating(type);
		line.setName(name);
		line.setProtein(protein);
		line.setFat(fat);
		line.setUglevod(uglevod);
		line.setWeight(weight);
		line.setCalorie(calorie);
		
		return line;
	}
	
	/**
	 * Header first, because its generated id is the groupId for every line.
	 */
	public void saveGroup(CopyPaste group) {
		ArrayList<Diary> list = group.getGroupList();
		
		int groupId = this.createGroup(group);
		
		String eatingTimeName = context.getResources().getString(R.string.CategoryDiaryEatingTime);
		for (int i = 0; i < list.size(); i++) {
			Diary item = list.get(i);
			// Water entries and eating-time category rows are not copied into the group.
			if (!item.isWater() && !item.isEatingTime(eatingTimeName)) {
				this.insertLine(groupId, item);
			}
		}
	}
	
	private int createGroup(CopyPaste group) {
		ContentValues params = new ContentValues();
		
		params.put(Column.priemPishy, group.getGroupName());
		params.put(Column.name, "");
		params.put(Column.protein, 0);
		params.put(Column.fat, 0);
		params.put(Column.uglevod, 0);
		params.put(Column.weight, group.getGroupType());
		params.put(Column.calorie, 0);
		
		// insert returns the new row id, or -1 on error.
		long id = database.insert(this.getTableName(), null, params);
		
		// The groupId is known only after insert, so a second write points the header at itself.
		// This is what getGroupIds relies on to tell headers from items.
		if (id > 0) {
			params.put(Column.groupId, id);
			database.update(this.tableName, params, Column.id + " = ?" , new String[] { Long.toString(id) });
		}
		
		return (int) id;
	}
	
	private void insertLine(int groupId, Diary line) {
		ContentValues params = new ContentValues();
		
		params.put(Column.groupId, groupId);
		params.put(Column.priemPishy, line.getEating());
		params.put(Column.name, line.getName());
		params.put(Column.protein, dec6.format(line.getProtein()));
		params.put(Column.fat, dec6.format(line.getFat()));
		params.put(Column.uglevod, dec6.format(line.getUglevod()));
		params.put(Column.weight, Integer.toString(line.getWeight()));
		params.put(Column.calorie, dec6.format(line.getCalorie()));
		
		database.insert(this.getTableName(), null, params);
	}
	
	/**
	 * Header and items share the groupId, so one delete removes the whole group.
	 */
	public void deleteGroup(int id) {
		database.delete(this.getTableName(), Column.groupId + " = ?", new String[] { Integer.toString(id) });
	}
}
