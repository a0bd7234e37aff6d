/*
 * Stores the products the user has recently picked, one row per product, so that they can be
 * listed again later. Each Product is keyed by its product id together with its database name.
 * insertLastProduct removes any row with that key before adding a new dated row, so a product
 * appears once and carries its latest date. The read methods turn rows back into Product objects
 * in ascending Date order and skip rows with no usable key. changeProductDatabaseName moves every
 * row that names one database over to another name.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class LastProductTable {
    public static final String tableName = "LastProduct";
    private SQLiteDatabase database;

    /**
     * Both read queries project this array; _id is fetched here but never copied into a Product.
     */
    private final String[] tableColumns = {
            Column.id,
            Column.date,
            Column.name,
            Column.protein,
            Column.fat,
            Column.uglevod,
            Column.calorie,
            Column.productId,
            Column.databaseName,
            Column.barcode
    };

    /**
     * Formats floats with six fixed decimals, so 12.5f is stored as "12.500000".
     */
    private DecimalFormat dec6;

    public LastProductTable(SQLiteDatabase database) {
        this.database = database;

        // Locale.US symbols with a '.' separator give the same text whatever the device locale is,
        // so stored numbers never pick up a comma.
        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols(Locale.US);
        dfSymbols.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", dfSymbols);
    }

    /**
     * The first parameter is the upper bound and the second the lower, but they are bound to
     * BETWEEN as fromDate then tillDate. Both ends are inclusive.
     */
    public ArrayList<Product> getLastProducts(String tillDate, String fromDate) {
        ArrayList<Product> productsList = new ArrayList<>();

        String[] whereArgs = new String[] {fromDate, tillDate};
        // Sorting on Date gives the oldest selection first within the range.
        Cursor products = database.query(tableName, tableColumns, Column.date + " " + "BETWEEN ? AND ?", whereArgs, null, null, Column.date);
        if (products.moveToFirst()) {
            // getCount() bounds the loop, and moveToNext() at the bottom advances the cursor, so
            // each row is visited once.
            for (int j=0; j<products.getCount(); j++) {
                Product product = new Product();

                String productName = products.getString(products.getColumnIndex(Column.name));
                float protein = products.getFloat(products.getColumnIndex(Column.protein));
                float fat = products.getFloat(products.getColumnIndex(Column.fat));
                float uglevod = products.getFloat(products.getColumnIndex(Column.uglevod));
                float calorie = products.getFloat(products.getColumnIndex(Column.calorie));
                // The stored ProductId, not the row's _id, becomes the Product id, since it is the
                // key that ties the row back to its source database.
                int id = products.getInt(products.getColumnIndex(Column.productId));
                String databaseName = products.getString(products.getColumnIndex(Column.databaseName));
                String barcode = products.getString(products.getColumnIndex(Column.barcode));

                product.setId(id);
                product.setName(productName);
                product.setProtein(protein);
                product.setFat(fat);
                product.setUglevod(uglevod);
                product.setCalorie(calorie);
                product.setDatabaseName(databaseName);
                product.setBarcode(barcode);

                // Rows with an id of zero or less, or with an empty database name, are read but
                // dropped; only the else branch adds to the list.
                if (product.getId() <= 0 || product.getDatabaseName().isEmpty()) {
                }
                else {
                    productsList.add(product);
                }

                products.moveToNext();
            }
        }

        // The cursor is closed before returning, including when no rows matched.
        products.close();
        return productsList;
    }

    /**
     * Pass the time of selection as currentDateTime; it becomes the row's Date and so its place in
     * the sorted lists.
     */
    public long insertLastProduct(Product product, String currentDateTime) {
        ContentValues values = new ContentValues();
        values.put(Column.date, currentDateTime);
        values.put(Column.name, product.getName());
        values.put(Column.protein, dec6.format(product.getProtein()));
        values.put(Column.fat, dec6.format(product.getFat()));
        values.put(Column.uglevod, dec6.format(product.getUglevod()));
        values.put(Column.calorie, dec6.format(product.getCalorie()));
        values.put(Column.productId, product.getId());
        values.put(Column.databaseName, product.getDatabaseName());
        values.put(Column.barcode, product.getBarcode());

        // Deleting any row with the same ProductId and DatabaseName first keeps a single row per
        // product, so picking a product again only moves it to the newest date.
        String[] whereArgs = new String[] {Integer.toString(product.getId()), product.getDatabaseName()};
        database.delete(tableName, Column.productId + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);

        // Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
        return database.insert(tableName, null, values);
    }

    /**
     * Rewrites the stored values of every row matching the product's id and database name. Date is
     * left alone, so the product keeps its place in date order.
     */
    public void updateLastProduct(Product product) {
        ContentValues values = new ContentValues();
        values.put(Column.name, product.getName());
        values.put(Column.protein, dec6.format(product.getProtein()));
        values.put(Column.fat, dec6.format(product.getFat()));
        values.put(Column.uglevod, dec6.format(product.getUglevod()));
        values.put(Column.calorie, dec6.format(product.getCalorie()));
        values.put(Column.productId, product.getId());
        values.put(Column.databaseName, product.getDatabaseName());
        values.put(Column.barcode, product.getBarcode());

        String[] whereArgs = new String[] {Integer.toString(product.getId()), product.getDatabaseName()};
        database.update(tableName, values, Column.productId + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);
    }

    /**
     * Removes the rows keyed by the product's id and database name; if no row matches, nothing
     * changes.
     */
    public void deleteLastProduct(Product product) {
        String[] whereArgs = new String[] {Integer.toString(product.getId()), product.getDatabaseName()};
        database.delete(tableName, Column.productId + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);
    }

    /**
     * Same row mapping and filtering as getLastProducts, but with no date bound, so every stored
     * row is read in Date order.
     */
    public ArrayList<Product> getAllLastProducts() {
        ArrayList<Product> productsList = new ArrayList<>();

        Cursor recipes = database.query(tableName, tableColumns, null, null, null, null, Column.date);
        if (recipes.moveToFirst()) {
            for (int j=0; j<recipes.getCount(); j++) {
                Product product = new Product();

                String rec_name = recipes.getString(recipes.getColumnIndex(Column.name));
                float protein = recipes.getFloat(recipes.getColumnIndex(Column.protein));
                float fat = recipes.getFloat(recipes.getColumnIndex(Column.fat));
                float uglevod = recipes.getFloat(recipes.getColumnIndex(Column.uglevod));
                float calorie = recipes.getFloat(recipes.getColumnIndex(Column.calorie));
                int id_r = recipes.getInt(recipes.getColumnIndex(Column.productId));
                String databaseName = recipes.getString(recipes.getColumnIndex(Column.databaseName));
                String barcode = recipes.getString(recipes.getColumnIndex(Column.barcode));

                product.setId(id_r);
                product.setName(rec_name);
                product.setProtein(protein);
                product.setFat(fat);
                product.setUglevod(uglevod);
                product.setCalorie(calorie);
                product.setDatabaseName(databaseName);
                product.setBarcode(barcode);

                if (product.getId() <= 0 || product.getDatabaseName().isEmpty()) {
                }
                else {
                    productsList.add(product);
                }

                recipes.moveToNext();
            }
        }

        recipes.close();
        return productsList;
    }

    /**
     * Changes the DatabaseName of all rows holding oldDatabaseName in one UPDATE, leaving their
     * ProductIds unchanged.
     */
    public void changeProductDatabaseName(String newDatabaseName, String oldDatabaseName) {
        ContentValues values = new ContentValues();
        values.put(Column.databaseName, newDatabaseName);

        String[] whereArgs = new String[] {oldDatabaseName};
        database.update(tableName, values, Column.databaseName + " = ?", whereArgs);
    }

    /**
     * Column names of the LastProduct table, shared by the projection, the where clauses and the
     * ContentValues keys.
     */
    private static class Column {
        public static final String id = "_id";
        public static final String date = "Date";
        public static final String name = "Name";
        public static final String protein = "Protein";
        public static final String fat = "Fat";
        public static final String uglevod = "Uglevod";
        public static final String calorie = "Calorie";
        public static final String productId = "ProductId";
        public static final String databaseName = "DatabaseName";
        public static final String barcode = "Barcode";
    }
}
