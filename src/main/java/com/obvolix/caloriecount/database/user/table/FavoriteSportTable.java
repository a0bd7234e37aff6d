/*
 * Stores favourite sports from named sport databases in one table holding two kinds of entry, told
 * apart by the SportType column: 0 for SportStopwatch, which keeps a calorie value, and 1 for
 * SportPower, which keeps efficiency, length and a user percentage. Every write branches on the
 * runtime class of the Sport, fills the other kind's columns with zeros, and matches rows by sport
 * id, type and database name. insertFavoriteSport updates or inserts, updateFavoriteSport only
 * updates, deleteFavoriteSport removes, and getFavoriteSports rebuilds the matching subclass from
 * each row, sorted by name.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportPower;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Таблица для списка избранных видов спорта из основной базы
 */
public class FavoriteSportTable{

    public static final String tableName = "FavoriteSport";

    /**
     * Столбцы
     */
    private static class Column{
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String calorie = "Calorie";
        public static final String efficiency = "Efficiency";
        public static final String length = "Length";
        public static final String weight = "Weight";
        public static final String sportId = "SportId";
        public static final String sportType = "SportType";
        public static final String databaseName = "DatabaseName";
    }

    /**
     * Projection shared by every query here; getTableColumns returns this same array instance.
     */
    private final String tableColumns[] = new String[]{
            Column.id,
            Column.name,
            Column.calorie,
            Column.efficiency,
            Column.length,
            Column.weight,
            Column.sportId,
            Column.sportType,
            Column.databaseName
    };

    private SQLiteDatabase database;
    private DecimalFormat dec6;

    public FavoriteSportTable(SQLiteDatabase database){
        this.database = database;
        DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols();
        decimalSymbol.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", decimalSymbol);
    }

    public String[] getTableColumns(){
        return tableColumns;
    }

    /**
     * Функция для возвращения массива всех избранных видов спорта
     * (тип 0 - по секундомеру, тип 1 - силовой)
     * @return массив избранных видов спорта
     */
    public ArrayList<Sport> getFavoriteSports(){
        ArrayList<Sport> favoriteSports = new ArrayList<>();

        Cursor cursor = database.query(getTableName(), getTableColumns(),
                null, null, null, null, Column.name);

        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                // The type column decides which subclass is built and which columns are read; a
                // row with any type other than 0 or 1 is skipped and does not appear in the
                // result.
                int sportType = cursor.getInt(cursor.getColumnIndex(Column.sportType));
                if (sportType == 0){
                    SportStopwatch sportStopwatch = new SportStopwatch();
                    String name = cursor.getString(cursor.getColumnIndex(Column.name));
                    // For the stopwatch kind only Calorie is read; the efficiency, length and
                    // weight columns are ignored.
                    float calorie = cursor.getFloat(cursor.getColumnIndex(Column.calorie));
                    int sportId = cursor.getInt(cursor.getColumnIndex(Column.sportId));
                    String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));

                    sportStopwatch.setId(sportId);
                    sportStopwatch.setName(name);
                    sportStopwatch.setCalorie(calorie);
                    sportStopwatch.setDatabaseName(databaseName);

