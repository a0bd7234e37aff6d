/*
 * Stores the sports a user adds in the Sport table of the user database and reads them back as
 * SportStopwatch objects or, with every column as text, as SportString objects. Each row holds a
 * name, a calorie value written through dec6 as six-decimal text, and NameSearch. NameSearch is
 * the lowercase name passed through Localizer.replaceDiacritics; getSport searches it and every
 * query here sorts by it. Rows are inserted without an id, updated and deleted by _id, and checked
 * for duplicates by name and calorie text in isHaveSport.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportStopwatch;
import com.obvolix.caloriecount.object.SportString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * База данных со всеми видами спорта внесенных пользователем в таблицу
 *
 */

public class SportTable {

    /**
     * Database handle supplied by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase database;

    private static final int TYPE_SPORT_STOPWATCH = 0;
    private static final int TYPE_SPORT_POWER = 1;

    /**
     * Column names the Sport schema must match; NameSearch is used both as the search key and as
     * the sort key.
     */
    private static class Column {
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String calorie = "Calorie";
        public static final String nameSearch = "NameSearch";
    }

    public static final String tableName = "Sport";

    /**
     * Projection used by every query here; all four columns are fetched even where only some are
     * read.
     */
    private final String[] tableColumns = {
            Column.id,
            Column.name,
            Column.calorie,
            Column.nameSearch
    };

    private DecimalFormat dec6;

    public SportTable(SQLiteDatabase database) {
        this.database = database;
        initUserDatabaseSettings();
    }

