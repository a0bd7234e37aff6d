/*
 * Manages one SQLite file of the user's data and its upgrades. When the named file is missing,
 * open copies the bundled asset into place. It then calls getWritableDatabase, which runs
 * MainDBHelper.onUpgrade to walk the schema one version at a time up to VERSION, and init wraps
 * each table around that one shared handle. The table getters return null until open has run, and
 * they keep the old handle after close. exportDatabase first writes profile values from shared
 * preferences into the Preferences table through saveProfile, then copies the User.db file byte by
 * byte to a folder on external storage.
 */
package com.obvolix.caloriecount.database.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.table.ChangesTable;
import com.obvolix.caloriecount.database.user.table.CloudProductTable;
import com.obvolix.caloriecount.database.user.table.CopyPasteTable;
import com.obvolix.caloriecount.database.user.table.DeletedProductTable;
import com.obvolix.caloriecount.database.user.table.DiaryTable;
import com.obvolix.caloriecount.database.user.table.EatingTable;
import com.obvolix.caloriecount.database.user.table.EditedProductTable;
import com.obvolix.caloriecount.database.user.table.FavoriteProductTable;
import com.obvolix.caloriecount.database.user.table.FavoriteSportTable;
import com.obvolix.caloriecount.database.user.table.LastProductTable;
import com.obvolix.caloriecount.database.user.table.LastSportTable;
import com.obvolix.caloriecount.database.user.table.MeasurementTable;
import com.obvolix.caloriecount.database.user.table.NotificationTable;
import com.obvolix.caloriecount.database.user.table.PortionTable;
import com.obvolix.caloriecount.database.user.table.PreferencesTable;
import com.obvolix.caloriecount.database.user.table.ProductTable;
import com.obvolix.caloriecount.database.user.table.RatingTable;
import com.obvolix.caloriecount.database.user.table.RecipeTable;
import com.obvolix.caloriecount.database.user.table.RecipeTempTable;
import com.obvolix.caloriecount.database.user.table.SportTable;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Measurement;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Several adapters can exist at once, one per file name such as the constants below. Every adapter
 * starts from the same bundled asset and upgrades it with the same steps.
 */
public class UserDBAdapter {
    /**
     * The asset name read by copyDataBase and the file that exportDatabase copies, whatever name
     * this adapter was built with.
     */
    public static final String DATABASE_NAME = "User.db";
    public static final String CLOUD_DATABASE_NAME = "UserCloud.db";
    public static final String SANDBOX_DATABASE_NAME = "SandboxCloud.db";
    public static final String NO_BARCODE_SANDBOX_DATABASE_NAME = "NoBarcodeSandboxCloud.db";
    public static final String IMPORT_DATABASE_NAME = "Import.db";
    /**
     * The schema version passed to the helper. The step for version N in onUpgrade brings a file
     * from N to N+1, so the step for 26 produces 27. Raising this number needs a new step for the
     * old value.
     */
    private static final int VERSION = 27;

    /**
     * Written as the SportType column default in the version 5 step, so sport rows inserted
     * without a type get 0.
     */
    public static final int TYPE_SPORT_STOPWATCH = 0;
    public static final int TYPE_SPORT_POWER = 1;

    private Context context;
    /**
     * Built in the constructor, but it touches no file until open calls copyDataBase or
     * getWritableDatabase.
     */
    private MainDBHelper DBHelper;
    /**
     * Null until open runs. Every table wrapper made in init holds this same handle, so closing it
     * closes them all.
     */
    private SQLiteDatabase database;
    /**
     * Formats with six fixed decimals and a '.' separator whatever the device locale, so 1.5
     * becomes "1.500000" and 0.1234567 becomes "0.123457".
     */
    private DecimalFormat dec6;

    private DiaryTable diaryTable;
    private ProductTable productTable;
    private SportTable sportTable;
    private RecipeTable recipeTable;
    private MeasurementTable measurementTable;
    private EatingTable eatingTable;
    private PortionTable portionTable;
    private ChangesTable changesTable;
    private RatingTable ratingTable;
    private NotificationTable notificationTable;
    private CopyPasteTable copyPasteTable;
    private LastProductTable lastProductTable;
    private FavoriteProductTable favoriteProductTable;
    private DeletedProductTable deletedProductTable;
    private EditedProductTable editedProductTable;
    private LastSportTable lastSportTable;
    private FavoriteSportTable favoriteSportTable;
    private CloudProductTable cloudProductTable;
    private RecipeTempTable recipeTempTable;

    /**
     * Meal names loaded from the Eatings string array, in resource order.
     */
    private String[] eatings;
    /**
     * Each entry is a meal name, then "#%#", then its index. For an array ["A", "B"] this holds
     * "A#%#0" and "B#%#1".
     */
    private String[] eatingsID;

    /**
     * The file under the app's database folder that this adapter opens. The helper gets the same
     * name, so the existence check in open and the copy target match.
     */
    private String databaseName;

    public static final String LanguageTable = "Language";
    /**
     * Index 1 names the Locale column, and getLocale and setLocale both use it. The _id entry is
     * only selected.
     */
    private static final String[] LanguageTableColumns = {"_id","Locale"};

