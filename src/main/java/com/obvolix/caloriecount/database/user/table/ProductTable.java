/*
 * Stores user-created products in SQLite and turns rows into Product or ProductString objects.
 * Nutrient values are written as six-decimal text with a dot separator. A search name is kept
 * beside the display name, and the name searches run against it. parseProduct maps a row to a
 * Product for the list and lookup methods and tags every product it fills with the database name
 * "User.db". The name, barcode and sorted-list methods also ask a RecipeTable on the same database
 * whether each product has a recipe.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.ProductString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ProductTable {
    public static final String tableName = "Product";

    private SQLiteDatabase database;
    /**
     * Every query projects these eight columns. parseProduct and getAllProductStrings read each of
     * them by name, so a column dropped from this array would make those reads fail.
     */
    private final String[] tableColumns = {
            Column.id,
            Column.name,
            Column.protein,
            Column.fat,
            Column.uglevod,
            Column.calorie,
            Column.nameSearch,
            Column.barcode};

    /**
     * Always writes six decimals with a dot, rounding half-even, so 0.1234567 is written as
     * "0.123457" and 2 as "2.000000".
     */
    private DecimalFormat dec6;

    private static class Column {
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String nameSearch = "NameSearch";
        public static final String protein = "Protein";
        public static final String fat = "Fat";
        public static final String uglevod = "Uglevod";
        public static final String calorie = "Calorie";
        public static final String barcode = "Barcode";
    }

    public ProductTable(SQLiteDatabase database) {
        this.database = database;
        // Locale.US fixes the symbols, so a device locale with a comma separator cannot change the
        // stored text.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", dfs);
    }

    /**
     * Matches the argument anywhere inside NameSearch rather than Name: "app" becomes "%app%" and
     * finds "apple pie". A % or _ in the argument also acts as a LIKE wildcard, since it is not
     * escaped. Results are sorted by NameSearch.
     */
    public ArrayList<Product> getProduct(String productName) {
        ArrayList<Product> products = new ArrayList<>();
        String selection = Column.nameSearch + " LIKE ?";
        String[] selectionArgs = {"%" + productName + "%"};
        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, Column.nameSearch);
        RecipeTable recipeTable = new RecipeTable(database);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Product product = new Product();
                parseProduct(cursor, product);
                // isHaveRecipe stores its result on the product itself, so the returned value is
                // not needed here.
                recipeTable.isHaveRecipe(product);
                products.add(product);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return products;
    }

    /**
     * Same flow as getProduct, but the pattern is matched against Barcode, so a partial code such
     * as "4601" finds every barcode containing it.
     */
    public ArrayList<Product> getProductsWithBarcode(String productBarcode) {
        ArrayList<Product> products = new ArrayList<>();
        String selection = Column.barcode + " LIKE ?";
        String[] selectionArgs = {"%" + productBarcode + "%"};
        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, Column.nameSearch);
        RecipeTable recipeTable = new RecipeTable(database);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Product product = new Product();
                parseProduct(cursor, product);
                recipeTable.isHaveRecipe(product);
                products.add(product);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return products;
    }

    /**
     * Looks up one row by _id passed as text. When no row matches, the fresh Product is returned
     * with nothing set by parseProduct; the result is never null.
     */
    public Product getProductByID(String id) {
        Product product = new Product();

        String[] selectionArgs = {id};
        Cursor cursor = database.query(
                tableName, tableColumns,
                Column.id + " = ?",
                selectionArgs,
                null, null,
                Column.nameSearch);
        if (cursor.moveToFirst()) {
            parseProduct(cursor, product);
        }
        cursor.close();
        return product;
    }

    /**
     * Lists all rows sorted by NameSearch, and here the recipe flag is set from the value
     * isHaveRecipe returns.
     */
    public ArrayList<Product> getAllFoodByName() {
        ArrayList<Product> products = new ArrayList<>();
        Cursor cursor = database.query(tableName, tableColumns, null, null, null, null, Column.nameSearch);
        RecipeTable recipeTable = new RecipeTable(database);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Product product = new Product();
                parseProduct(cursor, product);
                product.setHaveRecipe(recipeTable.isHaveRecipe(product));
                products.add(product);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return products;
    }

    /**
     * The four nutrient values go through dec6 as text. NameSearch is the lowercase name passed
     * through Localizer.replaceDiacritics, the form the LIKE searches run against. The new row id
     * from SQLiteDatabase.insert is returned, or -1 when the insert fails.
     */
    public long insertProduct(Product product) {
        ContentValues values = new ContentValues();
        values.put(Column.name, product.getName());
        values.put(Column.protein, dec6.format(product.getProtein()));
        values.put(Column.fat, dec6.format(product.getFat()));
        values.put(Column.uglevod, dec6.format(product.getUglevod()));
        values.put(Column.calorie, dec6.format(product.getCalorie()));
        values.put(Column.nameSearch, Localizer.replaceDiacritics(product.getLowerCaseName()));
        values.put(Column.barcode, product.getBarcode());
        return database.insert(tableName, null, values);
    }

    /**
     * Rewrites all seven data columns of the row whose _id equals the product's id, recomputing
     * NameSearch the same way as insertProduct. Returns the number of changed rows, 0 when the id
     * is absent.
     */
    public int updateProduct(Product product) {
        String [] selectionArgs = {Integer.toString(product.getId())};
        ContentValues values = new ContentValues();
        values.put(Column.name, product.getName());
        values.put(Column.protein, dec6.format(product.getProtein()));
        values.put(Column.fat, dec6.format(product.getFat()));
        values.put(Column.uglevod, dec6.format(product.getUglevod()));
        values.put(Column.calorie, dec6.format(product.getCalorie()));
        values.put(Column.nameSearch, Localizer.replaceDiacritics(product.getLowerCaseName()));
        values.put(Column.barcode, product.getBarcode());
        return database.update(ProductTable.tableName, values, "_id = ?", selectionArgs);
    }

    public void deleteProduct(Product product) {
        String [] selectionArgs = {Integer.toString(product.getId())};
        database.delete(ProductTable.tableName, "_id = ?", selectionArgs);
    }

    /**
     * SQL narrows the rows by exact Name. Each one is then compared on the four nutrient columns
     * as strings read with getString, so a match needs the ProductString fields to hold exactly
     * the stored text.
     */
    public boolean isHaveProduct(ProductString productString) {
        String[] selectionArgs = {productString.getName()};
        String orderBy = Column.nameSearch;
        Cursor cursor = database.query(
                tableName, tableColumns,
                Column.name + " = ?",
                selectionArgs,
                null, null,
                orderBy);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String stringName = cursor.getString(cursor.getColumnIndex(Column.name));
                String stringProtein = cursor.getString(cursor.getColumnIndex(Column.protein));
                String stringFat = cursor.getString(cursor.getColumnIndex(Column.fat));
                String stringUglevod = cursor.getString(cursor.getColumnIndex(Column.uglevod));
                String stringCalorie = cursor.getString(cursor.getColumnIndex(Column.calorie));
                // Advancing before the comparison is harmless because every value it uses was read
                // above.
                cursor.moveToNext();
                if (stringName.equals(productString.getName()) &&
                        stringProtein.equals(productString.getProtein()) &&
                        stringFat.equals(productString.getFat()) &&
                        stringUglevod.equals(productString.getUglevod()) &&
                        stringCalorie.equals(productString.getCalorie())) {
                    // Closed here as well, because returning from inside the loop skips the close
                    // below.
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Fills the product from the cursor's current row, so the caller must have moved the cursor
     * onto a row, and the row must carry all eight columns. The database name is always set to
     * "User.db", whichever database the cursor came from.
     */
    public void parseProduct(Cursor cursor, Product product) {
        int id = cursor.getInt(cursor.getColumnIndex(Column.id));
        String name = cursor.getString(cursor.getColumnIndex(Column.name));
        float protein = cursor.getFloat(cursor.getColumnIndex(Column.protein));
        float fat = cursor.getFloat(cursor.getColumnIndex(Column.fat));
        float uglevod = cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
        float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
        String stringWithoutDiacritics = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
        String barcode = cursor.getString(cursor.getColumnIndex(Column.barcode));
        product.setId(id);
        product.setName(name);
        product.setProtein(protein);
        product.setFat(fat);
        product.setUglevod(uglevod);
        product.setCalorie(calorie);
        product.setLowerCaseName(stringWithoutDiacritics);
        product.setDatabaseName("User.db");
        product.setBarcode(barcode);
    }

    /**
     * Returns every product with no ordering clause, so row order is whatever SQLite yields.
     * Unlike the search methods, it does no recipe lookup.
     */
    public ArrayList<Product> getAllProducts() {
        ArrayList<Product> products = new ArrayList<>();
        Cursor cursor = database.query(ProductTable.tableName, tableColumns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Product product = new Product();
                parseProduct(cursor, product);
                products.add(product);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return products;
    }

    /**
     * Reads every column as a string, id included, and copies each unchanged into a ProductString,
     * so nutrient values keep their stored text instead of going through float.
     */
    public ArrayList<ProductString> getAllProductStrings() {
        ArrayList<ProductString> products = new ArrayList<>();
        Cursor cursor = database.query(ProductTable.tableName, tableColumns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ProductString product = new ProductString();
                String id = cursor.getString(cursor.getColumnIndex(Column.id));
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                String protein = cursor.getString(cursor.getColumnIndex(Column.protein));
                String fat = cursor.getString(cursor.getColumnIndex(Column.fat));
                String uglevod = cursor.getString(cursor.getColumnIndex(Column.uglevod));
                String calorie = cursor.getString(cursor.getColumnIndex(Column.calorie));
                String stringWithoutDiacritics = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
                String barcode = cursor.getString(cursor.getColumnIndex(Column.barcode));
                product.setId(id);
                product.setName(name);
                product.setProtein(protein);
                product.setFat(fat);
                product.setUglevod(uglevod);
                product.setCalorie(calorie);
                product.setLowerCaseName(stringWithoutDiacritics);
                product.setDatabaseName("User.db");
                product.setBarcode(barcode);
                products.add(product);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return products;
    }
}
