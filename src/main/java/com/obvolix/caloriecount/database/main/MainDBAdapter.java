/*
 * Wraps one prepackaged SQLite database of foods and sports that ships in the app's assets under
 * the same file name given to the constructor. Open compares the version stored in the on-device
 * file with VERSION and, when the file is missing or the versions differ, copies the asset over it
 * before the helper opens it; openNotCopy opens through the helper with no check or copy. The
 * query methods turn rows of the Food, Sport and SportPower tables into Product, SportStopwatch
 * and SportPower objects, each stamped with this adapter's database name, and insertProduct adds a
 * Food row. Open or openNotCopy must run before any query or Close, because only they set the
 * database field.
 */
package com.obvolix.caloriecount.database.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportPower;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MainDBAdapter {

    public static final String mainAppend = "Main_";
    public static final String newMainAppend = "NewMain";
    public static final String mainDatabaseName = "Main.db";
    public static final String mainPlDatabaseName = "Main_pl.db";
    public static final String mainEnDatabaseName = "Main_en.db";
    public static final String mainUkDatabaseName = "Main_uk.db";

    public static final String dbAppend = ".db";
    /**
     * Version the bundled asset is expected to carry. Open recopies the asset whenever the
     * on-device file reports any other version, so raising this replaces every installed file on
     * the next Open, including rows added by insertProduct.
     */
    private static final int VERSION = 20;
    private static final String FoodTable = "Food";
    private static final String SportTable = "Sport";
    private static final String SportPowerTable = "SportPower";
    private static final String PortionTable = "Portion";

    /**
     * Projections for the queries. parseProduct and the sport loops look columns up by name, so
     * every column read there must stay listed here.
     */
    private static final String[] FoodTableColumns = {"_id", "Name", "Protein", "Fat", "Uglevod", "Calorie", "NameSearch"};
    private static final String[] SportTableColumns = {"_id", "Name", "Calorie", "NameSearch"};
    private static final String[] SportPowerTableColumns = {"_id", "Name", "NameSearch", "Efficiency", "Length", "Weight"};
    private static final String[] PortionTableColumns = {"_id", "Name", "Weight", "ProductId"};

    private Context context;
    private MainDBHelper DBHelper;
    /**
     * Null until Open or openNotCopy runs. Close and every query dereference it, so calling them
     * first throws a NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * Scratch values overwritten for every row that parseProduct or the sport loops read. After a
     * call they hold only the last row seen, and they are shared by all of this adapter's methods.
     */
    private int id = 0;
    private String name = "";
    private float protein = 0.0f;
    private float fat = 0.0f;
    private float uglevod = 0.0f;
    private float calorie = 0.0f;

    /**
     * Used both as the file name under the app's databases folder and as the asset name to copy
     * from, and stamped on every object built from a row.
     */
    private String databaseName = "";

    /**
     * Only builds the helper. No file is checked, copied or opened until Open or openNotCopy is
     * called.
     */
    public MainDBAdapter(Context con, String databaseName) {
        context = con;
        DBHelper = new MainDBHelper(context, databaseName, null, VERSION);
        this.databaseName = databaseName;
    }

    /**
     * Keeps the context so copyDataBase can reach the assets and the database path.
     */
    public static class MainDBHelper extends SQLiteOpenHelper {

        private Context context;

        public MainDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * SQLiteOpenHelper calls this only for a file whose stored version is 0, such as an empty
         * file that openNotCopy creates. Only the Food table is made here, so the sport queries
         * cannot run against such a file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE \"" + FoodTable + "\" (\n" +
                            "  [_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                            "  [Name] TEXT, \n" +
                            "  [Protein] DOUBLE, \n" +
                            "  [Fat] DOUBLE, \n" +
                            "  [Uglevod] DOUBLE, \n" +
                            "  [Calorie] DOUBLE, \n" +
                            "  [NameSearch] TEXT);");
        }


        /**
         * Overwrites the database file with the asset of the same name, creating parent folders
         * first. On an IOException the file is deleted and Open stops with an SQLException.
         */
        public void copyDataBase(String databaseName) {
            try {

                // The asset must have exactly the target file's name. If it is absent, open throws
                // an IOException, which the catch below handles.
                InputStream localDatabase = context.getAssets().open(databaseName);
                File pathFileName = context.getDatabasePath(databaseName);
                // On a fresh install the databases folder may not exist yet, and FileOutputStream
                // cannot create a file without its parent.
                pathFileName.getParentFile().mkdirs();

                // false truncates instead of appending, so a longer old file leaves no stale bytes
                // after the copied data.
                OutputStream toDatabase = new FileOutputStream(pathFileName, false);

                byte[] buff = new byte[1024];
                int length;
                // Copies in chunks of up to 1024 bytes until read returns -1. For example, a
                // 2500-byte asset is written as 1024, 1024 and 452 bytes.
                while ((length = localDatabase.read(buff)) > 0) {
                    toDatabase.write(buff, 0, length);
                }
                toDatabase.flush();
                toDatabase.close();
                localDatabase.close();


            } catch (IOException e) {
                e.printStackTrace();
                // Removing the partial file makes pathFileName.exists() false on the next Open, so
                // the copy is tried again instead of opening a truncated file.
                context.getDatabasePath(databaseName).delete();
                throw new SQLException(e.toString());
            }
        }

        /**
         * Version changes are handled by Open's recopy instead. If openNotCopy opens a file with
         * another version, SQLiteOpenHelper runs this empty method and then writes VERSION into
         * the file, so a later Open treats that file as current and does not copy.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        // Returns the stored schema version of the database file, or 0 if it cannot be opened
        public int checkDatabase(File pathFileName) {
            SQLiteDatabase checkDB = null;
            int oldVersion = 0;
            try {
                // A file that is not a readable SQLite database throws here. It is then reported
                // as version 0, which never equals VERSION, so Open overwrites it.
                checkDB = SQLiteDatabase.openDatabase(pathFileName.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException ignored) {
            }

            if (checkDB != null) {
                oldVersion = checkDB.getVersion();
                checkDB.close();
            }

            return oldVersion;
        }

    }


    // Copies the bundled database from assets when it is missing or its version differs
    public void Open() throws SQLException {

        File pathFileName = context.getDatabasePath(databaseName);
        int oldVersion = 0;
        if (pathFileName.exists()) {
            oldVersion = DBHelper.checkDatabase(pathFileName);
        }

        // With VERSION 20: a missing file is copied, a file reporting 19 (19 != 20) is copied, and
        // a file reporting 20 is opened as it is.
        if (!pathFileName.exists() || oldVersion != VERSION) {
            DBHelper.copyDataBase(databaseName);
        }

        // The copy runs before the helper first opens the file, so SQLiteOpenHelper sees the
        // asset's stored version; when it equals VERSION, neither onCreate nor onUpgrade runs.
        database = DBHelper.getReadableDatabase();
    }

    /**
     * The isOpen check lets Close be called twice without error, but it still needs an earlier
     * Open.
     */
    public void Close() {
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * Returns a live cursor holding only the _id column, in table order. The caller owns it and
     * must close it.
     */
    public Cursor GetAllFood() {
        String table = FoodTable;
        String[] columns = {"_id"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * moveToFirst fails on an empty table, so the loop is skipped and an empty list comes back.
     * Otherwise the loop runs getCount times, moving one row each pass. No ordering is requested.
     */
    public ArrayList<Product> getAllFood() {
        ArrayList<Product> fullArrayList = new ArrayList<>();

        Cursor cursor = database.query(FoodTable, FoodTableColumns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Product product = new Product();
                parseProduct(cursor, product);
                fullArrayList.add(product);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return fullArrayList;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public ArrayList<Product> getProduct(String search) {
        ArrayList<Product> fullArrayList = new ArrayList<>();
        String selection = "NameSearch LIKE ?";
        // The search text is bound as an argument and wrapped in %, so it matches anywhere in
        // NameSearch. For example, "app" becomes "%app%". An empty search matches every non-null
        // NameSearch, a null one becomes the literal "%null%", and any % or _ typed by the user
        // act as wildcards.
        String[] selectionArgs = {"%" + search + "%"};

        Cursor cursor = database.query(FoodTable, FoodTableColumns, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Product product = new Product();
                parseProduct(cursor, product);
                fullArrayList.add(product);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return fullArrayList;
    }

    /**
     * The result holds all matching SportPower rows first, then all matching Sport rows, each
     * group ordered by NameSearch, so the list as a whole is not sorted.
     */
    public ArrayList<Sport> GetSport(String search) {
        ArrayList<Sport> fullArrayList = new ArrayList<>();
        String selection = "NameSearch LIKE ?";
        String[] selectionArgs = {"%" + search + "%"};

        // The same search filter applies to the SportPower table here and the Sport table below.
        Cursor cursor = database.query(SportPowerTable, SportPowerTableColumns, selection, selectionArgs, null, null, "NameSearch");

        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                name = cursor.getString(cursor.getColumnIndex("Name"));

                int efficiency = cursor.getInt(cursor.getColumnIndex("Efficiency"));
                int length = cursor.getInt(cursor.getColumnIndex("Length"));
                int weight = cursor.getInt(cursor.getColumnIndex("Weight"));

                SportPower item = new SportPower();
                item.setId(id);
                item.setName(name);
                item.setEfficiency(efficiency);
                item.setLength(length);
                // The Weight column is passed in through setUserPercent.
                item.setUserPercent(weight);

                item.setDatabaseName(databaseName);

                fullArrayList.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        Cursor cursor2 = database.query(SportTable, SportTableColumns, selection, selectionArgs, null, null, "NameSearch");

        // Checking getCount before moveToFirst has the same effect as the moveToFirst test used
        // for the first table: an empty result adds nothing.
        if (cursor2.getCount() > 0) {
            cursor2.moveToFirst();

            for (int i = 0; i < cursor2.getCount(); i++) {
                id = cursor2.getInt(cursor2.getColumnIndex("_id"));
                name = cursor2.getString(cursor2.getColumnIndex("Name"));
                calorie = cursor2.getFloat(cursor2.getColumnIndex("Calorie"));

                SportStopwatch item = new SportStopwatch();
                item.setId(id);
                item.setName(name);
                item.setCalorie(calorie);

                item.setDatabaseName(databaseName);

                fullArrayList.add(item);

                cursor2.moveToNext();
            }
        }
        cursor2.close();

        return fullArrayList;
    }

    /**
     * Same result shape as GetSport with no filter: every SportPower row by NameSearch, then every
     * Sport row by NameSearch.
     */
    public ArrayList<Sport> GetAllSport() {
        ArrayList<Sport> fullArrayList = new ArrayList<>();
        Cursor cursor = database.query(SportPowerTable, SportPowerTableColumns, null, null, null, null, "NameSearch");

        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                name = cursor.getString(cursor.getColumnIndex("Name"));

                int efficiency = cursor.getInt(cursor.getColumnIndex("Efficiency"));
                int length = cursor.getInt(cursor.getColumnIndex("Length"));
                int weight = cursor.getInt(cursor.getColumnIndex("Weight"));

                SportPower item = new SportPower();
                item.setId(id);
                item.setName(name);
                item.setEfficiency(efficiency);
                item.setLength(length);
                item.setUserPercent(weight);
                item.setDatabaseName(databaseName);
                fullArrayList.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        Cursor cursor2 = database.query(SportTable, SportTableColumns, null, null, null, null, "NameSearch");
        if (cursor2.getCount() > 0) {
            cursor2.moveToFirst();

            for (int i = 0; i < cursor2.getCount(); i++) {
                id = cursor2.getInt(cursor2.getColumnIndex("_id"));
                name = cursor2.getString(cursor2.getColumnIndex("Name"));
                calorie = cursor2.getFloat(cursor2.getColumnIndex("Calorie"));

                SportStopwatch item = new SportStopwatch();

                item.setId(id);
                item.setName(name);
                item.setCalorie(calorie);

                item.setDatabaseName(databaseName);

                fullArrayList.add(item);

                cursor2.moveToNext();
            }
        }
        cursor2.close();

        return fullArrayList;
    }

    /**
     * Reads only the Sport table, ordered by NameSearch, and returns an empty list when it has no
     * rows.
     */
    public ArrayList<SportStopwatch> getAllSportStopwatch() {
        ArrayList<SportStopwatch> fullArrayList = new ArrayList<>();

        Cursor cursor = database.query(SportTable, SportTableColumns, null, null, null, null, "NameSearch");
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                name = cursor.getString(cursor.getColumnIndex("Name"));
                calorie = cursor.getFloat(cursor.getColumnIndex("Calorie"));

                SportStopwatch item = new SportStopwatch();
                item.setId(id);
                item.setName(name);
                item.setCalorie(calorie);
                item.setDatabaseName(databaseName);
                fullArrayList.add(item);

                cursor.moveToNext();
            }
        }
        cursor.close();

        return fullArrayList;
    }

    /**
     * Reads only the SportPower table, ordered by NameSearch, and returns an empty list when it
     * has no rows.
     */
    public ArrayList<SportPower> getAllSportPower() {
        ArrayList<SportPower> fullArrayList = new ArrayList<>();

        Cursor cursor = database.query(SportPowerTable, SportPowerTableColumns, null, null, null, null, "NameSearch");

        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                name = cursor.getString(cursor.getColumnIndex("Name"));

                int efficiency = cursor.getInt(cursor.getColumnIndex("Efficiency"));
                int length = cursor.getInt(cursor.getColumnIndex("Length"));
                int weight = cursor.getInt(cursor.getColumnIndex("Weight"));

                SportPower item = new SportPower();
                item.setId(id);
                item.setName(name);
                item.setEfficiency(efficiency);
                item.setLength(length);
                item.setUserPercent(weight);
                item.setDatabaseName(databaseName);

                fullArrayList.add(item);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return fullArrayList;
    }

    /**
     * Reads the row the cursor is already on and never moves it; callers advance it. The cursor
     * must include every column named here, because getColumnIndex returns -1 for a missing one
     * and the get call then fails.
     */
    public void parseProduct(Cursor cursor, Product product) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("Name"));

        protein = cursor.getFloat(cursor.getColumnIndex("Protein"));
        fat = cursor.getFloat(cursor.getColumnIndex("Fat"));
        uglevod = cursor.getFloat(cursor.getColumnIndex("Uglevod"));
        calorie = cursor.getFloat(cursor.getColumnIndex("Calorie"));

        product.setId(id);
        product.setName(name);

        product.setProtein(protein);
        product.setFat(fat);
        product.setUglevod(uglevod);
        product.setCalorie(calorie);
        product.setDatabaseName(databaseName);
    }

    /**
     * Skips the version check and the asset copy. If the file does not exist, SQLiteOpenHelper
     * creates an empty one and onCreate makes only the Food table.
     */
    public void openNotCopy() throws SQLException {
        database = DBHelper.getWritableDatabase();
    }

    public long insertProduct(Product product){
        // The numbers are written as text with six decimals and a dot separator, whatever the
        // device locale. For example, 12.5f becomes "12.500000". The DOUBLE columns have REAL
        // affinity, so SQLite stores that text as a number.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("0.000000", otherSymbols);

        ContentValues cv = new ContentValues();
        cv.put("Name", product.getName());

        cv.put("Protein", decimalFormat.format(product.getProtein()));
        cv.put("Fat", decimalFormat.format(product.getFat()));
        cv.put("Uglevod", decimalFormat.format(product.getUglevod()));
        cv.put("Calorie", decimalFormat.format(product.getCalorie()));

        // NameSearch is the column that getProduct matches against, so it is filled from the
        // lower-case name here instead of the name as given.
        cv.put("NameSearch", Localizer.replaceDiacritics(product.getLowerCaseName()));

        // Returns the new row's _id, or -1 if SQLiteDatabase.insert fails.
        return database.insert(FoodTable, null, cv);
    }

}
