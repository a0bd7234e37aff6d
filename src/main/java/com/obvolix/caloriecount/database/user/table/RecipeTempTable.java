/*
 * Keeps the ingredients of a recipe that is still being put together in the RecipeTemp table of
 * the user database, apart from saved recipes. Ingredients are added with insertRecipeTempProduct
 * or upserted with updateRecipeTempIngredient. They are read back as Ingredient objects and
 * removed one by one or all at once; RecipeTable.saveRecipe and updateRecipe call
 * cleanRecipeTempTable after copying a recipe. The row with _id 0 is special: getRecipeTempName
 * reads only that row, while getRecipeTempIngredients leaves it out of the list. Fractional values
 * are written through dec6 as text with a point separator and read back with getFloat.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Ingredient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Работа с таблицей, в которой хранятся ингредиенты для рецепта (временная таблица)
 *
 */

public class RecipeTempTable {

    /**
     * Database handle supplied by the caller; this class only runs queries on it and never opens
     * or closes it.
     */
    private SQLiteDatabase database;

    /**
     * Table name used by every query, insert, update and delete in this class.
     */
    private final String tableName = "RecipeTemp";

    //Колонки таблицы
    private class Column {
        /**
         * Column names the RecipeTemp schema must match; _id is the key compared with 0 to tell
         * the name row from ingredient rows.
         */
        public static final String id = "_id";
        public static final String name = "Name";
        public static final String protein = "Protein";
        public static final String fat = "Fat";
        public static final String uglevod = "Uglevod";
        public static final String calorie = "Calorie";
        public static final String weight = "Weight";
    }

    //Колонки таблицы, которые будет возвращать выборка
    private final String[] tableColumns = {
            RecipeTempTable.Column.id,
            RecipeTempTable.Column.name,
            RecipeTempTable.Column.protein,
            RecipeTempTable.Column.fat,
            RecipeTempTable.Column.uglevod,
            RecipeTempTable.Column.weight,
            RecipeTempTable.Column.calorie
    };

    /**
     * Formatter used for protein, fat, uglevod and calorie before they are stored, so the text
     * does not depend on the device locale.
     */
    private DecimalFormat dec6;

    /**
     * The formatter is built per instance, so a new instance can be created for each operation, as
     * RecipeTable does.
     */
    public RecipeTempTable(SQLiteDatabase database)
    {
        this.database = database;
        initUserDatabaseSettings();
    }

    /**
     * Задать точку как разделитель дробной части в числах при записи в базу
     */

    private void initUserDatabaseSettings()
    {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        // The pattern always prints a leading digit and exactly six decimals, rounding any further
        // digits, e.g. 12.5 becomes "12.500000" and 0.1234567 becomes "0.123457".
        dec6 = new DecimalFormat("0.000000",dfs);
    }

    /**
     * Получить из базы все ингредиенты для рецепта
     *
     * @return - возвращает список ингредиентов для рецепта
     */

