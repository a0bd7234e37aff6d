/*
 * Stores and reads every kind of diary record in one SQLite table, Diary: food entries, water,
 * body weight, measurements, calorie norms, comments, meal times and income or expense calories.
 * The category column (Column.priemPishy) and the date tell these records apart. Several record
 * kinds reuse the nine generic columns for other values: the name column can hold a weight or a
 * calorie norm, protein and fat can hold an hour and a minute, and weight can hold a measurement
 * id. Most writes try an update keyed on date and category, sometimes with the name as well, and
 * insert only when no row matched. All reads go through parseDiary, and the Context supplies
 * resource strings and SharedPreferences defaults.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wraps an already open database handed in by the caller; it never opens or closes the database
 * itself.
 */
public class DiaryTable {

    private SQLiteDatabase database;
    /**
     * Formats every float written to protein, fat, uglevod and calorie, so these columns hold
     * fixed six-decimal strings.
     */
    private DecimalFormat dec6;
    private Context context;
    /**
     * The order matters: getAllDiary, getOldestDate and getOldestWeightDate use index 1 to mean
     * the date column, and every full-row query uses this projection so that parseDiary finds all
     * nine columns.
     */
    private final String[] tableColumns = {
            Column.id,
            Column.date,
            Column.priemPishy,
            Column.foodName,
            Column.protein,
            Column.fat,
            Column.uglevod,
            Column.weight,
            Column.calorie};
    /**
     * Display names of the meal categories, loaded from resources; getAllEatings reads indexes 0
     * to 4 directly, so the array needs at least five entries.
     */
    private String[] eatings;
    /**
     * The same categories, each tagged with the "#%#" marker and its index, in the form stored for
     * marked meal categories.
     */
    private String[] eatingsID;

    /**
     * Holds the SQL column names that every selection, ContentValues key and cursor lookup in this
     * class is built from.
     */
    private class Column {

        private static final String id = "_id";
        private static final String date = "Date";
        private static final String priemPishy = "Priem_pishy";
        private static final String foodName = "Food_name";
        private static final String protein = "Protein";
        private static final String fat = "Fat";
        private static final String uglevod = "Uglevod";
        private static final String weight = "Weight";
        private static final String calorie = "Calorie";

    }

    /**
     * Public so that schema-creation code elsewhere can name the table without an instance.
     */
    public static final String tableName = "Diary";

    public DiaryTable(SQLiteDatabase database, final Context context) {

        this.database = database;
        // Fixing US symbols and '.' keeps stored numbers the same on every device; a locale with a
        // comma separator would otherwise write 12.5 as "12,500000" instead of "12.500000".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", symbols);
        this.context = context;
        eatings = context.getResources().getStringArray(R.array.Eatings);
        ArrayList<String> eatingsNew = new ArrayList<String>();
        // An entry at index 2 becomes "<name>#%#2"; the "#%#" marker is what getAllWater,
        // getAllEatings and deleteAllWater search for.
        for(int i = 0; i < eatings.length; i++) {
            eatingsNew.add(eatings[i] + "#%#" + Integer.toString(i));
        }
        eatingsID = eatingsNew.toArray(new String[eatingsNew.size()]);
    }

