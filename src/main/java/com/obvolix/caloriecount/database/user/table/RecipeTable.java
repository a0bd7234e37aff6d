package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Таблица с рецептами
 *
 */

public class RecipeTable {

    /**
     * Handle supplied by the caller; every query, insert and delete in this class goes through it,
     * and the class never opens or closes it.
     */
    private SQLiteDatabase database;

    public static final String tableName = "Recipe";

    //Колонки таблицы
    private class Column {
        public static final String id = "_id";
        public static final String recipeName = "RecipeName";
        public static final String productName = "ProductName";
        public static final String protein = "Protein";
        public static final String fat = "Fat";
        public static final String uglevod = "Uglevod";
        public static final String calorie = "Calorie";
        public static final String weight = "Weight";
        public static final String recipeNameSearch = "RecipeNameSearch";
        public static final String number = "Number";
    }

    //Колонки таблицы, которые будет возвращать выборка
    private final String[] tableColumns = {
            RecipeTable.Column.id,
            RecipeTable.Column.recipeName,
            RecipeTable.Column.productName,
            RecipeTable.Column.protein,
            RecipeTable.Column.fat,
            RecipeTable.Column.uglevod,
            RecipeTable.Column.calorie,
            RecipeTable.Column.weight,
            RecipeTable.Column.recipeNameSearch,
            RecipeTable.Column.number
    };

    /**
     * Six-decimal formatter with '.' as separator, so nutrient values are written
     * locale-independently, e.g. 3.5 becomes "3.500000" rather than "3,500000".
     */
    private DecimalFormat dec6;

    public RecipeTable(SQLiteDatabase database)
    {
        this.database = database;
        initUserDatabaseSettings();
    }

    /**
     * Задать точку как разделитель дробной части в числах при записи в базу
     */

    private void initUserDatabaseSettings()
    {
        // Built from the default locale's symbols; only the decimal separator is overridden, so
        // other symbols still follow the locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        dec6 = new DecimalFormat("0.000000",dfs);
    }

    /**
     * Сохранить рецепт
     *
     * @param product - рецепт
     * @param listRecipe - ингредиенты для рецепта
     */

    public void saveRecipe(Product product, ArrayList<Ingredient> listRecipe)
    {
        //Сохранить объект продукта в таблице продуктов и записать ингредиенты в таблицу Рецепт

        ProductTable productTable = new ProductTable(database);

        //Текущий продукт - рецепт, сохранить в таблице Product
        long number = productTable.insertProduct(product);
        // The insert result is stored as the product id even when it is not positive, and the long
        // is narrowed to int.
        product.setId((int) number);

        //Если значение number не больше 0, то запись не вставлена
        if(number > 0)
        {
            //Записать в таблице Recipe каждый рецепт
            for(int i = 0; i < listRecipe.size(); i++)
            {
                // Every ingredient row repeats the recipe name, its lowercase search form and the
                // product number; rows are linked to the product only through Number.
                Ingredient ingredient = listRecipe.get(i);
                ContentValues values = new ContentValues();
                values.put(RecipeTable.Column.recipeName, product.getName());
                values.put(RecipeTable.Column.productName, ingredient.getName());
                values.put(RecipeTable.Column.protein, dec6.format(ingredient.getProtein()));
                values.put(RecipeTable.Column.fat, dec6.format(ingredient.getFat()));
                values.put(RecipeTable.Column.uglevod, dec6.format(ingredient.getUglevod()));
                values.put(RecipeTable.Column.calorie, dec6.format(ingredient.getCalorie()));
                // Weight is put as-is, while the four nutrient values go through dec6 as text.
                values.put(RecipeTable.Column.weight, ingredient.getWeight());
                values.put(RecipeTable.Column.recipeNameSearch, product.getLowerCaseName());
                // Number is written as the string of the new product id; deleteRecipe,
                // getRecipeIngredients and isHaveRecipe match on that value.
                values.put(RecipeTable.Column.number, Long.toString(number));
                database.insert(RecipeTable.tableName, null, values);
            }

            //Удалить все рецепты из таблицы RecipeTemp
            RecipeTempTable recipeTemp = new RecipeTempTable(database);
            // The temporary ingredient table is emptied only after a successful product insert; if
            // the insert fails, RecipeTemp keeps its contents.
            recipeTemp.cleanRecipeTempTable();
        }
    }

    /**
     * Обновить рецепт
     *
     * @param product - рецепт
     * @param listRecipe - ингредиенты для рецепта
     */

    public void updateRecipe(Product product, ArrayList<Ingredient> listRecipe)
    {
        //Сохранить объект продукта в таблице продуктов, удалить все записи по номеру продукта из таблицы Рецепт
        //и записать новые

        ProductTable productTable = new ProductTable(database);

        //Текущий продукт - рецепт, сохранить в таблице Product
        long corecName = productTable.updateProduct(product);

        //Если значение corecName не больше 0, то запись не обновлена
        if(corecName > 0) {

            // Old ingredient rows are removed by product id before the new list is written, so an
            // update replaces the whole ingredient set; an empty list leaves the recipe with no
            // rows.
            deleteRecipe(product);

            //Записать в таблице Recipe каждый рецепт
            for (int i = 0; i < listRecipe.size(); i++) {
                Ingredient ingredient = listRecipe.get(i);
                ContentValues values = new ContentValues();
                values.put(RecipeTable.Column.recipeName, product.getName());
                values.put(RecipeTable.Column.productName, ingredient.getName());
                values.put(RecipeTable.Column.protein, dec6.format(ingredient.getProtein()));
                values.put(RecipeTable.Column.fat, dec6.format(ingredient.getFat()));
                values.put(RecipeTable.Column.uglevod, dec6.format(ingredient.getUglevod()));
                values.put(RecipeTable.Column.calorie, dec6.format(ingredient.getCalorie()));
                values.put(RecipeTable.Column.weight, ingredient.getWeight());
                values.put(RecipeTable.Column.recipeNameSearch, product.getLowerCaseName());
                // Here Number is put from product.getId() as an int, while saveRecipe puts the id
                // as a string.
                values.put(RecipeTable.Column.number, product.getId());
                database.insert(RecipeTable.tableName, null, values);
            }

            //Удалить все рецепты из таблицы RecipeTemp
            RecipeTempTable recipeTemp = new RecipeTempTable(database);
            // The temporary table is cleared only when the product update changed at least one
            // row.
            recipeTemp.cleanRecipeTempTable();

        }
    }


