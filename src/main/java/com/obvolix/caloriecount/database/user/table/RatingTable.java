/*
 * Stores ratings keyed by the triple of category, item id and database name, so one item can hold
 * a separate rating in each category. Reads map rows to Rating objects sorted by item id.
 * updateRating writes by update-then-insert on that triple, and findRating fills a given Rating
 * from its matching row. A rename method rewrites the database name across all rows, so the
 * ratings stay tied to their items.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Rating;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class RatingTable {
    public static final String tableName = "Rating";
    private SQLiteDatabase database;
    private DecimalFormat dec6;

    private final String[] tableColumns = {Column.id, Column.category, Column.rating, Column.itemId, Column.databaseName};

    public RatingTable(SQLiteDatabase database) {
        this.database = database;
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", dfs);
    }

    private class Column {
        private static final String id = "_id";
        private static final String category = "Category";
        private static final String rating = "Rating";
        private static final String itemId = "ItemId";
        private static final String databaseName = "DatabaseName";
    }

    /**
     * Returns one category's ratings in ascending item id order, or an empty list. The Category
     * column is not read back; each Rating gets the argument instead, which equals the stored
     * value for every row the filter passes.
     */
    public ArrayList<Rating> getRatings(String category) {
        ArrayList<Rating> ratings = new ArrayList<>();
        String[] selectionArgs = {category};
        Cursor cursor = database.query(
                tableName, tableColumns,
                Column.category + " = ?",
                selectionArgs,
                null, null,
                Column.itemId);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                int rating = cursor.getInt(cursor.getColumnIndex(Column.rating));
                int itemId = cursor.getInt(cursor.getColumnIndex(Column.itemId));
                String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
                Rating productRating = new Rating();
                productRating.setId(id);
                productRating.setCategory(category);
                productRating.setRating(rating);
                productRating.setItemId(itemId);
                productRating.setDatabaseName(databaseName);
                ratings.add(productRating);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ratings;
    }

    /**
     * The update matches category, item id and database name together, and only when no row
     * changed is a new one inserted, so repeated calls with the same triple keep one row. For
     * example, rating item 7 from "A.db" with 4 and then 5 leaves one row holding 5.
     */
    public void updateRating(Rating rating) {
        ContentValues values = new ContentValues();
        values.put(Column.category, rating.getCategory());
        values.put(Column.rating, rating.getRating());
        values.put(Column.itemId, rating.getItemId());
        values.put(Column.databaseName, rating.getDatabaseName());
        String [] selectionArgs = {rating.getCategory(), Integer.toString(rating.getItemId()), rating.getDatabaseName()};
        if (database.update(
                RatingTable.tableName, values,
                Column.category + " = ? AND " + Column.itemId + " = ? AND " + Column.databaseName + " = ?",
                selectionArgs)
                == 0) {
            database.insert(tableName, null, values);
        }
    }

    /**
     * Same mapping as getRatings over all categories, with the category read from each row.
     */
    public ArrayList<Rating> getAllRatings() {
        ArrayList<Rating> ratings = new ArrayList<>();
        Cursor cursor = database.query(
                tableName, tableColumns,
                null,
                null,
                null, null,
                Column.itemId);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String category = cursor.getString(cursor.getColumnIndex(Column.category));
                int rating = cursor.getInt(cursor.getColumnIndex(Column.rating));
                int itemId = cursor.getInt(cursor.getColumnIndex(Column.itemId));
                String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
                Rating productRating = new Rating();
                productRating.setId(id);
                productRating.setCategory(category);
                productRating.setRating(rating);
                productRating.setItemId(itemId);
                productRating.setDatabaseName(databaseName);
                ratings.add(productRating);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ratings;
    }

    /**
     * Copies the rating from the row with the same item id, database name and category into the
     * given object; when no row matches, the object is left as passed in. Only the first row is
     * read.
     */
    public void findRating(Rating productRating) {
        String[] selectionArgs = {
                Integer.toString(productRating.getItemId()),
                productRating.getDatabaseName(),
                productRating.getCategory()};
        Cursor cursor = database.query(
                tableName, tableColumns,
                Column.itemId + " = ? AND " + Column.databaseName + " = ? AND " + Column.category + " = ?",
                selectionArgs,
                null, null,
                Column.itemId);
        if (cursor.moveToFirst()) {
            int rating = cursor.getInt(cursor.getColumnIndex(Column.rating));
            productRating.setRating(rating);
        }
        cursor.close();
    }

    /**
     * Moves every rating row, in any category, from the old database name to the new one: with old
     * "A.db" and new "B.db", each row holding "A.db" becomes "B.db".
     */
    public void changeRatingDatabaseName(String newDatabaseName, String oldDatabaseName) {
        ContentValues values = new ContentValues();
        values.put(Column.databaseName, newDatabaseName);
        String [] selectionArgs = {oldDatabaseName};
        database.update(RatingTable.tableName, values, Column.databaseName + " = ?", selectionArgs);
    }

}
