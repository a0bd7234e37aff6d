/*
 * Holds the user's favourite products as copies of their name, nutrient values and barcode, one
 * row per pair of product id and source database name. insertFavoriteProduct replaces any row for
 * that pair by deleting it and inserting afresh, updateFavoriteProduct changes only a row that
 * already exists, and deleteFavoriteProduct removes it. getFavoriteProducts rebuilds Product
 * objects from the stored rows sorted by name, and changeProductDatabaseName moves rows to a
 * renamed database.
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

/**
 * Таблица для списка избранных продуктов из основной базы
 */
public class FavoriteProductTable{

    public static final String tableName = "FavoriteProduct";

    /**
     * Столбцы
     */
    private static class Column{
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String protein = "Protein";
        public static final String fat = "Fat";
        public static final String uglevod = "Uglevod";
        public static final String calorie = "Calorie";
        public static final String productId = "ProductId";
        public static final String databaseName = "DatabaseName";
        public static final String barcode = "Barcode";
    }

    /**
     * Projection shared by every query here; getTableColumns returns this same array instance.
     */
    private final String tableColumns[] = new String[]{
            Column.id,
            Column.name,
            Column.protein,
            Column.fat,
            Column.uglevod,
            Column.calorie,
            Column.productId,
            Column.databaseName,
            Column.barcode
    };

    private SQLiteDatabase database;
    private DecimalFormat dec6;

    public FavoriteProductTable(SQLiteDatabase database){
        this.database = database;
        // US symbols with a '.' separator make dec6 write a value such as 3.25 as "3.250000"
        // whatever the device locale.
        DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols(Locale.US);
        decimalSymbol.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", decimalSymbol);
    }

    public String[] getTableColumns(){
        return tableColumns;
    }

    /**
     * Функция для возвращения массива всех избранных продуктов
     * @return массив избранных продуктов
     */
    public ArrayList<Product> getFavoriteProducts(){
        ArrayList<Product> favoriteProducts = new ArrayList<>();

        Cursor cursor = database.query(getTableName(), getTableColumns(),
                null, null, null, null, Column.name);

        // An empty table leaves moveToFirst false and returns an empty list.
        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                Product product = new Product();
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                float protein = cursor.getFloat(cursor.getColumnIndex(Column.protein));
                float fat = cursor.getFloat(cursor.getColumnIndex(Column.fat));
                float uglevod = cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
                float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
                int productId = cursor.getInt(cursor.getColumnIndex(Column.productId));
                String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
                String barcode = cursor.getString(cursor.getColumnIndex(Column.barcode));

                product.setId(productId);
                product.setName(name);
                product.setProtein(protein);
                product.setFat(fat);
                product.setUglevod(uglevod);
                product.setCalorie(calorie);
                product.setDatabaseName(databaseName);
                product.setBarcode(barcode);

                // A row whose product id is not positive or whose database name is empty is read
                // but left out of the result.
                if (product.getId() > 0 && !product.getDatabaseName().isEmpty())
                    favoriteProducts.add(product);

                cursor.moveToNext();
            }
        }
        cursor.close();

        return favoriteProducts;
    }

    /**
     * Вставляет продукт в список избранного
     * @param product продукт, подлежащий вставки
     */
    public void insertFavoriteProduct(Product product) {
        ContentValues values;
        values = new ContentValues();
        values.put(Column.name, product.getName());
        // Nutrient values are stored as six-decimal text and read back with getFloat in
        // getFavoriteProducts.
        values.put(Column.protein, dec6.format(product.getProtein()));
        values.put(Column.fat, dec6.format(product.getFat()));
        values.put(Column.uglevod, dec6.format(product.getUglevod()));
        values.put(Column.calorie, dec6.format(product.getCalorie()));
        values.put(Column.productId, product.getId());
        values.put(Column.databaseName, product.getDatabaseName());
        values.put(Column.barcode, product.getBarcode());
        String[] whereArgs = new String[]{
                Integer.toString(product.getId()),
                product.getDatabaseName()};
        // Deleting first means a product already in favourites is replaced rather than doubled;
        // unlike updateFavoriteProduct, the insert happens even when no earlier row existed.
        database.delete(getTableName(), Column.productId
                + " = ? AND " + Column.databaseName + " = ?", whereArgs);
        database.insert(getTableName(), null, values);
    }

    /**
     * Функция для обновления данных продукта в списке избранного
     * @param product обновляемый продукт
     */
    public void updateFavoriteProduct(Product product){
        ContentValues values;
        values = new ContentValues();
        values.put(Column.name, product.getName());
        values.put(Column.protein, dec6.format(product.getProtein()));
        values.put(Column.fat, dec6.format(product.getFat()));
        values.put(Column.uglevod, dec6.format(product.getUglevod()));
        values.put(Column.calorie, dec6.format(product.getCalorie()));
        values.put(Column.productId, product.getId());
        values.put(Column.databaseName, product.getDatabaseName());
        values.put(Column.barcode, product.getBarcode());
        String[] whereArgs = new String[]{
                Integer.toString(product.getId()),
                product.getDatabaseName()};
        // Changes nothing when the product is not already a favourite; insertFavoriteProduct is
        // the call that adds one.
        database.update(getTableName(), values, Column.productId
                + " = ? AND " + Column.databaseName + " = ?", whereArgs);
    }

    /**
     * Функция для удаления продукта из списка избранного
     * @param product удаляемый продукт
     */
    public void deleteFavoriteProduct(Product product){
        String[] whereArgs = new String[]{
                Integer.toString(product.getId()),
                product.getDatabaseName()};
        // Removes every row matching both the id and the database name.
        database.delete(getTableName(), Column.productId
                + " = ? AND " + Column.databaseName + " = ?", whereArgs);
    }

    /**
     * Меняет название базы у продуктов
     * @param newDatabaseName новое название
     * @param oldDatabaseName старое название
     */
    public void changeProductDatabaseName(String newDatabaseName, String oldDatabaseName){
        ContentValues values = new ContentValues();
        values.put(Column.databaseName, newDatabaseName);
        String[] whereArgs = new String[]{
                oldDatabaseName};
        // Rewrites the database name on all rows stored under the old one and leaves other rows
        // alone.
        database.update(FavoriteProductTable.tableName, values,
                Column.databaseName
                        + " = ?", whereArgs);
    }

    public String getTableName(){
        return tableName;
    }
}