    public String[] getTableColumns() {
        return tableColumns;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Keeps one weight row per date and category by updating first, and the weight value goes into
     * the name column, not the weight column; getUserWeight parses it back from there.
     */
    public void insertUserWeight(Diary item) {

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getUserWeight());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        String whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        // update returns the number of rows changed, so 0 means no row exists yet for this date
        // and category and a new one is added; if several rows already match, all of them are
        // overwritten.
        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Unlike insertUserWeight, the key also includes the name, so one date can hold a separate row
     * for each named measurement in the same category.
     */
    public void insertUserMeasurement(Diary item) {

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        String whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ? AND "
                + Column.foodName + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating(), item.getName()};

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Removes every row for this date and category, not only one, because the match ignores the
     * name and id.
     */
    public void deleteUserCalorieNorm(Diary item) {

        String where = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        database.delete(tableName, where, whereArgs);
    }

    /**
     * Stores a daily calorie norm; the norm is written into both the name and calorie columns.
     * With save true the norm is always stored. With save false it is stored only when the norm
     * currently on record equals the preference default, so a norm entered by hand is never
     * overwritten by an automatic one.
     */
    public void insertUserCalorieNorm(Diary item, boolean save) {

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getUserCalorie());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getUserCalorie()));

        String whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        if (save) {
            int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

            if (rowsAffected == 0) {
                database.insert(tableName, null, cv);
            }
        }
        else {
            // если норма совпадает с дефолтной, но она (норма) уже введена, то надо ее (норму) заменить

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Default norm is caloryNeed plus delta from preferences; for example caloryNeed 1800
            // and delta -200 give 1600.
            int calory = 0;
            calory += sp.getInt("caloryNeed", 1400);
            calory += sp.getInt("delta", 0);

            // если в бд норма на день соответствует введенной, то она уже была внесена раньше, меняем норму в бд, иначе не меняем
            Diary diaryUserCalorieNorm = getUserCalorieNormAdjust(item.getEating(), item.getDate());
            int calorieDb = diaryUserCalorieNorm.getUserCalorie();

            // Continuing the example: a stored norm of 1600 equals the default and is replaced by
            // the new value, while a stored 2000 differs and the table is left unchanged.
            if (calorieDb == calory) {
                int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

                if (rowsAffected == 0) {
                    database.insert(tableName, null, cv);
                }
            }
        }
    }

    /**
     * Returns the calorie norm for a date and category and fills in defaults: a missing row or a
     * stored 0 becomes caloryNeed plus delta, and all-zero macros become the preference
     * percentages. For reading the raw stored row, use getUserCalorieNormSaved.
     */
    public Diary getUserCalorieNormAdjust(String eating, String date) {

        Diary item = new Diary();

        String selection = Column.priemPishy + " = ? AND " + Column.date + " = ?";
        String[] selectionArgs = { eating, date };

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, null);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
            // The norm is kept as text in the name column; Integer.parseInt throws
            // NumberFormatException if that text is not a whole number, for example "1600.5".
            int calory = Integer.parseInt(item.getName());
            item.setUserCalorie(calory);
        }
        cursor.close();

        // Also covers the case where no row was found, as long as a new Diary starts with a user
        // calorie of 0.
        if (item.getUserCalorie() == 0) {
            int calory = 0;
            calory += sp.getInt("caloryNeed", 1400);
            calory += sp.getInt("delta", 0);
            item.setUserCalorie(calory);
        }

        // Only all three zero triggers the defaults 20, 30 and 50; one non-zero value keeps every
        // stored value.
        if (item.getProtein() == 0 && item.getFat() == 0 && item.getUglevod() == 0) {
            item.setProtein(sp.getFloat("protein.percent", 20));
            item.setFat(sp.getFloat("fat.percent", 30));
            item.setUglevod(sp.getFloat("uglevod.percent", 50));
        }

        return item;
    }

    /**
     * Same lookup as getUserCalorieNormAdjust but with no fallbacks: when no row matches, the new
     * Diary is returned as constructed.
     */
    public Diary getUserCalorieNormSaved(String eating, String date) {

        Diary item = new Diary();

        String selection = Column.priemPishy + " = ? AND " + Column.date + " = ?";
        String[] selectionArgs = { eating, date };

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, null);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
            int calory = Integer.parseInt(item.getName());
            item.setUserCalorie(calory); // тут хранится весь объект, а из единственного поля мы себе представляем норму калорий
        }
        cursor.close();

        return item;
    }

    /**
     * Copies the current cursor row into item. The cursor must already be positioned on a row and
     * must include every column in tableColumns, because a missing column makes getColumnIndex
     * return -1.
     */
    public void parseDiary(Cursor cursor, Diary item) {
        int id = cursor.getInt(cursor.getColumnIndex(Column.id));
        String date = cursor.getString(cursor.getColumnIndex(Column.date));
        String eating = cursor.getString(cursor.getColumnIndex(Column.priemPishy));
        String foodName = cursor.getString(cursor.getColumnIndex(Column.foodName));
        float protein = cursor.getFloat(cursor.getColumnIndex(Column.protein));
        float fat = cursor.getFloat(cursor.getColumnIndex(Column.fat));
        float uglevod = cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
        int weight = cursor.getInt(cursor.getColumnIndex(Column.weight));
        float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));

        item.setId(id);
        item.setDate(date);
        item.setEating(eating);
        item.setName(foodName);
        item.setProtein(protein);
        item.setFat(fat);
        item.setUglevod(uglevod);
        item.setWeight(weight);
        item.setCalorie(calorie);
    }

    /**
     * Finds the weight row for one date by the category string from resources; when no row exists,
     * the new Diary is returned with no value parsed.
     */
    public Diary getUserWeight(String date) {

        Diary item = new Diary();

        String selection = Column.priemPishy + " = ? AND " + Column.date + " = ?";
        // This resource string must be the same category used when the weight was written through
        // insertUserWeight, or the lookup finds nothing.
        String userWeight = context.getResources().getString(R.string.CategoryDiaryWeight);
        String[] selectionArgs = { userWeight, date };

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
            // insertUserWeight keeps the weight in the name column; callers read it as the calorie.
            item.setCalorie(Float.parseFloat(item.getName()));
        }
        cursor.close();

        return item;
    }

    /**
     * Stores a meal time as a row keyed by date, category and name, with the hour put in the
     * protein column and the minute in the fat column, unformatted, while uglevod and calorie
     * still go through dec6.
     */
    public void insertEatingTime(Diary item) {

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, item.getEatingHour());
        cv.put(Column.fat, item.getEatingMinute());
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        String whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ? AND " + Column.foodName + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating(), item.getName()};

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Uses the same three-part key as insertEatingTime, so it removes only the time row for that
     * name.
     */
    public void deleteEatingTime(Diary item) {

        String where = Column.date + " = ? AND " + Column.priemPishy + " = ? AND " + Column.foodName + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating(), item.getName()};

        database.delete(tableName, where, whereArgs);
    }


    public Diary getEatingTime(String eating, String date) {

        Diary item = new Diary();

        return item;
    }

    /**
     * Returns every row for one category and date in the order the database gives them, since no
     * ordering is requested; an empty list means no rows.
     */
    public ArrayList<Diary> getEating(String eating, String date) {

        ArrayList<Diary> diaries = new ArrayList<Diary>();

        String selection = Column.priemPishy + " = ? AND " + Column.date + " = ?";
        String[] selectionArgs = { eating, date };

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            // moveToFirst already placed the cursor on row 0, so each pass reads the current row
            // before moving on, and getCount bounds the loop.
            for(int i = 0; i< cursor.getCount(); i++) {
                Diary item = new Diary();
                parseDiary(cursor, item);
                diaries.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return diaries;
    }

    /**
     * Looks up one row by its _id passed as text; an unknown id yields a new, unfilled Diary.
     */
    public Diary getLine(String id) {

        Diary item = new Diary();

        String where = Column.id + " = ?";
        String[] whereArgs = { id };

        Cursor cursor = database.query(tableName, tableColumns, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
        }
        cursor.close();

        return item;
    }

    /**
     * Always adds a new row, even when an identical one exists, and returns the new row id, or -1
     * when SQLiteDatabase.insert fails.
     */
    public long insertProduct(Diary item) {

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        return database.insert(tableName, null, cv);
    }

    /**
     * Overwrites the row with item's id. When that id matches nothing, the values are inserted as
     * a new row that gets a fresh id, because _id is not part of the values.
     */
    public void updateProduct(Diary item) {

        String idStr = Integer.toString(item.getId());
        String whereUpdate = Column.id + " = ?";
        String[] whereArgs = {idStr};

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Matches on category alone, so every row of that category on every date receives the same
     * date, name and values from item. A new row is inserted only when the category has no rows at
     * all.
     */
    public void updateCategory(Diary item) {

        String whereUpdate = Column.priemPishy + " = ?";
        String[] whereArgs = {item.getEating()};

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Renames a category in place on all rows that use oldName; no other columns change.
     */
    public void updateCategoryName(String oldName, String newName) {

        String whereUpdate = Column.priemPishy + " = ?";
        String[] whereArgs = {oldName};

        ContentValues cv = new ContentValues();

        cv.put(Column.priemPishy, newName);

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);
    }

    /**
     * For measurement rows the weight column holds the measurement id, so this renames every row
     * of that category and id on every date in one update.
     */
    public void updateMeasurementName(Measurement measurement, String category) {

        String whereUpdate = Column.priemPishy + " = ? AND " + Column.weight + " = ?";
        String[] whereArgs = {category, Integer.toString(measurement.getId())};

        ContentValues cv = new ContentValues();

        cv.put(Column.foodName, measurement.getName());

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);
    }

    /**
     * Duplicates the rows of one category from oldDate onto newDate as new rows, leaving the
     * source rows untouched; rows already present on newDate are not checked, so running this
     * twice adds the entries twice.
     */
    public void copyEating(String oldCategory, String oldDate, String newDate) {

        String whereSelect = Column.priemPishy + " = ? AND " + Column.date + " = ?";
        String[] whereArgs = {oldCategory, oldDate};

        // One ContentValues is reused for every inserted row; this works because all eight keys
        // are put again each time before the insert.
        ContentValues cv = new ContentValues();

        Cursor cursor = database.query(tableName, tableColumns, whereSelect, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            for(int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String category = cursor.getString(cursor.getColumnIndex(Column.priemPishy));
                String foodName = cursor.getString(cursor.getColumnIndex(Column.foodName));
                float protein = cursor.getFloat(cursor.getColumnIndex(Column.protein));
                float fat = cursor.getFloat(cursor.getColumnIndex(Column.fat));
                float uglevod = cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
                int weight = cursor.getInt(cursor.getColumnIndex(Column.weight));
                float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));

                Diary item = new Diary();
                item.setId(id);
                item.setDate(newDate);              // тут меняем дату
                item.setEating(category);
                item.setName(foodName);
                item.setProtein(protein);
                item.setFat(fat);
                item.setUglevod(uglevod);
                item.setWeight(weight);
                item.setCalorie(calorie);

                // Rows for which isWater() is true are skipped, so water is not copied to the new
                // date.
                if (!item.isWater()) {
                    cv.put(Column.date, item.getDate());
                    cv.put(Column.priemPishy, item.getEating());
                    cv.put(Column.foodName, item.getName());
                    cv.put(Column.protein, dec6.format(item.getProtein()));
                    cv.put(Column.fat, dec6.format(item.getFat()));
                    cv.put(Column.uglevod, dec6.format(item.getUglevod()));
                    cv.put(Column.weight, item.getWeight());
                    cv.put(Column.calorie, dec6.format(item.getCalorie()));

                    // The id read above is not part of the values, so each copy gets its own new
                    // id.
                    database.insert(tableName, null, cv);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Removes at most the one row with this _id; the id is passed as text.
     */
    public void deleteLine(String id) {

        String where = Column.id + " = ?";
        String[] whereArgs = { id };

        database.delete(tableName, where, whereArgs);
    }

    /**
     * Water rows are the ones with all four nutrient values equal to 0 in a meal category (one
     * holding "#%#"), as getAllWater reads them; weight, comment and other rows stay.
     */
    public void deleteAllWater(String date) {

        // instr returns the 1-based position of the marker in the category, or 0 when it is
        // absent, so > 0 means the category contains "#%#".
        String where = Column.date + " = ? AND "
                + Column.protein + " = 0 AND "
                + Column.fat + " = 0 AND "
                + Column.uglevod + " = 0 AND "
                + Column.calorie + " = 0 "
                + "AND instr(" + Column.priemPishy + ", ?) > 0";
        String whereArgs[] = {date, "#%#"};

        database.delete(tableName, where, whereArgs);
    }

    /**
     * Returns the rows of one category between two dates, ordered by date ascending.
     */
    public ArrayList<Diary> getDiaryCategory(String category, String dateFrom, String dateTo) {

        ArrayList<Diary> diaries = new ArrayList<Diary>();

        // BETWEEN includes both ends and compares the date strings as text, so the range and the
        // ordering are chronological only for zero-padded year-month-day strings such as
        // 2015-03-07.
        String selection = Column.priemPishy + " = ? AND " + Column.date + " BETWEEN ? AND ?";
        String[] selectionArgs = { category, dateFrom, dateTo };

        String orderBy = Column.date;

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, orderBy);

        if (cursor.moveToFirst()) {
            for(int i = 0; i< cursor.getCount(); i++) {
                Diary item = new Diary();
                parseDiary(cursor, item);
                diaries.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return diaries;
    }

    /**
     * Returns the whole table ordered by date, each row turned into a Diary.
     */
    public ArrayList<Diary> getAllDiary() {

        ArrayList<Diary> diaries = new ArrayList<Diary>();

        String selection = null;
        String[] selectionArgs = null;

        // Index 1 of tableColumns is the date column.
        String orderBy = tableColumns[1];

        Cursor cursor = database.query(getTableName(), getTableColumns(), selection, selectionArgs, null, null, orderBy);

        if (cursor.moveToFirst()) {
            for(int i = 0; i< cursor.getCount(); i++) {
                Diary item = new Diary();
                parseDiary(cursor, item);
                diaries.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return diaries;
    }

    /**
     * The weight argument is compared against the weight column, where measurement rows hold the
     * measurement id; it is passed as text like every other selection argument.
     */
    public ArrayList<Diary> getMeasurement(String category, int weight, String dateFrom, String dateTo) {

        ArrayList<Diary> diaries = new ArrayList<Diary>();

        String selection = Column.priemPishy + " = ? AND " + Column.weight + " = ? AND " + Column.date + " BETWEEN ? AND ?";
        String[] selectionArgs = { category, Integer.toString(weight), dateFrom, dateTo };

        String orderBy = Column.date;

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, orderBy);

        if (cursor.moveToFirst()) {
            for(int i = 0; i< cursor.getCount(); i++) {
                Diary item = new Diary();
                parseDiary(cursor, item);
                diaries.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return diaries;
    }

    /**
     * Plain insert for imported rows with no duplicate check, unlike importSpecialDiaryLine.
     */
    public void importDiaryLine(Diary item) {

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        database.insert(tableName, null, cv);
    }


    /**
     * Imports a single-valued record kind with an update-then-insert, keyed by date and category
     * so an import replaces what is stored for that day instead of adding a second row.
     */
    public void importSpecialDiaryLine(Diary item) {

        final String catMeasurement = context.getString(R.string.CategoryMeasurement);

        String whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        // Measurements of one date share a category and differ only by name, so the name is added
        // to the key; without it the import of each measurement would overwrite the previous one.
        if (item.getEating().equals(catMeasurement)) {
            whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ? AND " + Column.foodName + " = ?";
            whereArgs = new String[]{item.getDate(), item.getEating(), item.getName()};
        }

        ContentValues cv = new ContentValues();

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Keeps one comment row per date and category; a second comment for the same date replaces the
     * first.
     */
    public void insertComment(Diary item) {

        ContentValues cv = new ContentValues();

        String whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Returns the first row for the category and date, or a new Diary when there is none.
     */
    public Diary getComment(String eating, String date) {

        Diary item = new Diary();

        String selection = Column.priemPishy + " = ? AND " + Column.date + " = ?";
        String[] selectionArgs = { eating, date };

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
        }
        cursor.close();

        return item;
    }

    /**
     * Same date-and-category upsert as insertComment, so each date holds one income-calorie value
     * per category.
     */
    public void insertIncomeCalorie(Diary item) {

        ContentValues cv = new ContentValues();

        String whereUpdate = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        cv.put(Column.date, item.getDate());
        cv.put(Column.priemPishy, item.getEating());
        cv.put(Column.foodName, item.getName());
        cv.put(Column.protein, dec6.format(item.getProtein()));
        cv.put(Column.fat, dec6.format(item.getFat()));
        cv.put(Column.uglevod, dec6.format(item.getUglevod()));
        cv.put(Column.weight, item.getWeight());
        cv.put(Column.calorie, dec6.format(item.getCalorie()));

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        if (rowsAffected == 0) {
            database.insert(tableName, null, cv);
        }
    }

    /**
     * Fills the Diary passed in and returns that same object; when no row matches it comes back
     * with only what the caller had set.
     */
    public Diary getIncomeCalorie(Diary item) {

        String whereSelect = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        Cursor cursor = database.query(tableName, tableColumns, whereSelect, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
        }
        cursor.close();

        return item;
    }

    /**
     * Removes every row matching the item's date and category.
     */
    public void deleteIncomeCalorie(Diary item) {

        String where = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = { item.getDate(), item.getEating()};

        database.delete(tableName, where, whereArgs);
    }

    /**
     * Same lookup as getIncomeCalorie, with the expense category supplied through
     * item.getEating().
     */
    public Diary getExpenseCalorie(Diary item) {

        String whereSelect = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = {item.getDate(), item.getEating()};

        Cursor cursor = database.query(tableName, tableColumns, whereSelect, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
        }
        cursor.close();

        return item;
    }

    /**
     * Removes every row matching the item's date and category.
     */
    public void deleteExpenseCalorie(Diary item) {

        String where = Column.date + " = ? AND " + Column.priemPishy + " = ?";
        String[] whereArgs = { item.getDate(), item.getEating()};

        database.delete(tableName, where, whereArgs);
    }

    /**
     * Collects the rows of one date from two queries: first the categories that carry the marker,
     * then rows named exactly after the first five entries of eatings. The result is the
     * concatenation of the two lists, with no ordering inside either.
     */
    public ArrayList<Diary> getAllEatings(String date) {

        ArrayList<Diary> diaries = new ArrayList<Diary>();

        // In LIKE the % inside the marker is itself a wildcard, so '%#%#%' matches any category
        // holding two '#' characters in that order, for example "<name>#%#3".
        String selection = Column.date + " = ? AND " + Column.priemPishy + " LIKE '%" + "#%#" + "%'";

        String[] selectionArgs = {date};

        String orderBy = null;

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, orderBy);

        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Diary item = new Diary();
                parseDiary(cursor, item);
                diaries.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // The five category names are concatenated into the SQL text rather than passed as
        // arguments, so this needs eatings to have at least five entries or the indexing throws
        // ArrayIndexOutOfBoundsException.
        String selection2 = Column.date + " = ? AND (" // 5 приемов пищи
                + Column.priemPishy + " = '" + eatings[0] + "' OR "
                + Column.priemPishy + " = '" + eatings[1] + "' OR "
                + Column.priemPishy + " = '" + eatings[2] + "' OR "
                + Column.priemPishy + " = '" + eatings[3] + "' OR "
                + Column.priemPishy + " = '" + eatings[4] + "')";

        String[] selectionArgs2 = {date};

        String orderBy2 = null;

        Cursor cursor2 = database.query(tableName, tableColumns, selection2, selectionArgs2, null, null, orderBy2);

        if (cursor2.moveToFirst()) {
            for (int i = 0; i < cursor2.getCount(); i++) {
                Diary item = new Diary();
                parseDiary(cursor2, item);
                diaries.add(item);
                cursor2.moveToNext();
            }
        }
        cursor2.close();

        return diaries;
    }

    /**
     * Returns the earliest date in the table, in milliseconds at local midnight. The row dated
     * exactly with the first constant is skipped and only dates after the second constant are
     * considered; when no row qualifies, the current time is returned.
     */
    public long getOldestDate() {

        // Both comparisons are on strings, so they follow calendar order only for zero-padded
        // dates.
        String selection = Column.date + " != ? AND " + Column.date + " > ?";
        String ignoreString = "2010-10-10";
        String maxDefault = "2013-10-10";
        String[] selectionArgs = {ignoreString, maxDefault};

        String[] columns = {tableColumns[1]};
        String orderBy = tableColumns[1];

        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, orderBy);

        Calendar calendar = Calendar.getInstance();

        if (cursor.moveToFirst()) {
            String date = cursor.getString(cursor.getColumnIndex(tableColumns[1]));
            // java.sql.Date.valueOf needs a yyyy-[m]m-[d]d string and throws
            // IllegalArgumentException for any other form.
            Date sqlDate = Date.valueOf(date);
            calendar.setTimeInMillis(sqlDate.getTime());
        }
        cursor.close();

        return calendar.getTimeInMillis();
    }

    /**
     * Same as getOldestDate but limited to rows in the weight category, again returning the
     * current time when no row qualifies.
     */
    public long getOldestWeightDate() {

        String selection = Column.date + " != ? AND " + Column.date + " > ? AND " + Column.priemPishy + " = ?";
        String ignoreString = "2010-10-10";
        String maxDefault = "2013-10-10";
        String diaryCategory = context.getString(R.string.CategoryDiaryWeight);
        String[] selectionArgs = {ignoreString, maxDefault, diaryCategory};

        String[] columns = {tableColumns[1]};
        String orderBy = tableColumns[1];

        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, orderBy);

        Calendar calendar = Calendar.getInstance();

        if (cursor.moveToFirst()) {
            String date = cursor.getString(cursor.getColumnIndex(tableColumns[1]));
            Date sqlDate = Date.valueOf(date);
            calendar.setTimeInMillis(sqlDate.getTime());
        }
        cursor.close();

        return calendar.getTimeInMillis();
    }

    /**
     * Merges each of two sport categories: rows under either the current or the older resource
     * name are set to the current name. Rows already using the current name are rewritten with the
     * same value, so calling this repeatedly changes nothing further.
     */
    public void updateCategorySport() {

        ContentValues cv = new ContentValues();

        String category = context.getResources().getString(R.string.CategorySport);
        String categoryOld = context.getResources().getString(R.string.SportName);

        String whereUpdate = Column.priemPishy + " = ? OR " + Column.priemPishy + " = ?";
        String[] whereArgs = {category, categoryOld};

        cv.put(Column.priemPishy, category);

        int rowsAffected = database.update(tableName, cv, whereUpdate, whereArgs);

        String category1 = context.getResources().getString(R.string.CategoryPowerSport);
        String categoryOld1 = context.getResources().getString(R.string.PowerSportName);

        String whereUpdate1 = Column.priemPishy + " = ? OR " + Column.priemPishy + " = ?";
        String[] whereArgs1 = {category1, categoryOld1};

        ContentValues cv1 = new ContentValues();

        cv1.put(Column.priemPishy, category1);

        int rowsAffected1 = database.update(tableName, cv1, whereUpdate1, whereArgs1);
    }

    /**
     * Adds every diary as a new row under the given date and category, ignoring each item's own
     * date and category.
     */
    public void insertEating(String eating, String date, ArrayList<Diary> diaries) {

        for (int i = 0; i < diaries.size(); i++) {

            Diary item = diaries.get(i);

            ContentValues cv = new ContentValues();

            cv.put(Column.date, date);
            cv.put(Column.priemPishy, eating);
            cv.put(Column.foodName, item.getName());
            cv.put(Column.protein, dec6.format(item.getProtein()));
            cv.put(Column.fat, dec6.format(item.getFat()));
            cv.put(Column.uglevod, dec6.format(item.getUglevod()));
            cv.put(Column.weight, item.getWeight());
            cv.put(Column.calorie, dec6.format(item.getCalorie()));

            database.insert(tableName, null, cv);
        }
    }

    /**
     * Like insertEating, but keeps each item's own category and only the date is forced.
     */
    public void insertGroup(String date, ArrayList<Diary> diaries) {

        for (int i = 0; i < diaries.size(); i++) {

            Diary item = diaries.get(i);

            ContentValues cv = new ContentValues();

            cv.put(Column.date, date);
            cv.put(Column.priemPishy, item.getEating());
            cv.put(Column.foodName, item.getName());
            cv.put(Column.protein, dec6.format(item.getProtein()));
            cv.put(Column.fat, dec6.format(item.getFat()));
            cv.put(Column.uglevod, dec6.format(item.getUglevod()));
            cv.put(Column.weight, item.getWeight());
            cv.put(Column.calorie, dec6.format(item.getCalorie()));

            database.insert(tableName, null, cv);
        }
    }

    /**
     * Keeps a single water row per date. Existing water rows are merged into the first one, and
     * the new amount then either replaces the total (before true) or is added to it.
     */
    public void insertWater(Diary diary, boolean before) {

        ArrayList<Diary> diaries = getAllWater(diary.getDate());

        // Example: stored water rows of 200, 300 and 150 merge into the first row as 650 and the
        // other two are deleted; a new 250 then gives 250 when before is true and 900 when it is
        // false. updateProduct writes the total back under the first row's id.
        if (diaries.size() > 0) {
            Diary diaryToBd = diaries.get(0);
            for (int i = 1; i < diaries.size(); i++) {
                Diary item = diaries.get(i);
                diaryToBd.addWeight(item.getWeight());
                deleteLine(Integer.toString(item.getId()));
            }
            if (before) {
                diaryToBd.setWeight(diary.getWeight());
            }
            else {
                diaryToBd.addWeight(diary.getWeight());
            }
            updateProduct(diaryToBd);
        }
        else {
            insertProduct(diary);
        }
    }

    /**
     * Returns the water rows of one date: rows whose four nutrient columns all equal 0 and whose
     * category contains "#%#".
     */
    public ArrayList<Diary> getAllWater(String date) {

        ArrayList<Diary> diaries = new ArrayList<Diary>();

        String selection = Column.date + " = ? AND " + Column.protein + " = ? AND "
                + Column.fat + " = ? AND " + Column.uglevod + " = ? AND " + Column.calorie + " = ?";
        String[] selectionArgs = { date, "0", "0", "0", "0" };

        String orderBy = null;

        Cursor cursor = database.query(tableName, tableColumns, selection, selectionArgs, null, null, orderBy);

        if (cursor.moveToFirst()) {
            for(int i = 0; i< cursor.getCount(); i++) {
                Diary item = new Diary();
                parseDiary(cursor, item);
                String category = item.getEating();
                // The marker check keeps zero-valued weight, comment and other rows whose category
                // lacks "#%#" out of the result.
                if (category.contains("#%#")) {
                    diaries.add(item);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return diaries;
    }

    /**
     * Returns the row of this category with the earliest date, because the date ordering is
     * ascending, or a new Diary when the category has no rows.
     */
    public Diary getProfileCategory(String eating) {

        Diary item = new Diary();

        String selection = Column.priemPishy + " = ?";
        String[] selectionArgs = { eating };

        String orderBy = Column.date;

        Cursor cursor = database.query(getTableName(), getTableColumns(), selection, selectionArgs, null, null, orderBy);

        if (cursor.moveToFirst()) {
            parseDiary(cursor, item);
        }
        cursor.close();

        return item;
    }

    /**
     * Deletes all rows of this category on every date.
     */
    public void deleteProfileLine(String eating) {

        String where = Column.priemPishy + " = ?";
        String[] whereArgs = { eating };

        database.delete(tableName, where, whereArgs);
    }
}
