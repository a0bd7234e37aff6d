/*
 * Keeps a per-date record of which meal names were used and at what position, in a SQLite table
 * whose rows are matched by name and date. The two insertUsedEating overloads write a row by first
 * trying an update on that name and date, and insert only when nothing matched, so through them
 * each name appears at most once per date. getEatingsList merges one date's names into a caller's
 * list by stored position, and getAllEatings returns every row as Diary objects. updadeEatingIndex
 * and deleteEating act on a name across all dates at once.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Diary;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Таблица для хранения списка названий приемов пищи
 */
public class EatingTable{

    public static final String tableName = "Eatings";

    /**
     * Столбцы
     */
    private static class Column{
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String number = "Number";
        public static final String date = "Date";
    }

    /**
     * Projection used by every query in this class; getTableColumns hands out this same array
     * instance, so changing its contents changes what later queries select.
     */
    private final String tableColumns[] = new String[]{
            Column.id,
            Column.name,
            Column.number,
            Column.date
    };

    private SQLiteDatabase database;
    private DecimalFormat dec6;

    public EatingTable(SQLiteDatabase database){
        this.database = database;
        DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols();
        decimalSymbol.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000", decimalSymbol);
    }

    public String[] getTableColumns(){
        return tableColumns;
    }

    /**
     * Заполнить список приемами пищи для выбора определенной даты
     * @param date выбранная дата
     * @param eatings заполняемый массив
     */
    public void getEatingsList(String date, ArrayList<String> eatings) {
        String[] selectionArgs = new String[]{
                date
        };
        // Rows come back ordered by Number ascending, so lower positions are placed into the list
        // before higher ones.
        Cursor cursor = database.query(EatingTable.tableName, tableColumns, Column.date
                        + " = ?", selectionArgs,
                null, null, Column.number);

        // For a date with no rows moveToFirst returns false and the caller's list is left exactly
        // as it was.
        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                String eatingName = cursor.getString(cursor.getColumnIndex(Column.name));
                int number = cursor.getInt(cursor.getColumnIndex(Column.number));

                // A name already in the list, whether the caller put it there or an earlier row
                // added it, is skipped, so the list never gets the same name twice from this
                // method.
                boolean exist = false;
                for (int j = 0; j < eatings.size(); j++){
                    if (eatingName.equals(eatings.get(j)))
                        exist = true;
                }

                // A stored position that falls inside the current list inserts at that index and
                // shifts later entries right; any other position appends. For example, with
                // ["A","B"] a row "C" with number 1 gives ["A","C","B"], while number 5 gives
                // ["A","B","C"].
                if (!exist){
                    if (eatings.size() > number)
                        eatings.add(number, eatingName);
                    else
                        eatings.add(eatingName);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Обновляет или добавляет значение прием пищи в базу для истории
     * @param diary запись о съеденном приеме пищи
     * @param number позиция
     */
    public void insertUsedEating(Diary diary, int number){
        ContentValues values;
        values = new ContentValues();
        values.put(Column.name, diary.getEating());
        values.put(Column.number, number);
        values.put(Column.date, diary.getDate());
        String[] whereArgs;
        whereArgs = new String[]{
                diary.getEating(),
                diary.getDate()};
        // update returns the number of rows it changed; 0 means no row had this name and date yet,
        // so a new one is inserted, which makes the pair of name and date the upsert key.
        if (database.update(getTableName(), values, Column.name
                + " = ? AND " + Column.date + " = ?", whereArgs) == 0) {
            database.insert(getTableName(), null, values);
        }
    }

    /**
     * Обновляет или добавляет значение прием пищи в базу для истории
     * @param eatingName название приема пищи
     * @param number позиция
     * @param date дата
     */
    public void insertUsedEating(String eatingName, int number, String date){
        ContentValues values;
        values = new ContentValues();
        values.put(Column.name, eatingName);
        values.put(Column.number, number);
        values.put(Column.date, date);
        String[] whereArgs;
        whereArgs = new String[]{
                eatingName,
                date};
        // Same upsert as the Diary overload, with the name and date passed in directly instead of
        // read from a Diary.
        if (database.update(EatingTable.tableName, values, Column.name
                + " = ? AND " + Column.date + " = ?", whereArgs) == 0) {
            database.insert(EatingTable.tableName, null, values);
        }
    }

    /**
     * Функция для обновления позиции уже имеющегося завтрака, обеда и ужина
     * @param name название приема пищи
     * @param number позиция
     */
    public void updadeEatingIndex(String name, int number) {
        ContentValues values;
        values = new ContentValues();
        values.put(Column.name, name);
        values.put(Column.number, number);
        String[] whereArgs;
        whereArgs = new String[]{
                name
        };
        // The only condition is the name, so the position changes on every date that has this meal
        // name.
        database.update(EatingTable.tableName, values, Column.name
                + " = ?", whereArgs);
    }

    /**
     * Функция для удаления приема пищи
     * @param name название приема пищи
     */
    public void deleteEating(String name) {
        String[] whereArgs;
        whereArgs = new String[]{
                name
        };
        // Removes the name from every date, not from a single one.
        database.delete(EatingTable.tableName, Column.name
                + " = ?", whereArgs);
    }

    /**
     * Заполняет массив всех приемов пищи
     * @return массив приемов пищи
     */
    public ArrayList<Diary> getAllEatings(){
        ArrayList<Diary> lastEatings = new ArrayList<>();
        // Rows are ordered by the stored date text, so the result follows the textual order of the
        // dates.
        Cursor cursor = database.query(getTableName(), tableColumns,
                null, null, null, null, Column.date);

        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                String eatingName = cursor.getString(cursor.getColumnIndex(Column.name));
                int number = cursor.getInt(cursor.getColumnIndex(Column.number));
                String date = cursor.getString(cursor.getColumnIndex(Column.date));

                Diary diary = new Diary();
                diary.setEating(eatingName);
                diary.setDate(date);
                // The stored position is carried back in the Diary weight field; callers read it
                // from there.
                diary.setWeight(number);

                lastEatings.add(diary);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lastEatings;
    }

    public String getTableName(){
        return tableName;
    }
}
