/*
 * Stores sport entries that have a single Calorie value in the SportStopwatch table and reads them
 * back as SportStopwatch objects. insert writes the calorie as four-decimal text and puts a
 * diacritic-stripped lowercase name into NameSearch. getSport matches by substring and locale,
 * getAllSport by locale only, and both sort by NameSearch. InfoDatabase queries this table before
 * SportPowerTable for each locale, so these entries come first within a locale.
 */
package com.obvolix.caloriecount.database.info.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class SportStopwatchTable extends BaseTable {

    private DecimalFormat dec4;
    public final static String tableName = "SportStopwatch";

    private static class Column {
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String calorie = "Calorie";
        public static final String nameSearch = "NameSearch";

        public static final String itemId = "ItemId";
        public static final String locale = "Locale";
    }

    /**
     * Projection for both queries; the readers look each column up by name, so every name they
     * read must appear here.
     */
    public final String[] tableColumns = {
            Column.id, Column.name, Column.calorie,
            Column.nameSearch, Column.itemId, Column.locale
    };

    public SportStopwatchTable(SQLiteDatabase database) {
        super(database);

        // Locale.US with a '.' separator gives calorie text like 3.5000 rather than 3,5000, which
        // SQLite's numeric affinity on the FLOAT column can store as a number.
        DecimalFormatSymbols separators = new DecimalFormatSymbols(Locale.US);
        separators.setDecimalSeparator('.');
        dec4 = new DecimalFormat("0.0000", separators);
    }

    /**
     * An existing table of that name is dropped first, and its rows are lost; insert and the
     * queries always use SportStopwatch, whatever name is passed.
     */
    public void createTable(String tableName) {
        if (isHaveTable(tableName)) //проверяем, нет ли уже созданной таблицы и если есть , то удаляем
            deleteTable(tableName);

        String sqlCreate =  " CREATE TABLE [" + tableName + "] (   [_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "  [Name] TEXT, \n" +
                "  [Calorie] FLOAT, \n" +
                "  [NameSearch] TEXT, \n" +
                "  [ItemId] INTEGER, \n" +
                "  [Locale] TEXT(10));";
        getDatabase().execSQL(sqlCreate);
    }

    public void insert(SportStopwatch sportStopwatch) {
        ContentValues cv = new ContentValues();
        cv.put(Column.name, sportStopwatch.getName());
        // The calorie is rounded to four decimals, so 7.123456 is stored as 7.1235.
        cv.put(Column.calorie, dec4.format( sportStopwatch.getCalorie()));
        cv.put(Column.nameSearch, Localizer.replaceDiacritics(sportStopwatch.getLowercaseName()));
        cv.put(Column.itemId, sportStopwatch.getId());
        cv.put(Column.locale, sportStopwatch.getLocale());

        getDatabase().insert(tableName, null, cv);
    }

    public ArrayList<Sport> getSport(String nameSearch, String locale) {
        ArrayList<Sport> sportList = new ArrayList<Sport>();
        Sport sport;

        String whereArgs = Column.nameSearch + " LIKE ? " +
                " AND " + Column.locale + " = ?";
        // This is a substring match on NameSearch; the argument isn't normalised here, so it must
        // already be lowercase and stripped like the stored names, and a % or _ in it acts as a
        // wildcard.
        String[] whereValues = new String[]{"%" + nameSearch + "%", locale};
        Cursor cursor = getDatabase().query(tableName,
                tableColumns,
                whereArgs, whereValues, null, null, Column.nameSearch);
        // Zero rows skips the loop and returns an empty list; getCount is re-read on each pass but
        // stays fixed for this cursor.
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++){
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
                String name_search = cursor.getString(cursor.getColumnIndex(Column.nameSearch));

                // ItemId, not the row's _id, becomes the object id, and the row's locale only
                // forms the file name, e.g. pl gives Info_pl.db.
                int itemId = cursor.getInt(cursor.getColumnIndex(Column.itemId));
                String sportLocale = cursor.getString(cursor.getColumnIndex(Column.locale));

                String databaseName = InfoDatabase.fileInfoName + "_" + sportLocale + InfoDatabase.fileInfoExtension;

                sport = new SportStopwatch();
                sport.setId(itemId);
                sport.setName (name);
                ((SportStopwatch) sport).setCalorie (calorie);
                sport.setLowercaseName (name_search);
                sport.setDatabaseName(databaseName);

                sportList.add(sport);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return sportList;
    }

    public ArrayList<Sport> getAllSport(String locale) {
        ArrayList<Sport> sportList = new ArrayList<Sport>();
        Sport sport;

        String whereArgs = Column.locale + " = ?";
        String[] whereValues = new String[]{locale};
        Cursor cursor = getDatabase().query(tableName, tableColumns, whereArgs, whereValues, null, null, Column.nameSearch);

        // Uses the same mapping as getSport, filtered only by exact locale and sorted by
        // NameSearch.
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++){
                int id = cursor.getInt(cursor.getColumnIndex(Column.id));
                String name = cursor.getString(cursor.getColumnIndex(Column.name));
                float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
                String name_search = cursor.getString(cursor.getColumnIndex(Column.nameSearch));

                int itemId = cursor.getInt(cursor.getColumnIndex(Column.itemId));
                String sportLocale = cursor.getString(cursor.getColumnIndex(Column.locale));

                String databaseName = InfoDatabase.fileInfoName + "_" + sportLocale + InfoDatabase.fileInfoExtension;

                sport = new SportStopwatch();
                sport.setId(itemId);
                sport.setName (name);
                ((SportStopwatch) sport).setCalorie (calorie);
                sport.setLowercaseName (name_search);
                sport.setDatabaseName(databaseName);

                sportList.add(sport);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return sportList;
    }

}