    /**
     * Reads no database here, only resources. The caller must still call open before using any
     * table or getter.
     */
    public UserDBAdapter (Context ctx, String dbName) {
        context = ctx;
        databaseName = dbName;
        DBHelper = new MainDBHelper(context, databaseName, null, VERSION);

        DecimalFormatSymbols custom = new DecimalFormatSymbols();
        custom.setDecimalSeparator('.');
        // The custom symbols only change the decimal separator. The other symbols come from the
        // default locale.
        dec6 = new DecimalFormat("0.000000", custom);

        eatings = context.getResources().getStringArray(R.array.Eatings);
        ArrayList<String> eat = new ArrayList<>();
        // Uses the position in the array as the numeric suffix, so reordering the Eatings resource
        // changes which number each name carries.
        for (int i = 0; i < eatings.length; i++){
            eat.add(eatings[i] + "#%#" + Integer.toString(i));
        }
        eatingsID = eat.toArray(new String[eat.size()]);
    }

    /**
     * Rewrites the whole file to reclaim free pages. SQLite refuses VACUUM inside an open
     * transaction, so this must run outside beginTransaction and endTransaction.
     */
    public void vacuum(){
        database.execSQL("VACUUM;");
    }

    /**
     * The existence check comes first so that a missing file is filled from the asset before the
     * helper opens it. If the helper created the file itself, it would start empty apart from the
     * steps in onUpgrade.
     */
    public void open() throws SQLException {
        File dbFile = context.getDatabasePath(databaseName);
        boolean dbExists = dbFile.exists();
        if (!dbExists) {
            // On a read or write failure this deletes the partial file and throws SQLException, so
            // open stops before getWritableDatabase runs.
            DBHelper.copyDataBase();
        }
        // Runs onUpgrade here when the file's stored version is below VERSION. Any throw from a
        // migration step surfaces from this call.
        database = DBHelper.getWritableDatabase();
        // Must come after the handle is set, because every wrapper captures the handle as it is
        // now. A later open builds fresh wrappers around the new handle.
        init();
    }

    /**
     * Does not reset the wrappers. Wrappers fetched before this call still point at the closed
     * handle until open runs again.
     */
    public void close() {
        database.close();
    }

    private void init(){
        // DiaryTable and CopyPasteTable also receive the context, while the other wrappers get
        // only the shared handle.
        diaryTable = new DiaryTable(database, context);
        productTable = new ProductTable(database);
        lastProductTable = new LastProductTable(database);
        favoriteProductTable = new FavoriteProductTable(database);
        deletedProductTable = new DeletedProductTable(database);
        editedProductTable = new EditedProductTable(database);
        sportTable = new SportTable(database);
        lastSportTable = new LastSportTable(database);
        favoriteSportTable = new FavoriteSportTable(database);
        recipeTable = new RecipeTable(database);
        measurementTable = new MeasurementTable(database);
        eatingTable = new EatingTable(database);
        portionTable = new PortionTable(database);
        changesTable = new ChangesTable(database);
        ratingTable = new RatingTable(database);
        notificationTable = new NotificationTable(database);
        copyPasteTable = new CopyPasteTable(database, context);
        cloudProductTable = new CloudProductTable(database);
        recipeTempTable = new RecipeTempTable(database);
    }

    public DiaryTable getDiaryTable(){
        return diaryTable;
    }
    public ProductTable getProductTable(){
        return productTable;
    }
    public SportTable getSportTable(){
        return sportTable;
    }
    public RecipeTable getRecipeTable(){
        return recipeTable;
    }
    public MeasurementTable getMeasurementTable(){
        return measurementTable;
    }
    public EatingTable getEatingTable(){
        return eatingTable;
    }
    public PortionTable getPortionTable(){
        return portionTable;
    }
    public ChangesTable getChangesTable(){
        return changesTable;
    }
    public RatingTable getRatingTable(){
        return ratingTable;
    }
    public NotificationTable getNotificationTable(){
        return notificationTable;
    }
    public CopyPasteTable getCopyPasteTable(){
        return copyPasteTable;
    }
    public LastProductTable getLastProductTable(){
        return lastProductTable;
    }
    public FavoriteProductTable getFavoriteProductTable(){
        return favoriteProductTable;
    }
    public DeletedProductTable getDeletedProductTable(){
        return deletedProductTable;
    }
    public EditedProductTable getEditedProductTable(){
        return editedProductTable;
    }
    public LastSportTable getLastSportTable(){
        return lastSportTable;
    }
    public FavoriteSportTable getFavoriteSportTable(){
        return favoriteSportTable;
    }
    public CloudProductTable getCloudProductTable(){return cloudProductTable;}
    public RecipeTempTable getRecipeTempTable(){return recipeTempTable;}

    /**
     * Throws NullPointerException if open has never been called, since database is still null.
     */
    public boolean isOpen(){
        return database.isOpen();
    }

    public void beginTransaction(){
        database.beginTransaction();
    }

