package com.obvolix.caloriecount.database.info.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Common base for the table wrappers; each wrapper shares the SQLiteDatabase passed in and does
 * not own or close it.
 */
public class BaseTable {

    private SQLiteDatabase database;

    public BaseTable(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    //проверка наличия таблицы с таким названием
    public boolean isHaveTable(String tableName){
        // Проверяем есть ли в БД таблица
        String[] columns = new String[] {"name"};
        String table = "sqlite_master";
        String selection = "name = ?";
        String[] selectionArgs = { tableName };
        String groupBy = null;
        String having = null;
        String orderBy = null;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        if ((cursor.moveToFirst()))
            return true; //если таблица существует то true
        else
            return false; //если таблицы не существует то false
    }

    /**
     * The name is concatenated without quoting, so it must be a plain identifier; the statement
     * fails if the table does not exist.
     */
    public void deleteTable(String tableName){
        String sqlDelete = "DROP TABLE " + tableName + ";";
        getDatabase().execSQL(sqlDelete);
    }

}