    public ArrayList<Ingredient> getRecipeTempIngredients()
    {
        // Receives only rows whose _id is not 0; it stays empty when the table is empty or holds
        // only the name row.
        ArrayList<Ingredient> listIngredient = new ArrayList<Ingredient>();

        //Получить данные из таблицы
        Cursor cursor = database.query(tableName, tableColumns, null, null, null,
                null, null);

        // moveToFirst is false for an empty result, which skips all reads and returns the empty
        // list.
        if (cursor.moveToFirst()) {
            int idCursorColumn, nameCursorColumn, proteinCursorColumn, fatCursorColumn,
                    uglevodCursorColumn, calorieCursorColumn, weightCursorColumn;
            int id;
            String name;
            float protein, fat, uglevod, calorie;
            int weight;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.id);
            // Indexes are looked up by name, so the order of tableColumns (Weight before Calorie)
            // does not matter.
            nameCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.name);
            proteinCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.protein);
            fatCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.fat);
            uglevodCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.uglevod);
            weightCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.weight);
            calorieCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.calorie);

            // Visits each row once: the cursor starts on the first row, and the moveToNext at the
            // end of each pass advances it getCount() times in all.
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(idCursorColumn);
                name = cursor.getString(nameCursorColumn);
                protein = cursor.getFloat(proteinCursorColumn);
                fat = cursor.getFloat(fatCursorColumn);
                uglevod = cursor.getFloat(uglevodCursorColumn);
                weight = cursor.getInt(weightCursorColumn);
                calorie = cursor.getFloat(calorieCursorColumn);

                Ingredient ingredient = new Ingredient();
                ingredient.setId(id);
                ingredient.setName(name);
                ingredient.setProtein(protein);
                ingredient.setFat(fat);
                ingredient.setUglevod(uglevod);
                ingredient.setWeight(weight);
                ingredient.setCalorie(calorie);
                ingredient.setDatabaseName("User.db");

                //Запись с _id = 0 хранит название рецепта, а не ингредиент
                if(ingredient.getId() != 0)
                {
                    listIngredient.add(ingredient);
                }

                cursor.moveToNext();
            }
        }
        cursor.close();
        return listIngredient;
    }

    /**
     * Получить название для нового рецепта в базе RecipeTempTable
     *
     * @return - запись с _id = 0
     */

    public Ingredient getRecipeTempName()
    {
        // Returned with its default fields when no row has _id 0; the method never returns null.
        Ingredient ingredient = new Ingredient();
        String whereClause = RecipeTempTable.Column.id + " = ?";
        // The id is bound as the text "0" and compared with the _id column.
        String[] whereArgs = {"0"};

        //Получить данные из таблицы
        Cursor cursor = database.query(tableName, tableColumns, whereClause, whereArgs, null,
                null, null);

        if (cursor.moveToFirst()) {
            int idCursorColumn, nameCursorColumn, proteinCursorColumn, fatCursorColumn,
                    uglevodCursorColumn, calorieCursorColumn, weightCursorColumn;
            int id;
            String name;
            float protein, fat, uglevod, calorie;
            int weight;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.id);
            nameCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.name);
            proteinCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.protein);
            fatCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.fat);
            uglevodCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.uglevod);
            weightCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.weight);
            calorieCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.calorie);

            // The same object is overwritten on each pass, so if several rows matched, only the
            // last one read would remain.
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(idCursorColumn);
                name = cursor.getString(nameCursorColumn);
                protein = cursor.getFloat(proteinCursorColumn);
                fat = cursor.getFloat(fatCursorColumn);
                uglevod = cursor.getFloat(uglevodCursorColumn);
                weight = cursor.getInt(weightCursorColumn);
                calorie = cursor.getFloat(calorieCursorColumn);


                ingredient.setId(id);
                ingredient.setName(name);
                ingredient.setProtein(protein);
                ingredient.setFat(fat);
                ingredient.setUglevod(uglevod);
                ingredient.setWeight(weight);
                ingredient.setCalorie(calorie);
                ingredient.setDatabaseName("User.db");

                cursor.moveToNext();
            }
        }
        cursor.close();
        return ingredient;

    }

    /**
     * Вставить ингредиент в таблицу RecipeTemp
     *
     * @param ingredient - ингрединет для рецепта
     */

    public void insertRecipeTempProduct(Ingredient ingredient)
    {
        // No _id is put, so the key is left to the database; writing a chosen id, such as 0, goes
        // through updateRecipeTempIngredient in mode 0.
        ContentValues values = new ContentValues();

        values.put(RecipeTempTable.Column.name, ingredient.getName());
        values.put(RecipeTempTable.Column.protein, dec6.format(ingredient.getProtein()));
        values.put(RecipeTempTable.Column.fat, dec6.format(ingredient.getFat()));
        values.put(RecipeTempTable.Column.uglevod, dec6.format(ingredient.getUglevod()));
        values.put(RecipeTempTable.Column.calorie, dec6.format(ingredient.getCalorie()));
        values.put(RecipeTempTable.Column.weight, ingredient.getWeight());
        database.insert(tableName, null, values);

    }

    /**
     * Удалить все ингредиенты из таблицы RecipeTemp
     */

    public void cleanRecipeTempTable()
    {
        // A null where clause deletes every row, including the name row with _id 0.
        database.delete(tableName,null, null);
    }

    /**
     * Удалить ингредиент рецепта из таблицы RecipeTemp
     */

    public void deleteRecipeTempIngredient(String ingredient, int mode)
    {
        // Mode 1 matches by name and removes every row with that exact name; any other mode treats
        // the string as an _id, e.g. ("3", 0) removes the row whose _id is 3.
        String whereClause;
        if(mode == 1) {
            whereClause = RecipeTempTable.Column.name + " = ?";
        }
        else
        {
            whereClause = RecipeTempTable.Column.id + " = ?";
        }
        String[] whereArgs = {ingredient};
        database.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Получить ингредиент их списка, по его ID
     */

    public Ingredient getRecipeTempIngredient(String ingredient)
    {
        // Stays a default Ingredient, not null, when no row has the given _id.
        Ingredient recipeTempIngredient = new Ingredient();
        String whereClause = RecipeTempTable.Column.id + " = ?";
        String[] whereArgs = {ingredient};

        //Получить данные из таблицы
        Cursor cursor = database.query(tableName, tableColumns, whereClause, whereArgs, null,
                null, null);

        if (cursor.moveToFirst()) {
            int idCursorColumn, nameCursorColumn, proteinCursorColumn, fatCursorColumn,
                    uglevodCursorColumn, calorieCursorColumn, weightCursorColumn;
            int id;
            String name;
            float protein, fat, uglevod, calorie;
            int weight;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.id);
            nameCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.name);
            proteinCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.protein);
            fatCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.fat);
            uglevodCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.uglevod);
            weightCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.weight);
            calorieCursorColumn = cursor.getColumnIndex(RecipeTempTable.Column.calorie);

            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(idCursorColumn);
                name = cursor.getString(nameCursorColumn);
                protein = cursor.getFloat(proteinCursorColumn);
                fat = cursor.getFloat(fatCursorColumn);
                uglevod = cursor.getFloat(uglevodCursorColumn);
                weight = cursor.getInt(weightCursorColumn);
                calorie = cursor.getFloat(calorieCursorColumn);

                recipeTempIngredient.setId(id);
                recipeTempIngredient.setName(name);
                recipeTempIngredient.setProtein(protein);
                recipeTempIngredient.setFat(fat);
                recipeTempIngredient.setUglevod(uglevod);
                recipeTempIngredient.setWeight(weight);
                recipeTempIngredient.setCalorie(calorie);
                recipeTempIngredient.setDatabaseName("User.db");

                cursor.moveToNext();
            }
        }
        cursor.close();
        return recipeTempIngredient;
    }


    /**
     * Обновить ингредиент в таблице RecipeTemp, а если его нет - вставить
     *
     * @param recipeIngredient - ингредиент рецепта
     * @param mode - обновлять ингредиент по названию (1), по id или по умолчанию (0)
     */
    public void updateRecipeTempIngredient(Ingredient recipeIngredient, int mode)
    {
        // Matching by _id is the default, so any mode other than 0 or 1 behaves like 0.
        String whereClause = RecipeTempTable.Column.id + " = ?";
        String[] whereArgs = {(Integer.toString(recipeIngredient.getId()))};

        if(mode == 0) {
            whereClause = RecipeTempTable.Column.id + " = ?";
            whereArgs = new String[]{Integer.toString(recipeIngredient.getId())};
        }
        else if(mode == 1) {
            // In mode 1 every row with this exact name is updated, e.g. two rows named Milk are
            // both overwritten.
            whereClause = RecipeTempTable.Column.name + " = ?";
            whereArgs = new String[]{recipeIngredient.getName()};
        }

        ContentValues values = new ContentValues();
        // _id is written too, so in modes other than 1 a failed update inserts a row with that
        // same id; e.g. an ingredient with id 0 and no existing row 0 becomes row 0, which
        // getRecipeTempName then reads.
        values.put(RecipeTempTable.Column.id, recipeIngredient.getId());
        values.put(RecipeTempTable.Column.name, recipeIngredient.getName());
        values.put(RecipeTempTable.Column.protein, dec6.format(recipeIngredient.getProtein()));
        values.put(RecipeTempTable.Column.fat, dec6.format(recipeIngredient.getFat()));
        values.put(RecipeTempTable.Column.uglevod, dec6.format(recipeIngredient.getUglevod()));
        values.put(RecipeTempTable.Column.calorie, dec6.format(recipeIngredient.getCalorie()));
        values.put(RecipeTempTable.Column.weight, recipeIngredient.getWeight());

        if(mode == 1)
        {
            // In mode 1 the id is dropped: an update by name keeps each matched row's own _id, and
            // a fallback insert does not supply one.
            values.remove(RecipeTempTable.Column.id);
        }

        //Сколько записей обновлено. Если 0, то запись не обновлена и надо вставить новую
        int corectUpdate = database.update(tableName, values, whereClause, whereArgs);

        // Zero changed rows means nothing matched the where clause, so the same values are
        // inserted instead, making the method an update-or-insert.
        if(corectUpdate == 0)
        {
            database.insert(tableName, null, values);

        }
    }
}