    /**
     * Always marks the transaction successful before ending it. Everything done since
     * beginTransaction is committed, and this adapter offers no way to roll back.
     */
    public void endTransaction(){
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public SQLiteDatabase  getDatabase(){
        return database;
    }

    /**
     * Returns the text for the caller to show: the bad-export string by default, the good-export
     * string plus the folder on success, or a fixed literal when the folder can't be written. Only
     * that last case shows a toast here.
     */
    public String exportDatabase() {
        // Compacts the open file before it is copied, so the exported copy carries no free pages.
        vacuum();
        String toastStr = context.getResources().getString(R.string.ToastExportedBad);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes the profile values into this adapter's own Preferences table. The file read just
        // below is always DATABASE_NAME, so those values reach the export only when this adapter
        // is open on that file.
        saveProfile(context);
        try {
            File sd;

            // Opening the stream here means a missing User.db throws FileNotFoundException, which
            // is an IOException, and the method returns the bad-export string.
            File currentDB = context.getDatabasePath(DATABASE_NAME);
            InputStream in = new FileInputStream(currentDB);

            // An empty saved path selects the public Downloads folder. A saved path that doesn't
            // exist is created, and if creation fails, Downloads is used instead.
            String path = pref.getString("import.path", "");
            sd = new File(path);
            // new File("") has an empty path, so this branch runs when the preference is unset or
            // set to "".
            if (sd.getPath().equals("")) {
                sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!sd.exists()) {
                    sd.mkdirs();
                    long free = sd.getFreeSpace();
                }
            } else {
                if (!sd.exists()) {
                    // mkdirs returns false when the folder can't be created, and then the fallback
                    // to Downloads is tried.
                    if (!sd.mkdirs()){
                        sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!sd.exists()) {
                            sd.mkdirs();
                        }
                    }
                }
            }
            // A fixed file name, so each export replaces the previous one in the chosen folder
            // rather than adding a new file.
            String backupDBPath = "CalorieCountUser.db";
            File backupDB = new File(sd, backupDBPath);
            // Checked after the folder choice, so a fallback folder that also can't be written
            // ends in the literal message branch.
            if (sd.canWrite()) {
                // Append is false, so any older export at this path is truncated before the copy.
                OutputStream out = new FileOutputStream(backupDB, false);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of file. A zero-length
                // read would also stop the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                out = null;
                // A space separates the resource text from the folder path appended on the next
                // line.
                toastStr = context.getResources().getString(R.string.ToastExportedGood)+" ";
                toastStr += sd.getPath();
            }else{
                // Shown at once as a toast and also returned, so a caller that shows the returned
                // text displays it a second time.
                toastStr = "Нет доступа к папке экспорта.";
                Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
            }
            // Closing the input is reached on both write branches. An IOException thrown earlier
            // skips it.
            in.close();
            in = null;

        } catch (IOException e) {
            // Failures are only logged. toastStr then keeps whatever value it last held.
            e.printStackTrace();
        }
        return toastStr;
    }

    /**
     * Copies ten profile keys from the default shared preferences into the Preferences table. Its
     * defaults for caloryNeed, the three percents, delta, birthdate, heightInt, weightFloat and
     * eatingsList match those in the version 17 migration step.
     */
    public void saveProfile(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A new wrapper around the current handle rather than a field, so the database must
        // already be open.
        PreferencesTable pt = new PreferencesTable(database);
        pt.putInt("gender.id", pref.getInt("gender.id",0));
        pt.putInt("caloryNeed", pref.getInt("caloryNeed", 1400));
        pt.putFloat("protein.percent", pref.getFloat("protein.percent",20.f));
        pt.putFloat("fat.percent", pref.getFloat("fat.percent",30.f));
        pt.putFloat("uglevod.percent", pref.getFloat("uglevod.percent",50.f));
        pt.putInt("delta", pref.getInt("delta", 0));
        // Dates here are stored as text in the same dd.MM.yyyy shape as the version 17 default.
        pt.putString("birthdate", pref.getString("birthdate","01.01.2000"));
        pt.putInt("heightInt", pref.getInt("heightInt",170));
        pt.putFloat("weightFloat", pref.getFloat("weightFloat",67.8f));
        pt.putString("eatingsList", pref.getString("eatingsList",""));
    }

    /**
     * Only the first row the query returns is read. No rows and an empty stored value both give
     * "ru".
     */
    public String getLocale(){
        String out = "ru";

        // No selection and no ordering, so which row counts as first is up to SQLite when the
        // table holds more than one.
        Cursor cursor = database.query(LanguageTable, LanguageTableColumns, null, null, null, null, null);
        if (cursor.moveToFirst()){
            out = cursor.getString(cursor.getColumnIndex(LanguageTableColumns[1]));
        }
        cursor.close();

        if (out.isEmpty()){
            out = "ru";
        }
        return out;
    }

    /**
     * With a null where clause the update writes every row. Only when no row exists at all is a
     * new row inserted, so repeated calls keep the row count at one from an empty start.
     */
    public void setLocale(String locale){
        ContentValues values = new ContentValues();
        values.put(LanguageTableColumns[1], locale);
        // update returns the number of rows changed. On an empty table that is 0, and the insert
        // below adds the first row.
        int result = database.update(LanguageTable, values, null, null);
        if (result == 0) {
            database.insert(LanguageTable, null, values);
        }
    }

    /**
     * Looks the name up in sqlite_master, which lists tables, indexes, views and triggers. An
     * index or view with this exact name also returns true.
     */
    public boolean isHaveTable(String tableName){
        boolean out = false;

        String[] tableColumns = {"name"};
        String whereClause;
        String[] whereArgs;

        whereClause = "name = ?";
        // Bound as an argument, so the name is compared as a literal and not read as SQL. The
        // comparison is case-sensitive.
        whereArgs = new String[] {tableName};

        Cursor cursor = database.query("sqlite_master", tableColumns, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()){
            out = true;
        }
        cursor.close();

        return out;
    }

    /**
     * Static, so it keeps only its own context. It builds table wrappers around the db passed to
     * onUpgrade, not around the adapter's handle.
     */
    public static class MainDBHelper extends SQLiteOpenHelper {
        final String LOG_TAG = "myLogs";
        /**
         * Used for string arrays during migrations and for the asset in copyDataBase.
         */
        private Context context;

        public MainDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {}

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            int version = oldVersion;
            // Each pass runs at most one branch, then increments. Numbers with no branch, such as
            // 8, only advance the counter.
            while (version<newVersion){

                if (version == 1) {

                    db.execSQL("CREATE TABLE Sport " +
                            " ( " +
                            " _id " + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " Name " + " TEXT, " +
                            " Calorie " + " DOUBLE, " +
                            " NameSearch " + " TEXT " +
                            " );");

                }else if (version == 2){

                    db.execSQL("CREATE TABLE Eatings " +
                            " ( " +
                            " _id " + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " Name " + " TEXT, " +
                            " Number " + " INTEGER, " +
                            " Date " + " DATE " +
                            " );");

                }else if (version == 3){

                    db.execSQL("CREATE TABLE Measurement ( _id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT(50), Used BOOLEAN, Color TEXT(50), Value FLOAT);");
                    // The three arrays are read by the same index up to the names length, so the
                    // colors and values arrays need at least as many entries as names.
                    String[] measurementNames = context.getResources().getStringArray(R.array.MeasurementNames);
                    String[] measurementColors = context.getResources().getStringArray(R.array.MeasurementColors);
                    String[] measurementValues = context.getResources().getStringArray(R.array.MeasurementValues);
                    for (int i = 0; i < measurementNames.length; i++){
                        ContentValues values = new ContentValues();
                        values.put("Name", measurementNames[i]);
                        // Every seeded measurement starts unused. The value text goes into a FLOAT
                        // column, and SQLite's numeric affinity stores it as a number when it
                        // parses as one.
                        values.put("Used", false);
                        values.put("Color", measurementColors[i]);
                        values.put("Value", measurementValues[i]);
                        db.insert("Measurement", null, values);
                    }

                }else if (version == 4){

                    db.execSQL("CREATE TABLE LastProduct ( _id INTEGER PRIMARY KEY AUTOINCREMENT, Date DATE, Name TEXT(100), Protein FLOAT, Fat FLOAT, Uglevod FLOAT, Calorie FLOAT, ProductId INTEGER, DatabaseName TEXT(50));");
                    db.execSQL("CREATE TABLE FavoriteProduct ( _id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT(100), Protein FLOAT, Fat FLOAT, Uglevod FLOAT, Calorie FLOAT, ProductId INTEGER, DatabaseName TEXT(50));");

                }else if (version == 5){

                    // Efficiency defaults to 25, Length to 50 and Weight to 0, so inserts that
                    // leave them out still get these values.
                    db.execSQL("CREATE TABLE [LastSport] ( " +
                            " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " [Date] DATE, " +
                            " [Name] TEXT(100), " +
                            " [Calorie] FLOAT, " +
                            " [Efficiency] INTEGER DEFAULT 25, " +
                            " [Length] INTEGER DEFAULT 50, " +
                            " [Weight] INTEGER DEFAULT 0, " +
                            " [SportId] INTEGER, " +
                            " [SportType] INTEGER DEFAULT " + TYPE_SPORT_STOPWATCH + ", " +
                            " [DatabaseName] TEXT(50));");
                    db.execSQL("CREATE TABLE [FavoriteSport] ( " +
                            " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " [Name] TEXT(100), " +
                            " [Calorie] FLOAT, " +
                            " [Efficiency] INTEGER DEFAULT 25, " +
                            " [Length] INTEGER DEFAULT 50, " +
                            " [Weight] INTEGER DEFAULT 0, " +
                            " [SportId] INTEGER, " +
                            " [SportType] INTEGER DEFAULT " + TYPE_SPORT_STOPWATCH + ", " +
                            " [DatabaseName] TEXT(50));");

                }else if (version == 6){

                    String[] tableColumns = {"name"};
                    String whereClause = "name = ?";
                    String[] whereArgs = new String[] {"Language"};

                    // Creates Language only when sqlite_master has no object of that name, so a
                    // file that already has the table passes this step without an error.
                    Cursor cursor = db.query("sqlite_master", tableColumns, whereClause, whereArgs, null, null, null);
                    if (!cursor.moveToFirst()){
                        db.execSQL("CREATE TABLE [Language] (" +
                                " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                " [Locale] TEXT(20)" +
                                ");");
                    }

                }else if (version == 7){

                    db.execSQL("CREATE TABLE [DeletedProduct] ( " +
                            " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " [NameSearch] TEXT, " +
                            " [ProductId] INTEGER, " +
                            " [DatabaseName] TEXT(50));");
                    db.execSQL("CREATE TABLE [EditedProduct] ( " +
                            " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " [Name] TEXT, " +
                            " [Protein] FLOAT, " +
                            " [Fat] FLOAT, " +
                            " [Uglevod] FLOAT, " +
                            " [Calorie] FLOAT, " +
                            " [NameSearch] TEXT, " +
                            " [ProductId] INTEGER, " +
                            " [DatabaseName] TEXT(50));");

                }else if (version == 9){

                    String[] tableColumns = {"name"};
                    String whereClause = "name = ?";
                    String[] whereArgs = new String[] {"Portion"};

                    // Any existing Portion table is dropped first, so its rows are lost and the
                    // new column set replaces the old one.
                    Cursor cursor = db.query("sqlite_master", tableColumns, whereClause, whereArgs, null, null, null);
                    if (cursor.moveToFirst()){
                        db.execSQL("DROP TABLE Portion;");
                    }

                    db.execSQL(" CREATE TABLE [Portion] ( " +
                            " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " [Name] TEXT(100), " +
                            " [Weight] INTEGER, " +
                            " [ProductId] INTEGER, " +
                            " [DatabaseName] TEXT(50)" +
                            "); ");

                }else if (version == 10){

                    db.execSQL(" CREATE TABLE [Changes]( " +
                            " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " [Date] DATE, " +
                            " [OldestDate] DATE); ");

                }else if (version == 11){

                    // Removes diary rows where Uglevod, Weight and Calorie all equal 1. The text
                    // arguments are converted to numbers by the columns' numeric affinity, so
                    // stored 1 and 1.0 both match.
                    db.delete("Diary",
                            "Uglevod = ? AND Weight = ? AND Calorie = ?",
                            new String[] {"1","1","1"});

                }else if (version == 12){

                    db.execSQL(" CREATE TABLE [Rating]( " +
                            "    [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "    [Category] TEXT(20), " +
                            "    [Rating] INTEGER, " +
                            "    [ItemId] INTEGER, " +
                            "    [DatabaseName] TEXT(20)); ");

                }else if (version == 13){

                    db.execSQL(" CREATE TABLE [Notification]( " +
                            "   [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "    [Text] TEXT(100), " +
                            "    [StartTime] INTEGER, " +
                            "    [Enabled] BOOLEAN); ");

                }else if (version == 14){

                    db.execSQL(" CREATE TABLE [CopyPaste] ( " +
                            " [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " [groupId] INTEGER, " +
                            " [priemPishy] TEXT(100), " +
                            " [name] TEXT(100), " +
                            " [protein] FLOAT, " +
                            " [fat] FLOAT, " +
                            " [carboh] FLOAT, " +
                            " [weight] INTEGER, " +
                            " [calorie] FLOAT); ");

                }else if (version == 15){

                    // The loop body runs exactly once, since next is set false at its end.
                    boolean next = true;
                    while (next) {

                        // Assigned to a Context, and it supplies the localized category and
                        // replacement strings used below.
                        Context nc = Localizer.getResources(context);

                        //Загрузка массива Measuremennt
                        List<Measurement> measurements = new ArrayList<>();
                        String[] columns = {"_id","Name", "Used", "Color", "Value"};
                        Cursor cursor = db.query("Measurement", columns, null, null, null, null, null);
                        // Walks every Measurement row into memory first, so the Diary updates
                        // below compare against a fixed list of names.
                        if (cursor.moveToFirst()){
                            for (int i = 0; i < cursor.getCount(); i++) {
                                Measurement measurement = new Measurement();
                                int _id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                                String name = cursor.getString(cursor.getColumnIndex(columns[1]));
                                boolean used = (cursor.getInt(cursor.getColumnIndex(columns[2])) > 0);
                                String color = cursor.getString(cursor.getColumnIndex(columns[3]));
                                float value = cursor.getFloat(cursor.getColumnIndex(columns[4]));

                                measurement.setId(_id);
                                measurement.setName(name);
                                measurement.setUsed(used);
                                measurement.setColor(color);
                                measurement.setValue(value);
                                measurements.add(measurement);

                                cursor.moveToNext();
                            }
                        }
                        cursor.close();

                        //Загрузка активностей дневника
                        String spCategory = nc.getString(R.string.CategorySport);
                        List<Diary> diaries = new ArrayList<>();
                        String[] columnsDiary = {"_id", "Date", "Priem_pishy", "Food_name", "Protein","Fat","Uglevod","Weight","Calorie"};
                        String whereClause = "Priem_pishy = ?";
                        String[] whereArgs = new String[] {spCategory};
                        // Sorted by Date text, which affects only the order of updates, not which
                        // rows change.
                        cursor = db.query("Diary", columnsDiary, whereClause, whereArgs, null, null, "Date");
                        if (cursor.moveToFirst()) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                Diary diary = new Diary();

                                int _id = cursor.getInt(cursor.getColumnIndex(columnsDiary[0]));
                                String date = cursor.getString(cursor.getColumnIndex(columnsDiary[1]));
                                String eating = cursor.getString(cursor.getColumnIndex(columnsDiary[2]));
                                String name = cursor.getString(cursor.getColumnIndex(columnsDiary[3]));
                                float protein = cursor.getFloat(cursor.getColumnIndex(columnsDiary[4]));
                                float fat = cursor.getFloat(cursor.getColumnIndex(columnsDiary[5]));
                                float uglevod = cursor.getFloat(cursor.getColumnIndex(columnsDiary[6]));
                                int weight = cursor.getInt(cursor.getColumnIndex(columnsDiary[7]));
                                float calorie = cursor.getFloat(cursor.getColumnIndex(columnsDiary[8]));

                                diary.setId(_id);
                                diary.setDate(date);
                                diary.setEating(eating);
                                diary.setName(name);
                                diary.setProtein(protein);
                                diary.setFat(fat);
                                diary.setUglevod(uglevod);
                                diary.setWeight(weight);
                                diary.setCalorie(calorie);
                                diaries.add(diary);

                                cursor.moveToNext();
                            }
                        }
                        cursor.close();

                        //Замена старых названий активностей
                        String newName = nc.getString(R.string.sportNameChange);
                        // A diary row whose Food_name exactly matches any measurement name gets
                        // the replacement name. With measurements "X" and "Y", a row named "Y" is
                        // renamed, and break stops after the first match.
                        for (int i = 0; i < diaries.size(); i++) {
                            Diary diary = diaries.get(i);
                            for (int j = 0; j < measurements.size();j++){
                                Measurement measurement = measurements.get(j);
                                if (diary.getName().equals(measurement.getName())){
                                    diary.setName(newName);
                                    ContentValues values = new ContentValues();
                                    values.put("Food_name", diary.getName());
                                    // Updates by _id one row at a time, so rows with the same name
                                    // are each rewritten separately.
                                    db.update("Diary", values, "_id = ?",
                                            new String[] { Integer.toString(diary.getId())});
                                    break;
                                }
                            }
                        }
                        next = false;
                    }

                }else if (version == 16){

                    db.execSQL(" CREATE TABLE [Preferences] ( " +
                            "   [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "   [Name] TEXT(50), " +
                            "   [Type] TEXT(10), " +
                            "   [Value] TEXT); ");

                }else if (version == 17){

                    // Runs once. It depends on the Preferences table created by the version 16
                    // step earlier in the same walk or in an earlier upgrade.
                    boolean next = true;
                    while (next) {

                        PreferencesTable preferencesTable = new PreferencesTable(db);
                        DiaryTable diaryTable = new DiaryTable(db, context);

                        Diary diary;
                        String defaultStr;

                        String gender;
                        defaultStr = context.getResources().getStringArray(R.array.genders)[0];
                        // A returned diary with an id above 0 is treated as found. Otherwise the
                        // default is used, and the line is still deleted afterwards.
                        diary = diaryTable.getProfileCategory("pol");
                        if (diary.getId() > 0) {
                            // String values come from the row's name, int values from its weight
                            // and float values from its calorie field, as the blocks below repeat.
                            gender = diary.getName();
                        } else {
                            gender = defaultStr;
                        }
                        preferencesTable.putString("pol", gender);
                        // Each profile line is removed from Diary right after its value is written
                        // to Preferences, so the data is moved rather than copied.
                        diaryTable.deleteProfileLine("pol");

                        int caloryNeed;
                        diary = diaryTable.getProfileCategory("caloryNeed");
                        if (diary.getId() > 0) {
                            caloryNeed = diary.getWeight();
                        } else {
                            caloryNeed = 1400;
                        }
                        preferencesTable.putInt("caloryNeed", caloryNeed);
                        diaryTable.deleteProfileLine("caloryNeed");

                        float protein;
                        diary = diaryTable.getProfileCategory("protein.percent");
                        if (diary.getId() > 0) {
                            protein = diary.getCalorie();
                        } else {
                            protein = 20.f;
                        }
                        preferencesTable.putFloat("protein.percent", protein);
                        diaryTable.deleteProfileLine("protein.percent");

                        float fat;
                        diary = diaryTable.getProfileCategory("fat.percent");
                        if (diary.getId() > 0) {
                            fat = diary.getCalorie();
                        } else {
                            fat = 30.f;
                        }
                        preferencesTable.putFloat("fat.percent", fat);
                        diaryTable.deleteProfileLine("fat.percent");

                        float uglevod;
                        diary = diaryTable.getProfileCategory("uglevod.percent");
                        if (diary.getId() > 0) {
                            uglevod = diary.getCalorie();
                        } else {
                            uglevod = 50.f;
                        }
                        preferencesTable.putFloat("uglevod.percent", uglevod);
                        diaryTable.deleteProfileLine("uglevod.percent");

                        int delta;
                        diary = diaryTable.getProfileCategory("delta");
                        if (diary.getId() > 0) {
                            delta = diary.getWeight();
                        } else {
                            delta = 0;
                        }
                        preferencesTable.putInt("delta", delta);
                        diaryTable.deleteProfileLine("delta");

                        String birthdate;
                        diary = diaryTable.getProfileCategory("birthdate");
                        if (diary.getId() > 0) {
                            birthdate = diary.getName();
                        } else {
                            birthdate = "01.01.2000";
                        }
                        preferencesTable.putString("birthdate", birthdate);
                        diaryTable.deleteProfileLine("birthdate");

                        int height;
                        diary = diaryTable.getProfileCategory("heightInt");
                        if (diary.getId() > 0) {
                            height = diary.getWeight();
                        } else {
                            height = 170;
                        }
                        preferencesTable.putInt("heightInt", height);
                        diaryTable.deleteProfileLine("heightInt");

                        float weightFloat;
                        diary = diaryTable.getProfileCategory("weightFloat");
                        if (diary.getId() > 0) {
                            weightFloat = diary.getCalorie();
                        } else {
                            weightFloat = 67.8f;
                        }
                        preferencesTable.putFloat("weightFloat", weightFloat);
                        diaryTable.deleteProfileLine("weightFloat");

                        String eatingsList;
                        diary = diaryTable.getProfileCategory("eatingsList");
                        if (diary.getId() > 0) {
                            eatingsList = diary.getName();
                        } else {
                            // An empty string is stored when no list was saved. saveProfile uses
                            // the same empty default.
                            eatingsList = "";
                        }
                        preferencesTable.putString("eatingsList", eatingsList);
                        diaryTable.deleteProfileLine("eatingsList");
                        next = false;
                    }

                }else if (version == 18){

                    boolean next = true;
                    while (next) {
                        // No step here creates Product, so the table must already exist in the
                        // bundled file, or the ALTER throws and the whole upgrade rolls back.
                        db.execSQL("ALTER TABLE EditedProduct ADD [Barcode] TEXT(50);");
                        db.execSQL("ALTER TABLE Product ADD [Barcode] TEXT(50);");
                        next = false;
                    }

                }else if (version == 19){

                    boolean next = true;
                    while (next) {
                        // Columns added by ALTER start as NULL in existing rows. This step sets
                        // them to an empty string wherever _id is above 0.
                        db.execSQL("UPDATE EditedProduct SET Barcode = '' WHERE _id > 0;");
                        db.execSQL("UPDATE Product SET Barcode = '' WHERE _id > 0;");
                        next = false;
                    }

                }else if (version == 20){

                    boolean next = true;
                    while (next) {
                        db.execSQL(" CREATE TABLE [CloudProduct] (\n" +
                                "  [_id] INTEGER, \n" +
                                "  [Name] TEXT, \n" +
                                "  [Protein] DOUBLE, \n" +
                                "  [Fat] DOUBLE, \n" +
                                "  [Uglevod] DOUBLE, \n" +
                                "  [Calorie] DOUBLE, \n" +
                                "  [NameSearch] TEXT, \n" +
                                "  [Barcode] TEXT(50), \n" +
                                "  [Locale] TEXT(20)); ");
                        next = false;
                    }

                }else if (version == 21){

                    boolean next = true;
                    while (next) {
                        // DROP without IF EXISTS needs CloudProduct to exist, which the version 20
                        // step guarantees. Any cloud rows stored at this point are discarded.
                        db.execSQL("DROP TABLE CloudProduct;");
                        db.execSQL(" CREATE TABLE [CloudProduct] (\n" +
                                "  [_id] INTEGER, \n" +
                                "  [Name] TEXT, \n" +
                                "  [Protein] DOUBLE, \n" +
                                "  [Fat] DOUBLE, \n" +
                                "  [Uglevod] DOUBLE, \n" +
                                "  [Calorie] DOUBLE, \n" +
                                "  [NameSearch] TEXT, \n" +
                                "  [Barcode] TEXT(50), \n" +
                                "  [Locale] TEXT(20)); ");
                        next = false;
                    }

                }else if (version == 22){

                    boolean next = true;
                    while (next) {
                        // Recreated with an AUTOINCREMENT key. Rows from the previous definition
                        // are dropped, not copied.
                        db.execSQL("DROP TABLE CloudProduct;");
                        db.execSQL(" CREATE TABLE [CloudProduct] (\n" +
                                "  [_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                                "  [Name] TEXT, \n" +
                                "  [Protein] DOUBLE, \n" +
                                "  [Fat] DOUBLE, \n" +
                                "  [Uglevod] DOUBLE, \n" +
                                "  [Calorie] DOUBLE, \n" +
                                "  [NameSearch] TEXT, \n" +
                                "  [Barcode] TEXT(50), \n" +
                                "  [Locale] TEXT(20)); ");
                        next = false;
                    }

                }else if (version == 23){

                    boolean next = true;
                    while (next) {
                        db.execSQL("ALTER TABLE LastProduct ADD [Barcode] TEXT(50);");
                        db.execSQL("UPDATE LastProduct SET Barcode = '' WHERE _id > 0;");
                        db.execSQL("ALTER TABLE FavoriteProduct ADD [Barcode] TEXT(50);");
                        db.execSQL("UPDATE FavoriteProduct SET Barcode = '' WHERE _id > 0;");
                        next = false;
                    }

                }else if (version == 24){

                    boolean next = true;
                    while (next) {
                        db.execSQL("ALTER TABLE CloudProduct ADD [Document] TEXT(50);");
                        db.execSQL("ALTER TABLE CloudProduct ADD [DatabaseName] TEXT(50);");
                        // The two new columns are set to an empty string in place of NULL, the
                        // same way the version 19 step handles Barcode.
                        db.execSQL("UPDATE CloudProduct SET Document = '' WHERE _id > 0;");
                        db.execSQL("UPDATE CloudProduct SET DatabaseName = '' WHERE _id > 0;");
                        next = false;
                    }

                }else if (version == 25){

                    boolean next = true;
                    while (next) {

                        // The same four name pairs are applied to eight tables. Each stored
                        // Info_ru.db, Info_en.db, Info_uk.db and Info_pl.db reference becomes
                        // Main.db, Main_en.db, Main_uk.db and Main_pl.db. The ru file maps to a
                        // name with no language suffix.
                        LastProductTable lpt = new LastProductTable(db);
                        lpt.changeProductDatabaseName("Info_ru.db", "Main.db");
                        lpt.changeProductDatabaseName("Info_en.db", "Main_en.db");
                        lpt.changeProductDatabaseName("Info_uk.db", "Main_uk.db");
                        lpt.changeProductDatabaseName("Info_pl.db", "Main_pl.db");

                        DeletedProductTable dpt = new DeletedProductTable(db);
                        dpt.changeProductDatabaseName("Info_ru.db", "Main.db");
                        dpt.changeProductDatabaseName("Info_en.db", "Main_en.db");
                        dpt.changeProductDatabaseName("Info_uk.db", "Main_uk.db");
                        dpt.changeProductDatabaseName("Info_pl.db", "Main_pl.db");

                        FavoriteProductTable fpt = new FavoriteProductTable(db);
                        fpt.changeProductDatabaseName("Info_ru.db", "Main.db");
                        fpt.changeProductDatabaseName("Info_en.db", "Main_en.db");
                        fpt.changeProductDatabaseName("Info_uk.db", "Main_uk.db");
                        fpt.changeProductDatabaseName("Info_pl.db", "Main_pl.db");

                        EditedProductTable ept = new EditedProductTable(db);
                        ept.changeProductDatabaseName("Info_ru.db", "Main.db");
                        ept.changeProductDatabaseName("Info_en.db", "Main_en.db");
                        ept.changeProductDatabaseName("Info_uk.db", "Main_uk.db");
                        ept.changeProductDatabaseName("Info_pl.db", "Main_pl.db");

                        RatingTable rt = new RatingTable(db);
                        rt.changeRatingDatabaseName("Info_ru.db", "Main.db");
                        rt.changeRatingDatabaseName("Info_en.db", "Main_en.db");
                        rt.changeRatingDatabaseName("Info_uk.db", "Main_uk.db");
                        rt.changeRatingDatabaseName("Info_pl.db", "Main_pl.db");

                        FavoriteSportTable fst = new FavoriteSportTable(db);
                        fst.changeSportDatabaseName("Info_ru.db", "Main.db");
                        fst.changeSportDatabaseName("Info_en.db", "Main_en.db");
                        fst.changeSportDatabaseName("Info_uk.db", "Main_uk.db");
                        fst.changeSportDatabaseName("Info_pl.db", "Main_pl.db");

                        LastSportTable lst = new LastSportTable(db);
                        lst.changeSportDatabaseName("Info_ru.db", "Main.db");
                        lst.changeSportDatabaseName("Info_en.db", "Main_en.db");
                        lst.changeSportDatabaseName("Info_uk.db", "Main_uk.db");
                        lst.changeSportDatabaseName("Info_pl.db", "Main_pl.db");

                        PortionTable pt = new PortionTable(db);
                        pt.changePortionDatabaseName("Info_ru.db", "Main.db");
                        pt.changePortionDatabaseName("Info_en.db", "Main_en.db");
                        pt.changePortionDatabaseName("Info_uk.db", "Main_uk.db");
                        pt.changePortionDatabaseName("Info_pl.db", "Main_pl.db");

                        next = false;
                    }

                }else if (version == 26){

                    boolean next = true;
                    while (next) {

                        SportTable st = new SportTable(db);
                        // Each list is copied into a new ArrayList before the loop, so the writes
                        // made for each item go through the table wrapper while the loop walks a
                        // fixed snapshot.
                        List<SportStopwatch> sportList = new ArrayList<>((List<SportStopwatch>) (List<?>) st.getAllSport());
                        for (int i = 0; i < sportList.size(); i++) {
                            // Rewrites every sport through updateSport, so whatever that method
                            // stores is applied to every existing row.
                            st.updateSport(sportList.get(i));
                        }

                        EditedProductTable ept = new EditedProductTable(db);
                        List<Product> epList = new ArrayList<>(ept.getAllEditedProducts());
                        for (int i = 0; i < epList.size(); i++) {
                            ept.insertEditedProductFromMain(epList.get(i));
                        }

                        CloudProductTable cpt = new CloudProductTable(db);
                        List<Product> cpList = new ArrayList<>(cpt.getAllProducts());
                        for (int i = 0; i < cpList.size(); i++) {
                            cpt.insertProduct(cpList.get(i));
                        }

                        DeletedProductTable dlt = new DeletedProductTable(db);
                        List<Product> dlList = new ArrayList<>(dlt.getAllDeletedProducts());
                        for (int i = 0; i < dlList.size(); i++) {
                            dlt.deleteProductFromMain(dlList.get(i));
                        }

                        ProductTable mst = new ProductTable(db);
                        List<Product> mstList = new ArrayList<>(mst.getAllProducts());
                        for (int i = 0; i < mstList.size(); i++) {
                            mst.updateProduct(mstList.get(i));
                        }

                        next = false;
                    }

                }

                // Runs after every branch and for numbers with no branch, so the loop ends once
                // version reaches newVersion.
                version++;
            }
        }

        /**
         * This always reads the asset named DATABASE_NAME but writes to this helper's own database
         * name, so every adapter name starts from the same bundled file. On an IOException the
         * partial file is deleted and open stops with an SQLException, so the next open copies again.
         */
        public void copyDataBase() {
            // The source is always DATABASE_NAME, while the destination uses getDatabaseName, the
            // name this helper was built with.
            String fullPath = DATABASE_NAME;
            try {
                InputStream myInput = context.getAssets().open(fullPath);

                String outFileName = context.getDatabasePath(getDatabaseName()).toString();
                File f = new File(outFileName);
                // The databases folder may not exist before the first database is opened, so it is
                // created before the output stream opens.
                f.getParentFile().mkdirs();
                // Append is false, so any existing file at this path is truncated before the copy
                // starts.
                OutputStream myOutput = new FileOutputStream(outFileName, false);
                byte[] buffer = new byte[1024];
                int length;
                // Copies 1024 bytes at a time until read returns -1 at end of the asset.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                myOutput.close();
                myOutput = null;

                myInput.close();
                myInput = null;
            } catch (IOException e) {
                e.printStackTrace();
                context.getDatabasePath(getDatabaseName()).delete();
                throw new SQLException(e.toString());
            }
        }

    }
}
