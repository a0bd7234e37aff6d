/*
 * Stores sport entries that carry efficiency, length and weight values in the SportPower table,
 * and rebuilds them as SportPower objects. insert writes one row per object and keeps a
 * diacritic-stripped lowercase name in NameSearch. getSport filters rows by substring and locale,
 * getAllSport by locale alone, and both sort by NameSearch and map rows the same way. InfoDatabase
 * calls these once per locale, with the current language first, and appends the results after the
 * stopwatch results for that locale.
 */
package com.obvolix.caloriecount.database.info.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportPower;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class SportPowerTable extends BaseTable {

    private DecimalFormat dec4;

    public final static String tableName = "SportPower";
    /**
     * Shared projection for both queries; the cursor reads below look each column up by name, so
     * every name read must be listed here.
     */
    private static final String[] tableColumns = {
            Column.id, Column.name, Column.nameSearch,
            Column.efficiency, Column.length, Column.weight,
            Column.itemId, Column.locale
    };

    /**
     * These names must match the bracketed columns in createTable's SQL.
     */
    private static class Column {
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String nameSearch = "NameSearch";

        public static final String efficiency = "Efficiency";
        public static final String length = "Length";
        public static final String weight = "Weight";

        public static final String itemId = "ItemId";
        public static final String locale = "Locale";
    }

    public SportPowerTable(SQLiteDatabase database) {
        super(database);

        DecimalFormatSymbols separators = new DecimalFormatSymbols();
        separators.setDecimalSeparator('.');
        dec4 = new DecimalFormat("0.0000", separators);
    }

    /**
     * An existing table of that name is dropped together with its rows. insert and the queries
     * always use the fixed name SportPower, so a table created under another name is never touched
     * by them.
     */
    public void createTable(String tableName) {
        if (isHaveTable(tableName)) //проверяем, нет ли уже созданной таблицы и если есть , то удаляем
            deleteTable(tableName);

        // The defaults 25, 50 and 0 apply only to rows inserted without those columns; insert here
        // always supplies all three.
        String sqlCreate =
                " CREATE TABLE [" + tableName + "] (   [_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "  [Name] TEXT, \n" +
                "  [NameSearch] TEXT, \n" +
                "  [Efficiency] INTEGER DEFAULT 25, \n" +
                "  [Length] INTEGER DEFAULT 50, \n" +
                "  [Weight] INTEGER DEFAULT 0, \n" +
                "  [ItemId] INTEGER, \n" +
                "  [Locale] TEXT(10));";

        getDatabase().execSQL(sqlCreate);
    }

    public void insert(SportPower sportPower) {
        ContentValues cv = new ContentValues();
        cv.put(Column.name, sportPower.getName());
        cv.put(Column.nameSearch,  Localizer.replaceDiacritics(sportPower.getLowercaseName()));
        cv.put(Column.efficiency, sportPower.getEfficiency());
        cv.put(Column.length, sportPower.getLength());
        // The Weight column holds the user percent value, and both readers restore it through
        // setUserPercent, so the two sides must change together.
        cv.put(Column.weight, sportPower.getUserPercent());
        cv.put(Column.itemId, sportPower.getId());
        cv.put(Column.locale, sportPower.getLocale());

        getDatabase().insert(tableName, null, cv);
    }

    /**
     * nameSearch is wrapped in % for a substring match and is not normalised here, so it must
     * already be lowercase and diacritic-free to match stored values; a % or _ in it acts as a
     * wildcard. Only rows whose Locale equals the given locale match, ordered by NameSearch.
     */
    public ArrayList<Sport> getSport(String nameSearch, String locale) {
        ArrayList<Sport> sportList = new ArrayList<Sport>();
        Sport sport;

        String whereArgs = Column.nameSearch + " LIKE ? AND " + Column.locale + " = ?";
        String[] whereValues = new String[]{"%" + nameSearch + "%", locale};
        Cursor cursor = getDatabase().query(tableName,
                tableColumns,
                whereArgs,
                whereValues,
                null, null, Column.nameSearch);
        // An empty result fails moveToFirst and yields an empty list. Each row's ItemId, not its
        // _id, becomes the object id, and the row's locale builds the file name, e.g. de gives
        // Info_de.db.
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                String name_search = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
                int efficiency = cursor.getInt(cursor.getColumnIndex(Column.efficiency));
                int length = cursor.getInt(cursor.getColumnIndex(Column.length));
                int weight = cursor.getInt(cursor.getColumnIndex(Column.weight));

                int itemId = cursor.getInt(cursor.getColumnIndex(Column.itemId));
                String sportLocale = cursor.getString(cursor.getColumnIndex(Column.locale));

                String databaseName = InfoDatabase.fileInfoName + "_" + sportLocale + InfoDatabase.fileInfoExtension;

                sport = new SportPower();
                sport.setId(itemId);
                sport.setName(name);
                sport.setLowercaseName(name_search);
                ((SportPower) sport).setEfficiency(efficiency);
                ((SportPower) sport).setLength(length);
                ((SportPower) sport).setUserPercent(weight);

                sport.setDatabaseName(databaseName);

                sportList.add(sport);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return sportList;
    }

    /**
     * Uses the same row mapping as getSport but filters only by exact locale, so en returns every
     * en row sorted by NameSearch.
     */
    public ArrayList<Sport> getAllSport(String locale) {
        ArrayList<Sport> sportList = new ArrayList<>();
        Sport sport;

        String whereArgs =  Column.locale + " = ?";
        String[] whereValues = new String[]{locale};
        Cursor cursor = getDatabase().query(tableName,
                tableColumns,
                whereArgs, whereValues, null, null, Column.nameSearch);

        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                String name_search = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
                int efficiency = cursor.getInt(cursor.getColumnIndex(Column.efficiency));
                int length = cursor.getInt(cursor.getColumnIndex(Column.length));
                int weight = cursor.getInt(cursor.getColumnIndex(Column.weight));

                int itemId = cursor.getInt(cursor.getColumnIndex(Column.itemId));
                String sportLocale = cursor.getString(cursor.getColumnIndex(Column.locale));

                String databaseName = InfoDatabase.fileInfoName + "_" + sportLocale + InfoDatabase.fileInfoExtension;

                sport = new SportPower();
                sport.setId(itemId);
                sport.setName(name);
                sport.setLowercaseName(name_search);
                ((SportPower) sport).setEfficiency(efficiency);
                ((SportPower) sport).setLength(length);
                ((SportPower) sport).setUserPercent(weight);

                sport.setDatabaseName(databaseName);

                sportList.add(sport);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return sportList;
    }

}
