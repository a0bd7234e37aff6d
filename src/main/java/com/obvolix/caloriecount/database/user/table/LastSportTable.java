/*
 * Keeps a dated list of recently used sports in which one table holds two kinds of Sport, told
 * apart by the SportType column. Type 0 rows become SportStopwatch objects that keep a calorie
 * value. Type 1 rows become SportPower objects that keep efficiency, length and a user percent.
 * Every write method branches on the runtime class of the Sport, so each kind writes its own
 * fields and zeros in the columns it does not use. The key used to find a row is SportId,
 * SportType and DatabaseName together, which lets a stopwatch sport and a power sport share an id
 * without clashing.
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

public class LastSportTable {

    public static final String tableName = "LastSport";
    private SQLiteDatabase database;

    /**
     * Projection used by both read queries; _id is fetched but not read.
     */
    private final String[] tableColumns = {
            Column.id,
            Column.date,
            Column.name,
            Column.calorie,
            Column.efficiency,
            Column.length,
            Column.weight,
            Column.sportId,
            Column.sportType,
            Column.databaseName
    };

    private DecimalFormat dec6;

    public LastSportTable(SQLiteDatabase database) {
        this.database = database;

        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
        dfSymbols.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", dfSymbols);
    }

    /**
     * Returns the field itself rather than a copy, so a caller changing an element would alter
     * later queries.
     */
    public String[] getTableColumns() {
        return tableColumns;
    }

    // Sport type 0 is a stopwatch sport, 1 is a power sport
    public ArrayList<Sport> getLastSports(String tillDate, String fromDate) {
        ArrayList<Sport> sportList = new ArrayList<>();

        // tillDate is the upper bound and fromDate the lower, bound in that order to an inclusive
        // BETWEEN.
        String[] whereArgs = new String[] {fromDate, tillDate};
        // Rows come back sorted by Date ascending.
        Cursor sports = database.query(getTableName(), getTableColumns(), Column.date + " " + "BETWEEN ? AND ?", whereArgs, null, null, Column.date);
        if (sports.moveToFirst()) {
            // The loop runs getCount() times and advances the cursor at its end, so each row is
            // read once.
            for (int j=0; j<sports.getCount(); j++) {

                // SportType picks which subclass to build. A row with any value other than 0 or 1
                // is skipped and adds nothing to the list.
                int sportType = sports.getInt(sports.getColumnIndex(Column.sportType));
                if (sportType == 0) {
                    SportStopwatch sport = new SportStopwatch();

                    String name = sports.getString(sports.getColumnIndex(Column.name));
                    float calorie = sports.getFloat(sports.getColumnIndex(Column.calorie));
                    // The Sport's id comes from SportId, the key shared with the other write
                    // methods, not from the row's _id.
                    int id = sports.getInt(sports.getColumnIndex(Column.sportId));
                    String databaseName = sports.getString(sports.getColumnIndex(Column.databaseName));

                    sport.setId(id);
                    sport.setName(name);
                    sport.setCalorie(calorie);
                    sport.setDatabaseName(databaseName);
                    sportList.add(sport);
                }
                else if (sportType == 1) {
                    SportPower power = new SportPower();

                    String name = sports.getString(sports.getColumnIndex(Column.name));
                    int efficiency = sports.getInt(sports.getColumnIndex(Column.efficiency));
                    int length = sports.getInt(sports.getColumnIndex(Column.length));
                    // The Weight column holds the user percent given to setUserPercent.
                    int weightPercent = sports.getInt(sports.getColumnIndex(Column.weight));
                    int id = sports.getInt(sports.getColumnIndex(Column.sportId));
                    String databaseName = sports.getString(sports.getColumnIndex(Column.databaseName));

                    power.setId(id);
                    power.setName(name);
                    power.setEfficiency(efficiency);
                    power.setLength(length);
                    power.setUserPercent(weightPercent);
                    power.setDatabaseName(databaseName);
                    sportList.add(power);
                }

                // The cursor is advanced outside both branches, so a skipped row still moves the
                // loop on.
                sports.moveToNext();
            }
        }

        // Closing here releases the cursor even when the range held no rows.
        sports.close();
        return sportList;
    }

    /**
     * Records a use of the sport at dateTime. A Sport that is neither a SportStopwatch nor a
     * SportPower is not stored.
     */
    public void insertLastSport(Sport sport, String dateTime) {
        if (sport instanceof SportStopwatch) {

            SportStopwatch sportStopwatch = (SportStopwatch) sport;

            ContentValues values = new ContentValues();
            values.put(Column.date, dateTime);
            values.put(Column.name, sportStopwatch.getName());
            values.put(Column.calorie, sportStopwatch.getCalorie());
            // Stopwatch rows carry only a calorie value, so the power-only columns are filled with
            // 0.
            values.put(Column.efficiency, 0);
            values.put(Column.length, 0);
            values.put(Column.weight, 0);
            values.put(Column.sportId, sportStopwatch.getId());
            values.put(Column.sportType, 0);
            values.put(Column.databaseName, sportStopwatch.getDatabaseName());

            // The delete uses the same three-part key, so an earlier row for this stopwatch sport
            // is removed and the insert below leaves one row dated dateTime.
            String[] whereArgs = new String[] {Integer.toString(sportStopwatch.getId()), Integer.toString(0), sportStopwatch.getDatabaseName()};
            database.delete(getTableName(), Column.sportId + " = ?" + " AND " + Column.sportType + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);

            // The row id returned by insert is not passed back to the caller.
            database.insert(getTableName(), null, values);
        }
        else if (sport instanceof SportPower) {

            SportPower sportPower = (SportPower) sport;

            ContentValues values = new ContentValues();
            values.put(Column.date, dateTime);
            values.put(Column.name, sportPower.getName());
            // Power rows do not keep a calorie value, so Calorie is set to 0; the power fields
            // fill the other columns.
            values.put(Column.calorie, 0);
            values.put(Column.efficiency, sportPower.getEfficiency());
            values.put(Column.length, sportPower.getLength());
            values.put(Column.weight, sportPower.getUserPercent());
            values.put(Column.sportId, sportPower.getId());
            values.put(Column.sportType, 1);
            values.put(Column.databaseName, sportPower.getDatabaseName());

            // Type 1 in the key limits the delete to the power row with this id and database name,
            // leaving any stopwatch row with the same id in place.
            String[] whereArgs = new String[] {Integer.toString(sportPower.getId()), Integer.toString(1), sportPower.getDatabaseName()};
            database.delete(getTableName(), Column.sportId + " = ?" + " AND " + Column.sportType + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);

            database.insert(getTableName(), null, values);
        }
    }

    /**
     * Rewrites the stored fields of the matching row without touching Date, so its place in the
     * list stays the same. Types other than the two subclasses cause no update.
     */
    public void updateLastSport(Sport sport) {
        if (sport instanceof SportStopwatch) {

            SportStopwatch sportStopwatch = (SportStopwatch) sport;

            ContentValues values = new ContentValues();
            values.put(Column.name, sportStopwatch.getName());
            values.put(Column.calorie, sportStopwatch.getCalorie());
            values.put(Column.efficiency, 0);
            values.put(Column.length, 0);
            values.put(Column.weight, 0);
            values.put(Column.sportId, sportStopwatch.getId());
            values.put(Column.sportType, 0);
            values.put(Column.databaseName, sportStopwatch.getDatabaseName());

            String[] whereArgs = new String[] {Integer.toString(sportStopwatch.getId()), Integer.toString(0), sportStopwatch.getDatabaseName()};
            // Only the row whose id, type 0 and database name all match is changed.
            database.update(getTableName(), values, Column.sportId + " = ?" + " AND " + Column.sportType + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);
        }
        else if (sport instanceof SportPower) {

            SportPower sportPower = (SportPower) sport;

            ContentValues values = new ContentValues();
            values.put(Column.name, sportPower.getName());
            values.put(Column.calorie, 0);
            values.put(Column.efficiency, sportPower.getEfficiency());
            values.put(Column.length, sportPower.getLength());
            values.put(Column.weight, sportPower.getUserPercent());
            values.put(Column.sportId, sportPower.getId());
            values.put(Column.sportType, 1);
            values.put(Column.databaseName, sportPower.getDatabaseName());

            String[] whereArgs = new String[] {Integer.toString(sportPower.getId()), Integer.toString(1), sportPower.getDatabaseName()};
            // Matches on type 1, so a stopwatch row with the same id and database name is not
            // overwritten.
            database.update(getTableName(), values, Column.sportId + " = ?" + " AND " + Column.sportType + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);
        }
    }

    /**
     * Removes the row with the sport's id, type and database name; another class of Sport deletes
     * nothing.
     */
    public void deleteLastSport(Sport sport) {
        if (sport instanceof SportStopwatch) {

            SportStopwatch sportStopwatch = (SportStopwatch) sport;

            String[] whereArgs = new String[] {Integer.toString(sportStopwatch.getId()), Integer.toString(0), sportStopwatch.getDatabaseName()};
            database.delete(getTableName(), Column.sportId + " = ?" + " AND " + Column.sportType + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);
        }
        else if (sport instanceof SportPower) {

            SportPower sportPower = (SportPower) sport;

            String[] whereArgs = new String[] {Integer.toString(sportPower.getId()), Integer.toString(1), sportPower.getDatabaseName()};
            database.delete(getTableName(), Column.sportId + " = ?" + " AND " + Column.sportType + " = ?" + " AND " + Column.databaseName + " = ?", whereArgs);
        }
    }

    /**
     * Reads every row in Date order with the same type dispatch as getLastSports but no date
     * range.
     */
    public ArrayList<Sport> getAllLastSports() {
        ArrayList<Sport> sportList = new ArrayList<>();

        Cursor sports = database.query(getTableName(), getTableColumns(), null, null, null, null, Column.date);
        if (sports.moveToFirst()) {
            for (int j=0; j<sports.getCount(); j++) {

                int sportType = sports.getInt(sports.getColumnIndex(Column.sportType));
                if (sportType == 0) {
                    SportStopwatch sport = new SportStopwatch();

                    String name = sports.getString(sports.getColumnIndex(Column.name));
                    float calorie = sports.getFloat(sports.getColumnIndex(Column.calorie));
                    int id = sports.getInt(sports.getColumnIndex(Column.sportId));
                    String databaseName = sports.getString(sports.getColumnIndex(Column.databaseName));

                    sport.setId(id);
                    sport.setName(name);
                    sport.setCalorie(calorie);
                    sport.setDatabaseName(databaseName);
                    sportList.add(sport);
                }
                else if (sportType == 1) {
                    SportPower power = new SportPower();

                    String name = sports.getString(sports.getColumnIndex(Column.name));
                    int efficiency = sports.getInt(sports.getColumnIndex(Column.efficiency));
                    int length = sports.getInt(sports.getColumnIndex(Column.length));
                    int weightPercent = sports.getInt(sports.getColumnIndex(Column.weight));
                    int id = sports.getInt(sports.getColumnIndex(Column.sportId));
                    String databaseName = sports.getString(sports.getColumnIndex(Column.databaseName));

                    power.setId(id);
                    power.setName(name);
                    power.setEfficiency(efficiency);
                    power.setLength(length);
                    power.setUserPercent(weightPercent);
                    power.setDatabaseName(databaseName);
                    sportList.add(power);
                }

                sports.moveToNext();
            }
        }

        sports.close();
        return sportList;
    }

    /**
     * Moves all rows from oldDatabaseName to newDatabaseName, whatever their type.
     */
    public void changeSportDatabaseName(String newDatabaseName, String oldDatabaseName) {
        ContentValues values = new ContentValues();
        values.put(Column.databaseName, newDatabaseName);

        String[] whereArgs = new String[] {oldDatabaseName};
        database.update(tableName, values, Column.databaseName + " = ?", whereArgs);
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Column names for the LastSport table, shared by queries, where clauses and ContentValues
     * keys.
     */
    private static class Column {
        public static final String id = "_id";
        public static final String date = "Date";
        public static final String name = "Name";
        public static final String calorie = "Calorie";
        public static final String efficiency = "Efficiency";
        public static final String length = "Length";
        public static final String weight = "Weight";
        public static final String sportId = "SportId";
        public static final String sportType = "SportType";
        public static final String databaseName = "DatabaseName";
    }
}