    /**
     * Задать точку как разделитель дробной части в числах при записи в базу
     */
    private void initUserDatabaseSettings() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        // A point separator and six decimals whatever the device locale, e.g. a calorie of 350 is
        // written as "350.000000".
        dec6 = new DecimalFormat("0.000000", dfs);
    }

    /**
     * Returns the sports whose NameSearch contains sportName, sorted by NameSearch, or an empty
     * list. Matching follows SQLite LIKE, which ignores case only for ASCII letters, so search
     * text lowercased and stripped of diacritics like the stored keys matches most reliably.
     */
    public ArrayList<Sport> getSport(String sportName) {
        ArrayList<Sport> listSport = new ArrayList<>();

        String selection = Column.nameSearch + " LIKE ?";
        // The % on both sides makes this a substring match; any % or _ inside sportName also act
        // as wildcards.
        String[] selectionArgs = {"%" + sportName + "%"};
        //Получить данные из таблицы
        Cursor cursor = database.query(SportTable.tableName, tableColumns, selection, selectionArgs, null,
                null, Column.nameSearch);

        if (cursor.moveToFirst()) {
            int idCursorColumn, nameCursorColumn, calorieCursorColumn, nameSearchCursorColumn;
            int id;
            String name, nameSearch;
            float calorieDouble;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(Column.id);
            nameCursorColumn = cursor.getColumnIndex(Column.name);
            calorieCursorColumn = cursor.getColumnIndex(Column.calorie);
            nameSearchCursorColumn = cursor.getColumnIndex(Column.nameSearch);


            // Reads each row once: the cursor starts on the first row and the moveToNext at the
            // end of each pass advances it.
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(idCursorColumn);
                name = cursor.getString(nameCursorColumn);
                calorieDouble = cursor.getFloat(calorieCursorColumn);
                nameSearch = cursor.getString(nameSearchCursorColumn);

                Sport sport;
                // Every row becomes a SportStopwatch; the casts call its setters for id and
                // calorie.
                sport = new SportStopwatch();
                ((SportStopwatch) sport).setId(id);
                sport.setName(name);
                sport.setLowercaseName(nameSearch);
                ((SportStopwatch) sport).setCalorie(calorieDouble);
                sport.setDatabaseName("User.db");

                listSport.add(sport);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return listSport;
    }

    /**
     * Returns a default SportStopwatch when no row has this _id, never null.
     */
    public SportStopwatch getSportById(String id) {
        SportStopwatch sport = new SportStopwatch();

        String whereClause = Column.id + " = ?";
        String[] whereArgs = {id};

        //Получить данные из таблицы
        Cursor cursor = database.query(SportTable.tableName, tableColumns, whereClause, whereArgs, null,
                null, Column.nameSearch);

        if (cursor.moveToFirst()) {
            int idCursorColumn, nameCursorColumn, calorieCursorColumn, nameSearchCursorColumn;
            int idDb;
            String name, nameSearch;
            float calorieDouble;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(Column.id);
            nameCursorColumn = cursor.getColumnIndex(Column.name);
            calorieCursorColumn = cursor.getColumnIndex(Column.calorie);
            nameSearchCursorColumn = cursor.getColumnIndex(Column.nameSearch);

            // Only the first row of the result is read; there is no loop here.
            idDb = cursor.getInt(idCursorColumn);
            name = cursor.getString(nameCursorColumn);
            calorieDouble = cursor.getFloat(calorieCursorColumn);
            nameSearch = cursor.getString(nameSearchCursorColumn);

            sport.setId(idDb);
            sport.setName(name);
            sport.setLowercaseName(nameSearch);
            sport.setCalorie(calorieDouble);
            sport.setDatabaseName("User.db");
        }

        cursor.close();
        return sport;
    }

    /*
     * Получить все виды спорта из базы данных
     *
     */

    public ArrayList<Sport> getAllSport() {
        // Every row of the table, sorted by NameSearch, as SportStopwatch objects; empty when the
        // table is empty.
        ArrayList<Sport> listAllSport = new ArrayList<>();

        //Получить данные из таблицы
        Cursor cursor = database.query(SportTable.tableName, tableColumns, null, null, null,
                null, Column.nameSearch);

        if (cursor.moveToFirst()) {
            int idCursorColumn, nameCursorColumn, calorieCursorColumn, nameSearchCursorColumn;
            int id;
            String name, nameSearch;
            float calorieDouble;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(Column.id);
            nameCursorColumn = cursor.getColumnIndex(Column.name);
            calorieCursorColumn = cursor.getColumnIndex(Column.calorie);
            nameSearchCursorColumn = cursor.getColumnIndex(Column.nameSearch);

            Sport sport;

            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(idCursorColumn);
                name = cursor.getString(nameCursorColumn);
                calorieDouble = cursor.getFloat(calorieCursorColumn);
                nameSearch = cursor.getString(nameSearchCursorColumn);

                    // A new object is created on each pass, so each list entry is a distinct
                    // instance.
                    sport = new SportStopwatch();
                    ((SportStopwatch) sport).setId(id);
                    sport.setName(name);
                    sport.setLowercaseName(nameSearch);
                    ((SportStopwatch) sport).setCalorie(calorieDouble);
                    sport.setDatabaseName("User.db");

                listAllSport.add(sport);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return listAllSport;
    }

	/*
	 * Добавить новый вид спорта в базу пользователя
	 *
	 */

    public void insertNewSport(SportStopwatch sport) {
        ContentValues values = new ContentValues();

        values.put(Column.name, sport.getName());
        values.put(Column.calorie, dec6.format(sport.getCalorie()));
        // NameSearch is built here from the lowercase name with diacritics replaced, keeping
        // search keys in the form getSport matches against.
        values.put(Column.nameSearch, Localizer.replaceDiacritics(sport.getLowercaseName()));

        database.insert(SportTable.tableName, null, values);
    }


    /*
	 * Обновить данные в таблице "Спорт" о виде спорта
	 *
	 */

    public void updateSport(SportStopwatch sport) {
        // Matches by _id; if no row has that id, update changes nothing and the result is not
        // checked.
        String whereClause = Column.id + " = ?";
        String[] whereArgs = {Integer.toString(sport.getId())};

        ContentValues values = new ContentValues();
        values.put(Column.name, sport.getName());
        values.put(Column.calorie, dec6.format(sport.getCalorie()));
        // NameSearch is rebuilt from the new name so that search and sort follow a rename.
        values.put(Column.nameSearch, Localizer.replaceDiacritics(sport.getLowercaseName()));
        database.update(SportTable.tableName, values, whereClause, whereArgs);

    }

    /**
     * Удалить вид спорта из списка "Спорт"
     *
     * @param id - строка с id вида спорта
     */

    public void deleteSport(String id) {
        String whereClause = Column.id + " = ?";
        String[] whereArgs = {id};
        // Removes the row whose _id equals the given text; nothing happens if none matches.
        database.delete(SportTable.tableName, whereClause, whereArgs);
    }

    /**
     * Удалить спорт из списка "Спорт"
     *
     * @param  sport - вид спорта
     */

    public void deleteSport(Sport sport) {
        String whereClause = Column.id + " = ?";
        String[] whereArgs = {Integer.toString(sport.getId())};
        // Same delete as the String overload, with the id taken from the sport object.
        database.delete(SportTable.tableName, whereClause, whereArgs);
    }

    /**
     * Проверить, есть ли такой вид спорта в списке (совпадают название и калории)
     * @param  sport - выбранный пользователем вид спорта
     * @return - возвращает да или нет (true or false)
     */

    public boolean isHaveSport(SportString sport) {
        // Stays false unless a row with the same name and calorie text is found.
        boolean isHaveProduct = false;
        String whereClause = Column.name + " = ?";
        // An exact name filter; the equals check below repeats it, so the result depends on the
        // calorie.
        String[] whereArgs = {sport.getName()};

        //Получить данные из таблицы
        Cursor cursor = database.query(SportTable.tableName, tableColumns, whereClause,
                whereArgs, null,
                null, Column.nameSearch);


        if (cursor.moveToFirst()) {
            int nameCursorColumn, calorieCursorColumn;
            String name, calorie;

            //Получить положение курсора
            nameCursorColumn = cursor.getColumnIndex(Column.name);
            calorieCursorColumn = cursor.getColumnIndex(Column.calorie);

            for (int i = 0; i < cursor.getCount(); i++) {
                name = cursor.getString(nameCursorColumn);
                // Calorie is read and compared as text, so both sides must have the same textual
                // form; numerically equal values written differently do not count as a match.
                calorie = cursor.getString(calorieCursorColumn);
                // Advancing before the comparison does no harm, because name and calorie were
                // already read.
                cursor.moveToNext();
                if (name.equals(sport.getName()) && (calorie.equals(sport.getCalorie()))) {
                    isHaveProduct = true;
                }
            }
        }
        cursor.close();
        return isHaveProduct;
    }

    /**
     * Same rows and order as getAllSport, but every value, including _id, is read as text into
     * SportString objects, the type isHaveSport takes.
     */
    public ArrayList<SportString> getAllSportStrings() {
        ArrayList<SportString> listAllSport = new ArrayList<>();

        //Получить данные из таблицы
        Cursor cursor = database.query(SportTable.tableName, tableColumns, null, null, null,
                null, Column.nameSearch);

        if (cursor.moveToFirst()) {
            int idCursorColumn, nameCursorColumn, calorieCursorColumn, nameSearchCursorColumn;
            String id, name, nameSearch, calorie;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(Column.id);
            nameCursorColumn = cursor.getColumnIndex(Column.name);
            calorieCursorColumn = cursor.getColumnIndex(Column.calorie);

            nameSearchCursorColumn = cursor.getColumnIndex(Column.nameSearch);

            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getString(idCursorColumn);
                name = cursor.getString(nameCursorColumn);
                calorie = cursor.getString(calorieCursorColumn);

                nameSearch = cursor.getString(nameSearchCursorColumn);

                SportString sport;
                sport = new SportString();
                sport.setId(id);
                sport.setName(name);
                sport.setLowercaseName(nameSearch);
                sport.setCalorie(calorie);
                sport.setDatabaseName("User.db");

                listAllSport.add(sport);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return listAllSport;
    }


}