                    favoriteSports.add(sportStopwatch);
                }else if (sportType == 1){
                    SportPower sportPower = new SportPower();
                    String name = cursor.getString(cursor.getColumnIndex(Column.name));
                    int efficiency = cursor.getInt(cursor.getColumnIndex(Column.efficiency));
                    int length = cursor.getInt(cursor.getColumnIndex(Column.length));
                    // The Weight column holds the user percentage of a power sport.
                    int userPercent = cursor.getInt(cursor.getColumnIndex(Column.weight));
                    int sportId = cursor.getInt(cursor.getColumnIndex(Column.sportId));
                    String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));

                    sportPower.setId(sportId);
                    sportPower.setName(name);
                    sportPower.setEfficiency(efficiency);
                    sportPower.setLength(length);
                    sportPower.setUserPercent(userPercent);
                    sportPower.setDatabaseName(databaseName);

                    favoriteSports.add(sportPower);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return favoriteSports;
    }

    /**
     * Вставляет вид спорта в список избранного
     * @param sport вид спорта, подлежащий вставке
     */
    public void insertFavoriteSport(Sport sport) {
        ContentValues values;
        // A Sport that is neither a SportStopwatch nor a SportPower matches neither branch and
        // nothing is written.
        if (sport instanceof SportStopwatch) {
            SportStopwatch sportStopwatch = (SportStopwatch) sport;
            values = new ContentValues();
            values.put(Column.name, sportStopwatch.getName());
            values.put(Column.calorie, sportStopwatch.getCalorie());
            values.put(Column.efficiency, 0);
            values.put(Column.length, 0);
            values.put(Column.weight, 0);
            values.put(Column.sportId, sportStopwatch.getId());
            // Type 0 marks the stopwatch kind, and the power-only columns are zeroed.
            values.put(Column.sportType, 0);
            values.put(Column.databaseName, sportStopwatch.getDatabaseName());
            // The type is part of the match, so a stopwatch and a power sport with the same id and
            // database name occupy separate rows.
            String[] whereArgs = new String[]{
                    Integer.toString(sportStopwatch.getId()),
                    Integer.toString(0),
                    sportStopwatch.getDatabaseName()};
            // When update reports zero changed rows, no favourite with this id, type and database
            // name existed, so one is inserted; otherwise the existing row is overwritten.
            if (database.update(getTableName(), values, Column.sportId
                    + " = ? AND " + Column.sportType + " = ? AND " + Column.databaseName + " = ?", whereArgs) == 0) {
                database.insert(getTableName(), null, values);
            }

        }else if (sport instanceof SportPower) {
            SportPower sportPower = (SportPower) sport;
            values = new ContentValues();
            values.put(Column.name, sportPower.getName());
            // Calorie is zeroed for the power kind; its own values go into efficiency, length and
            // weight.
            values.put(Column.calorie, 0);
            values.put(Column.efficiency, sportPower.getEfficiency());
            values.put(Column.length, sportPower.getLength());
            // The user percentage is kept in the Weight column, and getFavoriteSports reads it
            // back into setUserPercent.
            values.put(Column.weight, sportPower.getUserPercent());
            values.put(Column.sportId, sportPower.getId());
            values.put(Column.sportType, 1);
            values.put(Column.databaseName, sportPower.getDatabaseName());
            String[] whereArgs = new String[]{
                    Integer.toString(sportPower.getId()),
                    Integer.toString(1),
                    sportPower.getDatabaseName()};
            if (database.update(getTableName(), values, Column.sportId
                    + " = ? AND " + Column.sportType + " = ? AND " + Column.databaseName + " = ?", whereArgs) == 0) {
                database.insert(getTableName(), null, values);
            }
        }
    }

    /**
     * Функция для обновления данных вида спорта в списке избранного
     * @param sport обновляемый вид спорта
     */
    public void updateFavoriteSport(Sport sport){
        ContentValues values;
        if (sport instanceof SportStopwatch) {
            SportStopwatch sportStopwatch = (SportStopwatch) sport;
            values = new ContentValues();
            values.put(Column.name, sportStopwatch.getName());
            values.put(Column.calorie, sportStopwatch.getCalorie());
            values.put(Column.efficiency, 0);
            values.put(Column.length, 0);
            values.put(Column.weight, 0);
            values.put(Column.sportId, sportStopwatch.getId());
            values.put(Column.sportType, 0);
            values.put(Column.databaseName, sportStopwatch.getDatabaseName());
            String[] whereArgs = new String[]{
                    Integer.toString(sportStopwatch.getId()),
                    Integer.toString(0),
                    sportStopwatch.getDatabaseName()};
            // Unlike insertFavoriteSport, nothing is added when no row matches.
            database.update(getTableName(), values, Column.sportId
                    + " = ? AND " + Column.sportType + " = ? AND " + Column.databaseName + " = ?", whereArgs);
        }else if (sport instanceof SportPower) {
            SportPower sportPower = (SportPower) sport;
            values = new ContentValues();
            values.put(Column.name, sportPower.getName());
            values.put(Column.calorie, 0);
            values.put(Column.efficiency, sportPower.getEfficiency());
            values.put(Column.length, sportPower.getLength());
            values.put(Column.weight, sportPower.getUserPercent());
            values.put(Column.sportId, sportPower.getId());
            values.put(Column.sportType, 1);
            values.put(Column.databaseName, sportPower.getDatabaseName());
            String[] whereArgs = new String[]{
                    Integer.toString(sportPower.getId()),
                    Integer.toString(1),
                    sportPower.getDatabaseName()};
            database.update(getTableName(), values, Column.sportId
                    + " = ? AND " + Column.sportType + " = ? AND " + Column.databaseName + " = ?", whereArgs);
        }
    }

    /**
     * Функция для удаления вида спорта из списка избранного
     * @param sport удаляемый вид спорта
     */
    public void deleteFavoriteSport(Sport sport){
        // The type in the match comes from the sport's class, so this deletes the same row that
        // insertFavoriteSport wrote for an object of that kind.
        if (sport instanceof SportStopwatch) {
            SportStopwatch sportStopwatch = (SportStopwatch) sport;
            String[] whereArgs = new String[]{
                    Integer.toString(sportStopwatch.getId()),
                    Integer.toString(0),
                    sportStopwatch.getDatabaseName()};
            database.delete(getTableName(), Column.sportId
                    + " = ? AND " + Column.sportType + " = ? AND " + Column.databaseName + " = ?", whereArgs);
        }else if (sport instanceof SportPower) {
            SportPower sportPower = (SportPower) sport;
            String[] whereArgs = new String[]{
                    Integer.toString(sportPower.getId()),
                    Integer.toString(1),
                    sportPower.getDatabaseName()};
            database.delete(getTableName(), Column.sportId
                    + " = ? AND " + Column.sportType + " = ? AND " + Column.databaseName + " = ?", whereArgs);
        }
    }

    /**
     * Меняет название базы у видов спорта
     * @param newDatabaseName новое название
     * @param oldDatabaseName старое название
     */
    public void changeSportDatabaseName(String newDatabaseName, String oldDatabaseName){
        ContentValues values = new ContentValues();
        values.put(Column.databaseName, newDatabaseName);
        String[] whereArgs = new String[]{
                oldDatabaseName};
        // Moves favourites of both kinds from the old database name to the new one.
        database.update(FavoriteSportTable.tableName, values,
                Column.databaseName
                        + " = ?", whereArgs);
    }

    public String getTableName(){
        return tableName;
    }
}