    /**
     * Удалить рецепт из базы
     *
     * @param product - рецепт
     */

    public void deleteRecipe(Product product)
    {
        // Removes every Recipe row whose Number equals the product id; the Product row itself is
        // not touched.
        String whereClause = RecipeTable.Column.number + " = ?";
        String[] whereArgs = {Integer.toString(product.getId())};
        database.delete(RecipeTable.tableName,whereClause, whereArgs);
    }


    /**
     * Получить список ингредиентов из рецепта, выбранного пользователем
     *
     * @param product - продукт выбранный из списка (рецепт)
     * @return - возвращает список ингредиентов
     */

    public ArrayList<Ingredient> getRecipeIngredients(Product product)
    {
        // Stays empty when the product has no rows in Recipe; null is never returned.
        ArrayList<Ingredient> listRecipe = new ArrayList<Ingredient>();

        //Получить данные из таблицы
        String whereClause = RecipeTable.Column.number + " = ?";
        String[] whereArgs = {Integer.toString(product.getId())};
        Cursor cursor = database.query(RecipeTable.tableName, tableColumns, whereClause, whereArgs, null,
                null, null);

        // moveToFirst is false on an empty result, so the column lookups and loop are skipped.
        if (cursor.moveToFirst()) {
            int idCursorColumn, recipeNameCursorColumn, nameCursorColumn, proteinCursorColumn, fatCursorColumn,
                    uglevodCursorColumn, calorieCursorColumn, weightCursorColumn;
            int id;
            String recipeName, name;
            float protein, fat, uglevod, calorie;
            int weight;

            //Получить положение курсора
            idCursorColumn = cursor.getColumnIndex(RecipeTable.Column.id);
            recipeNameCursorColumn = cursor.getColumnIndex(RecipeTable.Column.recipeName);
            nameCursorColumn = cursor.getColumnIndex(RecipeTable.Column.productName);
            proteinCursorColumn = cursor.getColumnIndex(RecipeTable.Column.protein);
            fatCursorColumn = cursor.getColumnIndex(RecipeTable.Column.fat);
            uglevodCursorColumn = cursor.getColumnIndex(RecipeTable.Column.uglevod);
            calorieCursorColumn = cursor.getColumnIndex(RecipeTable.Column.calorie);
            weightCursorColumn = cursor.getColumnIndex(RecipeTable.Column.weight);

            // Loop runs getCount times and moves to the next row at the end of each pass.
            for (int i = 0; i < cursor.getCount(); i++) {
                id = cursor.getInt(idCursorColumn);
                recipeName = cursor.getString(recipeNameCursorColumn);
                name = cursor.getString(nameCursorColumn);
                // Nutrient columns are written as formatted text and read back here as float.
                protein = cursor.getFloat(proteinCursorColumn);
                fat = cursor.getFloat(fatCursorColumn);
                uglevod = cursor.getFloat(uglevodCursorColumn);
                calorie = cursor.getFloat(calorieCursorColumn);
                weight = cursor.getInt(weightCursorColumn);

                Ingredient ingredient = new Ingredient();
                ingredient.setId(id);
                ingredient.setRecipeName(recipeName);
                ingredient.setName(name);
                ingredient.setProtein(protein);
                ingredient.setFat(fat);
                ingredient.setUglevod(uglevod);
                ingredient.setCalorie(calorie);
                ingredient.setWeight(weight);
                // Marks each ingredient as coming from the user database.
                ingredient.setDatabaseName("User.db");
                listRecipe.add(ingredient);

                cursor.moveToNext();
            }
        }
        // The cursor is closed on both the empty and non-empty paths.
        cursor.close();
        return listRecipe;
    }

    /**
     * Проверить, есть ли у продукта рецепт
     *
     * @param product - выбранный пользователем продукт
     * @return - возвращает да или нет (true or false)
     */

    public boolean isHaveRecipe(Product product)
    {
        // True when at least one Recipe row has Number equal to the product id.
        boolean isHaveRecipe;

        //Получить данные из таблицы
        String whereClause = RecipeTable.Column.number + " = ?";
        String[] whereArgs = {Integer.toString(product.getId())};
        Cursor cursor = database.query(RecipeTable.tableName, tableColumns, whereClause, whereArgs, null,
                null, null);

        isHaveRecipe = cursor.moveToFirst();
        cursor.close();
        // The result is also stored on the product, so this call changes its argument.
        product.setHaveRecipe(isHaveRecipe);
        return isHaveRecipe;

    }
}
