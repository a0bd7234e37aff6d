/*
 * Keeps key-value settings in one SQLite table, where each row holds a name, a type tag and the
 * value. Each put method first tries to update the row with that name and inserts only when no row
 * changed, so a name keeps a single row. Each get method loads all rows carrying its own type tag
 * and scans them in Java for the name. It returns the caller's default when nothing matches.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PreferencesTable {
    public static final String tableName = "Preferences";
    private SQLiteDatabase database;
    private final String[] tableColumns = {Column.id, Column.name, Column.type, Column.value};

    /**
     * Type tags written with each value; a getter only sees rows whose Type equals its own tag.
     */
    private final String typeInteger = "Integer";
    private final String typeString = "String";
    private final String typeFloat = "Float";
    private final String typeBoolean = "Boolean";

    private static class Column {
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String type = "Type";
        public static final String value = "Value";
    }

    public PreferencesTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The update matches on Name only, so writing an int under a name first saved by putString
     * rewrites that row, type included, and getString then no longer finds it. The value is stored
     * as decimal text, for example 42 as "42".
     */
    public void putInt(String name, int value) {
        String [] selectionArgs = {name};
        ContentValues values = new ContentValues();
        values.put(Column.name, name);
        values.put(Column.type, typeInteger);
        values.put(Column.value, Integer.toString(value));
        if (database.update(tableName, values, Column.name + " = ?", selectionArgs) == 0) {
            database.insert(tableName, null, values);
        }
    }

    /**
     * The query returns only Integer-tagged rows, so a name saved with putString or putFloat
     * yields defaultValue here. The first row with a matching name ends the scan, and
     * Integer.valueOf throws NumberFormatException if its text is not a whole number.
     */
    public int getInt(String name, int defaultValue) {
        String[] selectionArgs = {typeInteger};
        Cursor cursor = database.query(
                tableName, tableColumns,
                Column.type + " = ?",
                selectionArgs,
                null, null,
                null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String cursorName = cursor.getString(cursor.getColumnIndex(Column.name));
                if (cursorName.equals(name)) {
                    String value = cursor.getString(cursor.getColumnIndex(Column.value));
                    defaultValue = Integer.valueOf(value);
                    break;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return defaultValue;
    }

    public void putString(String name, String value) {
        String [] selectionArgs = {name};
        ContentValues values = new ContentValues();
        values.put(Column.name, name);
        values.put(Column.type, typeString);
        values.put(Column.value, value);
        if (database.update(tableName, values, Column.name + " = ?", selectionArgs) == 0) {
            database.insert(tableName, null, values);
        }
    }

    /**
     * The stored text is returned as is, with no parsing.
     */
    public String getString(String name, String defaultValue) {
        String[] selectionArgs = {typeString};
        Cursor cursor = database.query(
                tableName, tableColumns,
                Column.type + " = ?",
                selectionArgs,
                null, null,
                null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String cursorName = cursor.getString(cursor.getColumnIndex(Column.name));
                if (cursorName.equals(name)) {
                    defaultValue = cursor.getString(cursor.getColumnIndex(Column.value));
                    break;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return defaultValue;
    }

    /**
     * Unlike putInt, the value goes into ContentValues as a Float rather than as text; getFloat
     * reads it back with getString and parses it with Float.valueOf.
     */
    public void putFloat(String name, float value) {
        String [] selectionArgs = {name};
        ContentValues values = new ContentValues();
        values.put(Column.name, name);
        values.put(Column.type, typeFloat);
        values.put(Column.value, value);
        if (database.update(tableName, values, Column.name + " = ?", selectionArgs) == 0) {
            database.insert(tableName, null, values);
        }
    }

    /**
     * Same scan as getInt over Float-tagged rows; text that does not parse makes Float.valueOf
     * throw NumberFormatException.
     */
    public float getFloat(String name, float defaultValue) {
        String[] selectionArgs = {typeFloat};
        Cursor cursor = database.query(
                tableName, tableColumns,
                Column.type + " = ?",
                selectionArgs,
                null, null,
                null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String cursorName = cursor.getString(cursor.getColumnIndex(Column.name));
                if (cursorName.equals(name)) {
                    String value = cursor.getString(cursor.getColumnIndex(Column.value));
                    defaultValue = Float.valueOf(value);
                    break;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return defaultValue;
    }

}
