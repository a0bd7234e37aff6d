/*
 * Stores food items in the Product table and reads them back as Product objects. insertProduct can
 * scale the four nutrient values in encode before writing them. getProduct always divides them
 * back in decode, after parseProduct has filled each object from a cursor row. Nutrients are
 * written as four-decimal text from the dec4 formatter, and NameSearch holds the lowercased name
 * passed through Localizer.replaceDiacritics for substring search. All reads and writes use the
 * fixed name Product, whatever name createTable was given.
 */
package com.obvolix.caloriecount.database.info.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ProductTable extends BaseTable {

    public final static  String tableName = "Product";

    /**
     * encode uses each factor as a multiplier and decode uses it as a divisor, so the two stay
     * inverse only while both read these fields; protein 10 is stored as 14.0000 and read back as
     * 14 / 1.4 = 10.
     */
    private float proteinObfuscateValue = (float)1.4;
    private float fatObfuscateValue = (float)1.3;
    private float uglevodObfuscateValue = (float)1.2;
    private float calorieObfuscateValue = (float)0.8;

    private DecimalFormat dec4;

    public ProductTable(SQLiteDatabase database) {
        super(database);

        // Locale.US with a forced '.' gives text like 14.0000 even where the device locale would
        // print 14,0000, and only the dot form is numeric text that SQLite's affinity on the FLOAT
        // columns stores as a number.
        DecimalFormatSymbols separators = new DecimalFormatSymbols(Locale.US);
        separators.setDecimalSeparator('.');
        dec4 = new DecimalFormat("0.0000", separators);
    }

    //вставка продукта
    public long insertProduct(Product product, boolean needObfuscate) {
        // encode changes the passed Product in place, so the caller's object keeps the scaled
        // values after this returns.
        if (needObfuscate) //если требуется, делаем обфускацию значений
            encode(product);

        ContentValues cv = new ContentValues();
        cv.put(Column.name, product.getName());
        // Rounding to four decimals happens after scaling, so a round trip can drift: protein
        // 0.33333 becomes 0.466662, is stored as 0.4667 and decodes to about 0.33336.
        cv.put(Column.protein, dec4.format(product.getProtein()));
        cv.put(Column.fat, dec4.format( product.getFat()));
        cv.put(Column.uglevod, dec4.format( product.getUglevod()));
        cv.put(Column.calorie, dec4.format( product.getCalorie()));
        cv.put(Column.nameSearch, Localizer.replaceDiacritics(product.getLowerCaseName()));
        cv.put(Column.itemId, product.getId());
        cv.put(Column.locale, product.getLocale());
        cv.put(Column.barcode, product.getBarcode());
        // ServingSize is always written as 0 here, whatever the product holds.
        cv.put(Column.servingSize, 0);

        SQLiteDatabase db  = getDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
        return  db.insert(ProductTable.tableName, null, cv);
    }

    //обфускация продукта
    private void encode(Product product) {
        float protein = product.getProtein();
        float fat = product.getFat();
        float uglevod = product.getUglevod();
        float calorie = product.getCalorie();

        protein *= proteinObfuscateValue;
        fat *= fatObfuscateValue;
        uglevod *= uglevodObfuscateValue;
        calorie *= calorieObfuscateValue;

        product.setProtein(protein);
        product.setFat(fat);
        product.setUglevod(uglevod);
        product.setCalorie(calorie);
    }

    //деобфускация продукта
    private void decode(Product product) {
        float protein = product.getProtein();
        float fat = product.getFat();
        float uglevod = product.getUglevod();
        float calorie = product.getCalorie();

        protein /= proteinObfuscateValue;
        fat /= fatObfuscateValue;
        uglevod /= uglevodObfuscateValue;
        calorie /= calorieObfuscateValue;

        product.setProtein(protein);
        product.setFat(fat);
        product.setUglevod(uglevod);
        product.setCalorie(calorie);
    }

    //создание таблицы с продуктами
    public void createTable(String tableName) {
        // Dropping an existing table first means any rows it held are lost each time this runs.
        if (isHaveTable(tableName)) //проверяем, нет ли уже созданной таблицы и если есть , то удаляем
            deleteTable(tableName);

        String sqlCreate =  " CREATE TABLE [" + tableName + "] (   [_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "  [Name] TEXT, \n" +
                "  [Protein] FLOAT, \n" +
                "  [Fat] FLOAT, \n" +
                "  [Uglevod] FLOAT, \n" +
                "  [Calorie] FLOAT, \n" +
                "  [NameSearch] TEXT, \n" +
                "  [Barcode] TEXT(50), " +
                " [ServingSize] INTEGER, " +
                "  [ItemId] INTEGER, \n" +
                "  [Locale] TEXT(10) \n" +
                ");";

        SQLiteDatabase db = getDatabase();
        db.execSQL(sqlCreate);
    }

    public ArrayList<Product> getProduct(String nameSearch){
        ArrayList<Product> productsList = new ArrayList<>();
        Product product;

        // The argument is wrapped in % on both sides for a substring match and is not normalised
        // here, so callers must pass it lowercased and stripped the way NameSearch was stored; a %
        // or _ inside it acts as a LIKE wildcard. Rows of every locale come back, in no set order.
        Cursor mCursor = getDatabase().query(ProductTable.tableName, Column.all(), Column.nameSearch + " LIKE ?", new String[]{"%" + nameSearch + "%"}, null, null, null);

        // An empty result makes moveToFirst return false, so no matches gives an empty list rather
        // than an error.
        if (mCursor.moveToFirst()) {
            int count = mCursor.getCount();
            for (int i = 0; i < count; i++){
                product = new Product();
                parseProduct(mCursor, product);

                //деобфусцируем данные продукта
                decode(product);

                productsList.add(product);
                mCursor.moveToNext();
            }
        }

        mCursor.close();
        return productsList;
    }

    /**
     * Columns are read by name, so the cursor must project every name in Column.all(); a missing
     * column makes getColumnIndex return -1 and the getter fail. The stored ItemId, not the row's
     * _id, becomes the product id, and the locale picks the source file name, e.g. en gives
     * Info_en.db.
     */
    public void parseProduct(Cursor cursor, Product product) {
        int id = cursor.getInt(cursor.getColumnIndex(Column.id));
        String name = cursor.getString(cursor.getColumnIndex(Column.name));
        float protein = cursor.getFloat(cursor.getColumnIndex(Column.protein));
        float fat = cursor.getFloat(cursor.getColumnIndex(Column.fat));
        float uglevod = cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
        float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
        String nameSearch = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
        String barcode = cursor.getString(cursor.getColumnIndex(Column.barcode));
        int servingSize = cursor.getInt(cursor.getColumnIndex(Column.servingSize));

        int itemId = cursor.getInt(cursor.getColumnIndex(Column.itemId));
        String locale = cursor.getString(cursor.getColumnIndex(Column.locale));

        String databaseName = InfoDatabase.fileInfoName +
                "_" + locale +
                InfoDatabase.fileInfoExtension;

        product.setId(itemId);
        product.setName(name);
        product.setProtein(protein);
        product.setFat(fat);
        product.setUglevod(uglevod);
        product.setCalorie(calorie);
        product.setLowerCaseName(nameSearch);
        product.setBarcode(barcode);
        product.setLocale(locale);

        product.setDatabaseName(databaseName);
    }

    /**
     * These names must match the bracketed column names in createTable's SQL, or inserts and reads
     * break.
     */
    private static class Column {

        public static final String id = "_id";
        public static final String name = "Name";
        public static final String protein = "Protein";
        public static final String fat = "Fat";
        public static final String uglevod = "Uglevod";
        public static final String calorie = "Calorie";
        public static final String nameSearch = "NameSearch";
        public static final String barcode = "Barcode";
        public static final String servingSize = "ServingSize";

        public static final String itemId = "ItemId";
        public static final String locale = "Locale";

        public static String[] all() {
            return new String[]{ id, name, protein, fat, uglevod, calorie, nameSearch, barcode, servingSize, itemId, locale};
        }

    }

}
