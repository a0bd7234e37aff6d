/*
 * Stores local overrides of products that come from named product databases, one row per pair of
 * product id and database name. insertEditedProductFromMain writes or refreshes an override,
 * deleteEditedProductFromMain drops it, and isEdited and replaceEdited look one up for a given
 * product, replaceEdited also copying the stored values onto it. The barcode search, the name
 * search and the full listing all build their results through parse, which marks each Product as
 * edited. Nutrient values are written as six-decimal strings through dec6 and read back as floats,
 * and changeProductDatabaseName moves rows to a renamed database.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Таблица для хранения списка редактируемых продуктов из основной базы
 */
public class EditedProductTable{

    public static final String tableName = "EditedProduct";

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
        public static final String nameSearch = "NameSearch";
        public static final String productId = "ProductId";
        public static final String databaseName = "DatabaseName";
        public static final String barcode = "Barcode";
    }

    /**
     * Projection shared by every query here; getTableColumns returns this same array instance, not
     * a copy.
     */
    private final String tableColumns[] = new String[]{
            Column.id,
            Column.name,
            Column.protein,
            Column.fat,
            Column.uglevod,
            Column.calorie,
            Column.nameSearch,
            Column.productId,
            Column.databaseName,
            Column.barcode
    };

    private SQLiteDatabase database;
    /**
     * Formats a float with exactly six decimals, so 12.5 is stored as "12.500000".
     */
    private DecimalFormat dec6;

    public EditedProductTable(SQLiteDatabase database){
        this.database = database;
        // US symbols with a forced '.' separator keep the stored text the same whatever the device
        // locale, so a comma never appears as the decimal separator.
        DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols(Locale.US);
        decimalSymbol.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", decimalSymbol);
    }

    public String[] getTableColumns(){
        return tableColumns;
    }

    /**
     * Функция для обноления продукта из основной базы, так как он был изменен
     * @param product продукт, который требуется обновить
     */
    public void insertEditedProductFromMain(Product product) {
        // An override is identified by product id and source database name together, so the same
        // id can appear once under each database name.
        String[] whereArgs = new String[]{
                Integer.toString(product.getId()),
                product.getDatabaseName()};

        ContentValues values = new ContentValues();
        values.put(Column.name, product.getName());
        values.put(Column.protein, dec6.format(product.getProtein()));
        values.put(Column.fat, dec6.format(product.getFat()));
        values.put(Column.uglevod, dec6.format(product.getUglevod()));
        values.put(Column.calorie, dec6.format(product.getCalorie()));
        // The search column holds the lowercase name after Localizer.replaceDiacritics;
        // getEditedProducts matches its argument against this column, not against Name.
        values.put(Column.nameSearch, Localizer.replaceDiacritics(product.getLowerCaseName()));
        values.put(Column.productId, product.getId());
        values.put(Column.databaseName, product.getDatabaseName());
        values.put(Column.barcode, product.getBarcode());
        // update returns how many rows changed; only when no row had this id and database name is
        // a new row inserted, so rows written here stay one per pair.
        if (database.update(getTableName(), values, Column.productId
                + " = ? AND " + Column.databaseName + " = ?", whereArgs) == 0) {
            database.insert(getTableName(), null, values);
        }
    }

    /**
     * Функция для возврата по умолчанию внесенных изменений редактированных продуктов удалением
     * @param product продукт, который требуется вернуть
     */
    public void deleteEditedProductFromMain(Product product) {
        String[] whereArgs = new String[]{
                Integer.toString(product.getId()),
                product.getDatabaseName()};
        // Deleting the row undoes the edit: afterwards isEdited returns false for this product and
        // replaceEdited leaves it unchanged.
        database.delete(getTableName(), Column.productId
                + " = ? AND " + Column.databaseName + " = ?", whereArgs);
    }

    /**
     * Возвращает массив продуктов всех отредактированных продукт по штрих-коду
     */
    public ArrayList<Product> getProductsWithBarcode(String barcode){
        ArrayList<Product> products = new ArrayList<>();

        // The argument is wrapped in '%' wildcards, so any barcode containing it matches; a '%' or
        // '_' inside the argument also acts as a wildcard. Results are sorted by the search name.
        String selection = Column.barcode + " LIKE ?";
        String[] selectionArgs = new String[]{
                "%" + barcode + "%"};
        Cursor cursor = database.query(getTableName(), getTableColumns(),
                selection, selectionArgs, null, null, Column.nameSearch);

        // With no match moveToFirst is false and an empty list is returned; each row is turned
        // into a Product by parse.
        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                products.add(parse(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return products;
    }

    /**
     * Возвращает поисковый массив отредактированных продуктов
     * @param name имя продукта
     * @return массив продуктов
     */
    public ArrayList<Product> getEditedProducts(String name){
        ArrayList<Product> products = new ArrayList<>();

        // Matches names containing the argument anywhere; SQLite's LIKE ignores case only for
        // ASCII letters by default.
        String selection = Column.nameSearch + " LIKE ?";
        String[] selectionArgs = new String[]{
                "%" + name + "%"};
        Cursor cursor = database.query(getTableName(), getTableColumns(),
                selection, selectionArgs, null, null, Column.nameSearch);

        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                products.add(parse(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return products;
    }

    /**
     * Возвращает массив всех отредактированных продуктов
     * @return массив продуктов
     */
    public ArrayList<Product> getAllEditedProducts(){
        ArrayList<Product> products = new ArrayList<>();

        // Every override row, sorted by the search name.
        Cursor cursor = database.query(getTableName(), getTableColumns(),
                null, null, null, null, Column.nameSearch);

        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                products.add(parse(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return products;
    }

    /**
     * Заменяет из основной базы отредактированный продукт
     * @param product отредактированный продукт
     */
    public void replaceEdited(Product product) {
        String[] whereArgs = new String[]{
                Integer.toString(product.getId()),
                product.getDatabaseName()};
        // Uses the same key as the upsert in insertEditedProductFromMain; only the first matching
        // row is read.
        Cursor cursor = database.query(getTableName(), getTableColumns(),
                Column.productId + " = ?" + " AND " + Column.databaseName + " = " + "?", whereArgs, null, null, Column.nameSearch);

        // When no override exists the product is left exactly as passed in; otherwise every stored
        // field, id and database name included, overwrites it and it is flagged as edited.
        if (cursor.moveToFirst()){
            String name = cursor.getString(cursor.getColumnIndex(Column.name));
            float protein = cursor.getFloat(cursor.getColumnIndex(Column.protein));
            float fat = cursor.getFloat(cursor.getColumnIndex(Column.fat));
            float uglevod = cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
            float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
            String lowerCaseName = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
            int productId = cursor.getInt(cursor.getColumnIndex(Column.productId));
            String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
            String barcode = cursor.getString(cursor.getColumnIndex(Column.barcode));

            product.setName(name);
            product.setProtein(protein);
            product.setFat(fat);
            product.setUglevod(uglevod);
            product.setCalorie(calorie);
            product.setLowerCaseName(lowerCaseName);
            product.setId(productId);
            product.setDatabaseName(databaseName);
            product.setEdited(true);
            product.setBarcode(barcode);
        }

        cursor.close();
    }

    /**
     * Функция ля проверки, редактируется продукт
     * @param product проверяемый продукт
     * @return true - продукт редактируется
     */
    public boolean isEdited(Product product){
        boolean editedExist;

        String[] whereArgs = new String[]{
                Integer.toString(product.getId()),
                product.getDatabaseName()};
        Cursor cursor = database.query(getTableName(), getTableColumns(),
                Column.productId + " = ?" + " AND " + Column.databaseName + " = " + "?", whereArgs, null, null, Column.nameSearch);

        // True when at least one row matches the id and database name; the cursor is closed before
        // returning either way.
        editedExist = cursor.moveToFirst();
        cursor.close();
        return editedExist;
    }

    /**
     * Преобразовывает курсор в объект продукт
     * @param cursor курсор с таблицей
     * @return готовый продукт
     */
    private Product parse(Cursor cursor) {
        // Reads only the row the cursor is on and never moves it, so callers advance the cursor
        // themselves.
        Product product;
        product = new Product();
        String name = cursor.getString(cursor.getColumnIndex(Column.name));
        float protein = cursor.getFloat(cursor.getColumnIndex(Column.protein));
        float fat = cursor.getFloat(cursor.getColumnIndex(Column.fat));
        float uglevod = cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
        float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
        String lowerCaseName = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
        int productId = cursor.getInt(cursor.getColumnIndex(Column.productId));
        String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
        String barcode = cursor.getString(cursor.getColumnIndex(Column.barcode));

        product.setName(name);
        product.setProtein(protein);
        product.setFat(fat);
        product.setUglevod(uglevod);
        product.setCalorie(calorie);
        product.setLowerCaseName(lowerCaseName);
        product.setId(productId);
        product.setDatabaseName(databaseName);
        // Every product built from this table is flagged as edited.
        product.setEdited(true);
        product.setBarcode(barcode);
        return product;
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
        // Rewrites the database name of every row stored under the old name; rows under other
        // names stay as they are, and nothing changes if none has the old name.
        database.update(EditedProductTable.tableName, values,
                Column.databaseName
                        + " = ?", whereArgs);
    }

    public String getTableName(){
        return tableName;
    }
}
