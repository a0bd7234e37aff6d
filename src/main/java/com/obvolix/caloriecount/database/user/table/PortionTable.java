/*
 * Stores and reads portion rows in SQLite. Each row is a named weight linked to a product by the
 * pair of product id and database name, so equal ids from two databases stay apart. Reads turn
 * each cursor row into a Portion through its setters, ordered by ascending weight. Writes build
 * ContentValues and call insert, update or delete on the database given to the constructor. Single
 * rows are matched by _id, and a whole source is renamed through the DatabaseName column alone.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Portion;
import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class PortionTable {
    private SQLiteDatabase database;
    private DecimalFormat dec6;

    public static final String tableName = "Portion";

    /**
     * Projection used by every query here; the read loops look columns up by name, so each one
     * they read must stay in this array.
     */
    private final String[] tableColumns = {Column.id, Column.name, Column.weight, Column.productId, Column.databaseName};

    private static class Column {
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String weight = "Weight";
        public static final String productId = "ProductId";
        public static final String databaseName = "DatabaseName";
    }

    public PortionTable(SQLiteDatabase database) {
        this.database = database;
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", dfs);
    }

    /**
     * Matches on both id and database name. For example, product 12 from "A.db" returns only rows
     * with ProductId 12 and DatabaseName "A.db", lightest first, or an empty list.
     */
    public ArrayList<Portion> getPortions(Product product) {
        ArrayList<Portion> portions = new ArrayList<>();
        String[] selectionArgs = {Integer.toString(product.getId()), product.getDatabaseName()};
        Cursor cursor = database.query(
                tableName, tableColumns,
                "ProductId = ? AND DatabaseName = ?",
                selectionArgs,
                null, null,
                Column.weight);
        // moveToFirst is false for an empty result, which skips the loop; the counter limits the
        // moveToNext calls to the row count.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                int weight = cursor.getInt(cursor.getColumnIndex(Column.weight));
                int productId = cursor.getInt(cursor.getColumnIndex(Column.productId));
                String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
                Portion portion = new Portion();
                portion.setId(id);
                portion.setName(name);
                portion.setWeight(weight);
                portion.setProductId(productId);
                portion.setDatabaseName(databaseName);
                portions.add(portion);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return portions;
    }

    /**
     * The link comes from the product argument, not from the portion's own productId and
     * databaseName, so the portion is filed under whichever product is passed. _id is left out so
     * SQLite assigns it.
     */
    public void insertPortion(Product product, Portion portion) {
        ContentValues values = new ContentValues();
        values.put(Column.name, portion.getName());
        values.put(Column.weight, portion.getWeight());
        values.put(Column.productId, product.getId());
        values.put(Column.databaseName, product.getDatabaseName());
        database.insert(tableName, null, values);
    }

    /**
     * Finds the row by the portion's id and rewrites the product link too, so passing another
     * product moves the portion to it; an id with no row changes nothing.
     */
    public void updatePortion(Product product, Portion portion) {
        ContentValues values = new ContentValues();
        values.put(Column.name, portion.getName());
        values.put(Column.weight, portion.getWeight());
        values.put(Column.productId, product.getId());
        values.put(Column.databaseName, product.getDatabaseName());
        String [] selectionArgs = {Integer.toString(portion.getId())};
        database.update(PortionTable.tableName, values, "_id = ?", selectionArgs);
    }

    public void deletePortion(Portion portion) {
        String [] selectionArgs = {Integer.toString(portion.getId())};
        database.delete(PortionTable.tableName, "_id = ?", selectionArgs);
    }

    /**
     * Unlike insertPortion, keeps the link already set on the portion, so rows from getAllPortions
     * can be written back with their product id and database name unchanged while a new _id is
     * assigned.
     */
    public void importPortion(Portion portion) {
        ContentValues values = new ContentValues();
        values.put(Column.name, portion.getName());
        values.put(Column.weight, portion.getWeight());
        values.put(Column.productId, portion.getProductId());
        values.put(Column.databaseName, portion.getDatabaseName());
        database.insert(tableName, null, values);
    }

    /**
     * Same row mapping as getPortions with no filter, so the portions of all products come back in
     * one list, ordered only by weight.
     */
    public ArrayList<Portion> getAllPortions() {
        ArrayList<Portion> portions = new ArrayList<>();
        Cursor cursor = database.query(
                tableName, tableColumns,
                null,
                null,
                null, null,
                Column.weight);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                int weight = cursor.getInt(cursor.getColumnIndex(Column.weight));
                int productId = cursor.getInt(cursor.getColumnIndex(Column.productId));
                String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
                Portion portion = new Portion();
                portion.setId(id);
                portion.setName(name);
                portion.setWeight(weight);
                portion.setProductId(productId);
                portion.setDatabaseName(databaseName);
                portions.add(portion);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return portions;
    }

    /**
     * Only whether a first row exists matters, so the cursor is closed without reading any column.
     */
    public boolean isHavePortions(Product product) {
        String[] selectionArgs = {Integer.toString(product.getId()), product.getDatabaseName()};
        Cursor cursor = database.query(
                tableName, tableColumns,
                "ProductId = ? AND DatabaseName = ?",
                selectionArgs,
                null, null,
                Column.weight);
        boolean isHavePortion = cursor.moveToFirst();
        cursor.close();
        return isHavePortion;
    }

    /**
     * Renames the source on every matching row at once: with old "A.db" and new "B.db", each row
     * holding "A.db" becomes "B.db", and rows with other names are untouched.
     */
    public void changePortionDatabaseName(String newDatabaseName, String oldDatabaseName) {
        ContentValues values = new ContentValues();
        values.put(Column.databaseName, newDatabaseName);
        String [] selectionArgs = {oldDatabaseName};
        database.update(PortionTable.tableName, values, Column.databaseName + " = ?", selectionArgs);
    }

}
