/*
 * Reads and changes the user's list of body measurements, each row holding a name, a used flag, a
 * color and a numeric value. All reads go through parse, which maps one cursor row into a
 * Measurement. The update methods each change a single column of the row with a given _id, so a
 * name, value or used flag can be edited on its own without touching the others.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Measurement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MeasurementTable {
    public static final String tableName = "Measurement";
    private SQLiteDatabase database;

    /**
     * Projection shared by every query; parse reads all five columns.
     */
    private final String[] tableColumns = {
            Column.id,
            Column.name,
            Column.used,
            Column.color,
            Column.value
    };

    /**
     * Six-decimal formatter for Value: 70.25f is stored as "70.250000".
     */
    private DecimalFormat dec6;

    public MeasurementTable(SQLiteDatabase database) {
        this.database = database;

        // Locale.US with a '.' separator keeps stored values free of locale commas.
        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols(Locale.US);
        dfSymbols.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", dfSymbols);
    }

    public String[] getTableColumns() {
        return tableColumns;
    }

    /**
     * Returns every measurement in the order SQLite gives, since no sort is passed; an empty table
     * returns an empty list.
     */
    public ArrayList<Measurement> getAllMeasurements() {
        ArrayList<Measurement> list = new ArrayList<>();

        String tableName = getTableName();
        String[] tableColumns = getTableColumns();
        // Null sort and filter mean no ORDER BY and no WHERE.
        String sort = null;
        String filter = null;

        Cursor cursor = database.query(tableName, tableColumns, filter, null, null, null, sort);

        if (cursor.moveToFirst()) {
            for (int j = 0; j < cursor.getCount(); j++) {
                Measurement measurement = new Measurement();
                parse(cursor, measurement);
                list.add(measurement);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Loads all rows and keeps only those whose Used value is greater than 0, doing the filtering
     * in Java rather than in SQL.
     */
    public ArrayList<Measurement> getUsedMeasurements() {
        ArrayList<Measurement> list = new ArrayList<>();

        String tableName = getTableName();
        String[] tableColumns = getTableColumns();
        String sort = null;
        String filter = null;

        Cursor cursor = database.query(tableName, tableColumns, filter, null, null, null, sort);

        if (cursor.moveToFirst()) {
            for (int j = 0; j < cursor.getCount(); j++) {
                Measurement measurement = new Measurement();
                parse(cursor, measurement);
                if (measurement.isUsed()) {
                    list.add(measurement);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }

    /**
     * If no row has this _id, the Measurement returned is a new object that parse has not filled,
     * not null.
     */
    public Measurement getMeasurementById(int id) {
        Measurement measurement = new Measurement();

        String tableName = getTableName();
        String[] tableColumns = getTableColumns();
        String where = Column.id + " " + "= ?";
        String[] selectionArgs = {Integer.toString(id)};

        // _id is unique, so at most one row is matched and only the first is parsed.
        Cursor cursor = database.query(tableName, tableColumns, where, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            parse(cursor, measurement);
        }

        cursor.close();
        return measurement;
    }

    /**
     * Writes only the used flag of the row matching measurement.getId(); the other columns are
     * unchanged.
     */
    public void updateMeasurementUsing(Measurement measurement) {
        String tableName = getTableName();
        ContentValues values = new ContentValues();
        // The boolean is stored through ContentValues and read back by parse as an int greater
        // than 0.
        values.put(Column.used, measurement.isUsed());
        String whereClause = Column.id + " = " + "?";
        String[] whereArgs = new String[] {Integer.toString(measurement.getId())};
        database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Stores value through dec6, so a row for id 3 given 81.5f gets "81.500000" in Value.
     */
    public void updateMeasurementValue(int measurementId, float value) {
        String tableName = getTableName();
        ContentValues values = new ContentValues();
        values.put(Column.value, dec6.format(value));
        String whereClause = Column.id + " = " + "?";
        String[] whereArgs = new String[] {Integer.toString(measurementId)};
        database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Replaces only the Name of the matching row; an id with no row updates nothing.
     */
    public void updateMeasurementName(int measurementId, String value) {
        String tableName = getTableName();
        ContentValues values = new ContentValues();
        values.put(Column.name, value);
        String whereClause = Column.id + " = " + "?";
        String[] whereArgs = new String[] {Integer.toString(measurementId)};
        database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Copies the cursor's current row into measurement, so the caller must have positioned the
     * cursor on a valid row first.
     */
    private void parse(Cursor cursor, Measurement measurement) {
        int columnId = cursor.getColumnIndex(Column.id);
        int columnName = cursor.getColumnIndex(Column.name);
        int columnUsed = cursor.getColumnIndex(Column.used);
        int columnColor = cursor.getColumnIndex(Column.color);
        int columnValue = cursor.getColumnIndex(Column.value);

        int id = cursor.getInt(columnId);
        String name = cursor.getString(columnName);
        // Any positive stored integer counts as used, so 1 and 2 both give true and 0 gives false.
        boolean used = cursor.getInt(columnUsed) > 0;
        String color = cursor.getString(columnColor);
        float value = cursor.getFloat(columnValue);

        measurement.setId(id);
        measurement.setName(name);
        measurement.setUsed(used);
        measurement.setColor(color);
        measurement.setValue(value);
    }

    public String getTableName() {
        return tableName;
    }

    private static class Column {
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String used = "Used";
        public static final String color = "Color";
        public static final String value = "Value";
    }
}
