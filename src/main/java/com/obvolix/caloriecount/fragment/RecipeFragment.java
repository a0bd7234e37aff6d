/*
 * Shows and edits a recipe that is being built, kept as rows in a temporary recipe table of the
 * user database, and saves it as a product. loadData is the single refresh path: it re-reads every
 * row, rebuilds the ingredient list, adds up the totals and shows per-100 g figures, while also
 * picking up hidden system rows (mode, recipe id, output weight). Adding, editing and topping up
 * an ingredient, and setting the output weight, happen in weight dialogs or the search activity;
 * their results come back through onActivityResult, which writes the temp table and then calls
 * loadData again. Saving copies the non-system rows and the computed per-100 g values into the
 * recipe table, then closes the host activity.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivityForRecipe;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.WeightAndPlaceKeyboardDF;
import com.obvolix.caloriecount.dialog.WeightAndPlacePickerDF;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment that handles both taps and long-press context menus on the ingredient rows and on the
 * output-weight row; its shared fields hold the last computed totals that the save branch reads.
 */
public class RecipeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * tags
     */
    public static final String TAG = "recipe.fragment"; // Тэг фрагмента
    /**
     * Public key for a product id argument; nothing in this fragment reads it.
     */
    public static final String BUNDLE_PRODUCT_ID = "RecipeActivity.product.id"; // Бандл id продукта
    /**
     * Saved-state key for the id of selectedIngredient; it is written only when that field is
     * non-null.
     */
    private static final String BUNDLE_SELECTED_INGREDIENT = "RecipeActivity.selected.ingredient"; // Бандл выбранный ингерендт
    /**
     * Saved-state key for the recipe name text, so a name typed but not yet written to the table
     * survives recreation.
     */
    private static final String BUNDLE_RECIPE_NAME = "RecipeActivity.recipe.name"; // Бандл имя рецепта

    /**
     * variables
     */
    private float proteinTotal = 0, protein100g = 0, fatTotal = 0, fat100g = 0, uglevodTotal = 0, uglevod100g = 0, calorieTotal = 0, calorie100g = 0;
    /**
     * weightTotal is the summed gram weight of the visible ingredients, replaced by weightOutput
     * when an explicit cooked output weight row exists; zero means none is set.
     */
    private int weightTotal = 0, weightOutput = 0;
    /**
     * Cleared just before the activity finishes after a save, so the onPause name write is skipped
     * once the recipe has been stored.
     */
    private boolean needSaveName = true;
    /**
     * Matches one or more whitespace characters; saveRecipeName splits the name on it, so runs of
     * spaces turn into single spaces.
     */
    private String regularExpression = "[\\s]+";
    private String[] splitedNameString;
    /**
     * Both come from the weight field of hidden system rows in loadData: mode 0 saves a new
     * recipe, mode 1 updates the existing one whose id is productId.
     */
    private int productId = 0, mode = 0;
    /**
     * Opacity for the divider under the button bar, so the interface colour shows at half
     * strength.
     */
    private float dividerAlpha = 0.5f;
    /**
     * Formats every macro value with exactly one decimal, for example 12.345 becomes "12.3"
     * (rounded by the formatter's default mode).
     */
    private DecimalFormat dec1;
    private DecimalFormatSymbols decSymbol;
    /**
     * Cached copy of every temp-table row, system rows included, refreshed on each loadData and
     * read by the save branch.
     */
    private ArrayList<Ingredient> productList;
    /**
     * Only restored from saved state and written back out; no menu action in this fragment assigns
     * it.
     */
    private Ingredient selectedIngredient;
    private String selectedViewID;
    private UserDBAdapter userDb;

    /**
     * UI
     */
    private View v;
    /**
     * Container of the ingredient rows; loadData clears it and fills it again on each refresh.
     */
    private LinearLayout layout_2;
    private EditText etRecipeName;
    private View selectedView;
    private Toolbar toolbar;

    /**
     * Рабочий фрагмент
     */
    public static RecipeFragment newInstance() {
        Bundle args = new Bundle();
        RecipeFragment fragment = new RecipeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the layout, colours its bars from the interface theme, wires the three buttons to
     * onClick, restores the typed name, then fills the list from the database.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Kept in a field because later refreshes, started from menu and dialog callbacks, need
        // the same root view to find the list and the totals.
        v = inflater.inflate(R.layout.fragment_recipe, container, false);

        v.findViewById(R.id.buttonLayout).setBackgroundColor(getInterfaceColor());
        ((ImageButton) v.findViewById(R.id.ButtonAddProduct)).setOnClickListener(this);
        ((ImageButton) v.findViewById(R.id.ButtonResetRecipe)).setOnClickListener(this);
        ((ImageButton) v.findViewById(R.id.ButtonSaveRecipe)).setOnClickListener(this);
        v.findViewById(R.id.totalsLayout).setBackgroundColor(getLightInerfaceColor());
        View divider = v.findViewById(R.id.divider);
        divider.setBackgroundColor(getInterfaceColor());
        divider.setAlpha(dividerAlpha);
        ((TextView) v.findViewById(R.id.na100g)).setTextColor(getInterfaceColor());
        // Forcing '.' as the decimal separator keeps the "0.0" output the same whatever the device
        // locale, for example 3.5 never shows as "3,5".
        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        dec1 = new DecimalFormat("0.0", decSymbol);
        productList = new ArrayList<>();
        etRecipeName = (EditText) v.findViewById(R.id.ProductName);

        // The restored name is set before loadData, so loadData does not overwrite it with the
        // name stored in the table.
        if (savedInstanceState != null) {
            etRecipeName.setText(savedInstanceState.getString(BUNDLE_RECIPE_NAME, ""));
            int id = savedInstanceState.getInt(BUNDLE_SELECTED_INGREDIENT, 0);
            if (id > 0) {
                selectedIngredient = userDb.getRecipeTempTable().getRecipeTempIngredient(Integer.toString(id));
            }
        }

        // All temp-table and recipe-table work below goes through this application-wide database
        // adapter.
        userDb = ((CalorieCount) getActivity().getApplication()).getUserDatabase();

        // Builds the rows and the totals from whatever is now in the temp table.
        loadData(v);

        return v;
    }

    /**
     * Receives results both from the food search activity (request 7) and from the weight dialogs
     * (request 102, set as their target code); only the dialog results are handled here, and any
     * OK result ends in a full reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns at once with no reload, so the screen keeps its last state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The dialogs return the chosen weight under "bundle.calorie" and the ingredient id under
        // "id"; the mode they were opened with comes back under "bundle.dialogMode.edit" and picks
        // the branch below.
        if (requestCode == 102) {
            // The meal name, product and index read here feed no later step in this method.
            int weight = data.getIntExtra("bundle.calorie", 0);
            String eatingName = data.getStringExtra("bundle.last.eating");
            Product product = (Product) data.getSerializableExtra("bundle.product");
            int productIndexLocal = data.getIntExtra("bundle.eating.index", 0);
            int productCodeLocal = data.getIntExtra("id", 0);
            int typeEdit = data.getIntExtra("bundle.dialogMode.edit", 2);
            // ИЗМЕНЕНИЕ ПРОДУКТА
            if (typeEdit == 5) {
                // Mode 5 replaces the weight: macros are rescaled from the stored per-100 g values
                // to the new weight.
                Ingredient ingredient = userDb.getRecipeTempTable().getRecipeTempIngredient(Integer.toString(productCodeLocal));
                // A weight of zero or less leaves the row as it was.
                if (weight > 0) {
                    // Per-100 g values times weight/100 give the totals, for example 250 g makes
                    // the factor 2.5, so 4 g protein per 100 g turns into 10 g.
                    float multiplicator = ((float) weight / (float) 100);
                    Ingredient ingredient_2 = new Ingredient();
                    ingredient_2.setId(ingredient.getId());
                    ingredient_2.setName(ingredient.getName());
                    ingredient_2.setProtein(ingredient.getProtein100Gramm() * multiplicator);
                    ingredient_2.setFat(ingredient.getFat100Gramm() * multiplicator);
                    ingredient_2.setUglevod(ingredient.getUglevod100Gramm() * multiplicator);
                    ingredient_2.setCalorie(ingredient.getCalorie100Gramm() * multiplicator);
                    ingredient_2.setWeight(weight);
                    userDb.getRecipeTempTable().updateRecipeTempIngredient(ingredient_2, 0);
                }
            }
            // ВСТАВКА ПРОДУКТА В ИЗМЕНЕНИИ
            else if (typeEdit == 6) {
                // Mode 6 adds weight on top of the current amount instead of replacing it.
                Ingredient ingredient = userDb.getRecipeTempTable().getRecipeTempIngredient(Integer.toString(productCodeLocal));
                // For example 150 g already stored plus 50 g entered gives 200 g, so the factor is
                // 2.0 and the macros are recomputed for the combined weight.
                int sumWeight = weight + ingredient.getWeight();
                if (sumWeight > 0) {
                    float multiplicator = ((float) sumWeight / (float) 100);
                    Ingredient ingredient_2 = new Ingredient();
                    ingredient_2.setId(ingredient.getId());
                    ingredient_2.setName(ingredient.getName());
                    ingredient_2.setProtein(ingredient.getProtein100Gramm() * multiplicator);
                    ingredient_2.setFat(ingredient.getFat100Gramm() * multiplicator);
                    ingredient_2.setUglevod(ingredient.getUglevod100Gramm() * multiplicator);
                    ingredient_2.setCalorie(ingredient.getCalorie100Gramm() * multiplicator);
                    ingredient_2.setWeight(sumWeight);
                    userDb.getRecipeTempTable().updateRecipeTempIngredient(ingredient_2, 0);
                }
            }
            // АККУРАТНЫЙ ВЕС В РЕЦЕПТЕ
            else if (typeEdit == 8) {
                // Mode 8 sets the cooked output weight; it is stored as a row named with the
                // output-weight string, which loadData later treats as a system row and not as an
                // ingredient.
                if (weight > 0) {
                    Ingredient ingredient = new Ingredient();
                    ingredient.setName(getResources().getString(R.string.RecipeOutputWeight));
                    ingredient.setWeight(weight);
                    // Flag 1 is passed here, unlike the 0 used for ingredient updates, while the
                    // row is identified by name and not by id.
                    userDb.getRecipeTempTable().updateRecipeTempIngredient(ingredient, 1);
                }
            }
        }
        // Any OK result, including a product added from the search activity, is shown by
        // rebuilding the list from the table.
        loadData(v);
    }

    /**
     * Resets every total, reads all temp rows, draws one line per real ingredient while summing
     * its macros and weight, reads the system rows into mode, productId and weightOutput, then
     * shows the per-100 g figures. Each call starts from zero, so calling it twice gives the same
     * result.
     */
    private void loadData(View v) {

        // Without this reset, each refresh would add the rows onto the previous totals.
        protein100g = 0;
        fat100g = 0;
        uglevod100g = 0;
        calorie100g = 0;
        calorieTotal = 0;
        uglevodTotal = 0;
        fatTotal = 0;
        proteinTotal = 0;
        weightTotal = 0;
        weightOutput = 0;

        LayoutInflater ltInflater = getLayoutInflater();
        layout_2 = (LinearLayout) v.findViewById(R.id.ProductList);
        // Old rows are removed so a refresh never shows an ingredient twice.
        layout_2.removeAllViews();

        View.OnClickListener listener = this;

        // The list is emptied and filled again, not replaced, so this field keeps the same list
        // object.
        productList.clear();
        productList.addAll(userDb.getRecipeTempTable().getRecipeTempIngredients());

        // The table also keeps the recipe name as a row; it fills the edit field only when the
        // field is empty, which covers opening an existing recipe for editing.
        Ingredient recipeName = userDb.getRecipeTempTable().getRecipeTempName();

        // предварительная инициализация имени рецепта (если редактируется рецепт
        if (etRecipeName.getText().toString().equals("")) {
            etRecipeName.setText(recipeName.getName());
        }

        for (int i = 0; i < productList.size(); i++) {

            // Rows whose name equals the recipe-code, recipe-id or output-weight strings are
            // metadata and are neither drawn nor counted.
            Ingredient obj = productList.get(i);

            // проверка на системные поля рецепта
            if (!obj.getName().equals(getResources().getString(R.string.RecipeCode)) &&
                    !obj.getName().equals(getResources().getString(R.string.RecipeId)) &&
                    !obj.getName().equals(getResources().getString(R.string.RecipeOutputWeight))) {

                // Each line keeps the ingredient id in a ProductID text view, which the context
                // menu reads later to find the row in the table.
                View view = ltInflater
                        .inflate(R.layout.higher_product_line, null);
                TextView itemName = (TextView) view.findViewById(R.id.ProductName);
                itemName.setText(obj.getName());
                TextView itemId = (TextView) view.findViewById(R.id.ProductID);
                itemId.setText(Integer.toString(obj.getId()));
                TextView itemCalorie = (TextView) view.findViewById(R.id.ProductCalorie);
                itemCalorie.setText(dec1.format(obj.getCalorie()));
                TextView itemW = (TextView) view.findViewById(R.id.ProductWeight);
                itemW.setText(getResources().getString(R.string.W_) + " " + Integer.toString(obj.getWeight()) + " " + getResources().getString(R.string.g));
                itemW.setTextColor(Color.BLACK);
                TextView itemB = (TextView) view.findViewById(R.id.ProductProtein);
                itemB.setText(getResources().getString(R.string.B_) + " " + dec1.format(obj.getProtein()) + " " + getResources().getString(R.string.g));
                itemB.setTextColor(Color.BLACK);
                TextView itemG = (TextView) view.findViewById(R.id.ProductFat);
                itemG.setText(getResources().getString(R.string.G_) + " " + dec1.format(obj.getFat()) + " " + getResources().getString(R.string.g));
                itemG.setTextColor(Color.BLACK);
                TextView itemU = (TextView) view.findViewById(R.id.ProductUglevod);
                itemU.setText(getResources().getString(R.string.U_) + " " + dec1.format(obj.getUglevod()) + " " + getResources().getString(R.string.g));
                itemU.setTextColor(Color.BLACK);

                layout_2.addView(view);
                registerForContextMenu(view);
                view.setOnClickListener(listener);

                // считаем итоги по всем продуктам
                calorieTotal += obj.getCalorie();
                // Only real ingredients reach these sums; system rows store their values in the
                // weight field and would distort them.
                proteinTotal += obj.getProtein();
                fatTotal += obj.getFat();
                uglevodTotal += obj.getUglevod();
                weightTotal += obj.getWeight();

                if (i < productList.size() - 1) {
                    View view_1 = ltInflater
                            .inflate(R.layout.divider_horizontal, null);
                }
            }

            // Получение режима и кода рецепта
            else if (obj.getName().equals(getResources().getString(R.string.RecipeCode))) {
                // The recipe-code row stores the save mode in its weight field, and the recipe-id
                // row stores the id of the product being edited.
                mode = obj.getWeight();
            } else if (obj.getName().equals(getResources().getString(R.string.RecipeId))) {
                productId = obj.getWeight();
            }
            // Получение аккуратного выхода рецепта (если задан)
            else if (obj.getName().equals(getResources().getString(R.string.RecipeOutputWeight))) {
                // Zero when no output-weight row exists, since the field was reset at the top of
                // the method.
                weightOutput = obj.getWeight();
            }
        }

        // Если в списке есть продукты, то выводим строку с выходом рецепта
        if (weightTotal > 0) {
            // The output line is shown only when the ingredients weigh something, so an empty
            // recipe has no output row.
            int color = 0;
            if (weightOutput > 0) {
                // A set output weight replaces the raw sum, so the per-100 g values are worked out
                // over the cooked weight, for example 500 g of ingredients with a 400 g output
                // gives a divisor of 400; the value is then shown in the interface colour.
                weightTotal = weightOutput;
                color = 1;
            }
            View view_3 = ltInflater
                    .inflate(R.layout.divider_horizontal, null);
            LinearLayout view_2 = (LinearLayout) ltInflater
                    .inflate(R.layout.output_weight_line, null);
            view_2.setVisibility(View.VISIBLE);
            TextView outputWeightData = (TextView) view_2.findViewById(R.id.outputWeightData);
            outputWeightData.setText(Integer.toString(weightTotal) + " " + getResources().getString(R.string.g));
            view_2.setOnClickListener(this);
            registerForContextMenu(view_2);
            // Index 0 puts the output line above the ingredient lines.
            layout_2.addView(view_2, 0);
            if (color == 1) {
                outputWeightData.setTextColor(getInterfaceColor());
            }
        }

        // The totals are wrapped in an Ingredient so its per-100 g getters can turn them into
        // per-100 g values against weightTotal.
        Ingredient totalRecipeIngredient = new Ingredient();
        totalRecipeIngredient.setCalorie(calorieTotal);
        totalRecipeIngredient.setProtein(proteinTotal);
        totalRecipeIngredient.setFat(fatTotal);
        totalRecipeIngredient.setUglevod(uglevodTotal);
        totalRecipeIngredient.setWeight(weightTotal);
        // These per-100 g fields are what the save branch writes into the product, so saving uses
        // the values of the last refresh.
        protein100g = totalRecipeIngredient.getProtein100Gramm();
        fat100g = totalRecipeIngredient.getFat100Gramm();
        uglevod100g = totalRecipeIngredient.getUglevod100Gramm();
        calorie100g = totalRecipeIngredient.getCalorie100Gramm();

        TextView proteinData = (TextView) v.findViewById(R.id.ProteinData);
        proteinData.setText(dec1.format(protein100g));
        TextView fatData = (TextView) v.findViewById(R.id.FatData);
        fatData.setText(dec1.format(fat100g));
        TextView uglevodData = (TextView) v.findViewById(R.id.UglevodData);
        uglevodData.setText(dec1.format(uglevod100g));
        TextView calorieData = (TextView) v.findViewById(R.id.CalorieData);
        calorieData.setText(dec1.format(calorie100g));
        calorieData.setTextColor(getInterfaceColor());
    }

    /**
     * Handles the four buttons and row taps; a tap on an ingredient line opens the same context
     * menu as a long press.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonAddProduct:
                Intent intent = new Intent(getContext(), FoodSearchActivityForRecipe.class);
                // The search activity's result comes back to onActivityResult with request code 7,
                // where it only causes a reload.
                startActivityForResult(intent, 7);
                break;
            case R.id.ProductLine:
                v.showContextMenu();
                break;
            case R.id.ButtonSaveRecipe:
                // Saving requires a non-empty name first, then at least two rows in productList;
                // that count includes system rows as well as ingredients.
                if (etRecipeName.getText().toString().isEmpty()) {
                    String source = getResources().getString(R.string.ToastNoName);
                    Toast toast = Toast.makeText(getContext(),
                            source, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    if (productList.size() < 2) {
                        String source = getResources().getString(R.string.ToastNoIngredients);
                        Toast toast = Toast.makeText(getContext(),
                                source, Toast.LENGTH_LONG);
                        toast.show();
                    } else {

                        // Mode 0 creates a new recipe; mode 1 below updates an existing one; any
                        // other mode value makes the save button do nothing once both checks pass.
                        if (mode == 0) {

                            // удаление системных записей
                            for (int j = 0; j < productList.size(); j++) {
                                Ingredient obj = productList.get(j);
                                if (obj.getName().equals(getResources().getString(R.string.RecipeCode)) ||
                                        obj.getName().equals(getResources().getString(R.string.RecipeId))) {
                                    // The index is decremented after removal so the next element,
                                    // which slides into slot j, is not skipped; the output-weight
                                    // row is not removed and goes to the recipe table together
                                    // with the ingredients.
                                    productList.remove(j);
                                    j--;
                                }
                            }

                            // The product takes the per-100 g values from the last loadData, not a
                            // fresh calculation.
                            Product product = new Product();
                            product.setName(etRecipeName.getText().toString());
                            product.setProtein(protein100g);
                            product.setFat(fat100g);
                            product.setUglevod(uglevod100g);
                            product.setCalorie(calorie100g);
                            // сохраняем продукт и информацию по нему в базе данных
                            userDb.getRecipeTable().saveRecipe(product, productList);

                            // The message is handed back to the calling activity under "Toast"
                            // instead of being shown here, because this activity finishes right
                            // away.
                            String toastText = getResources().getString(R.string.ToastRecipeCreated1) +
                                    " <" + product.getName() + "> " +
                                    getResources().getString(R.string.ToastRecipeCreated2);
                            Intent result = new Intent();
                            result.putExtra("Toast", toastText);
                            // Set before finish so that the onPause triggered by finishing does
                            // not write the name back into the temp table.
                            needSaveName = false;
                            getActivity().setResult(Activity.RESULT_OK, result);
                            getActivity().finish();
                        }

                        // Update path: besides the recipe table, the same product is also updated
                        // in the recent and favourite product lists so their stored values match
                        // the edited recipe.
                        if (mode == 1) {
                            // удаление системных записей
                            for (int j = 0; j < productList.size(); j++) {
                                Ingredient obj = productList.get(j);
                                if (obj.getName().equals(getResources().getString(R.string.RecipeCode)) ||
                                        obj.getName().equals(getResources().getString(R.string.RecipeId))) {
                                    productList.remove(j);
                                    j--;
                                }
                            }

                            Product product = new Product();
                            // The id read from the recipe-id system row selects which stored
                            // recipe the update changes.
                            product.setId(productId);
                            product.setName(etRecipeName.getText().toString());
                            product.setProtein(protein100g);
                            product.setFat(fat100g);
                            product.setUglevod(uglevod100g);
                            product.setCalorie(calorie100g);
                            // Marks the product as living in the user database file.
                            product.setDatabaseName("User.db");

                            // обновляем рецепт по базе данных
                            userDb.getRecipeTable().updateRecipe(product, productList);

                            // обновляем в списке недавно используемых продуктов
                            userDb.getLastProductTable().updateLastProduct(product);

                            // обновляем в списке избранных продуктов
                            userDb.getFavoriteProductTable().updateFavoriteProduct(product);

                            String toastText = getResources().getString(R.string.ToastRecipeCreated1) +
                                    " <" + product.getName() + "> " +
                                    getResources().getString(R.string.ToastRecipeCreated2);
                            Intent result = new Intent();
                            result.putExtra("Toast", toastText);
                            needSaveName = false;
                            getActivity().setResult(Activity.RESULT_OK, result);
                            getActivity().finish();

                        }
                    }
                }
                break;
            case R.id.ButtonResetRecipe:
                // Clears the whole temp table, system rows included, and puts mode and id back to
                // new-recipe defaults before redrawing the now empty list.
                userDb.getRecipeTempTable().cleanRecipeTempTable();
                productId = 0;
                mode = 0;
                etRecipeName.setText("");
                // Passes the root view field, because the parameter v here is the button that was
                // clicked.
                loadData(this.v);
                break;
            case R.id.outputWeight:
                // With an output weight already set, a tap opens the menu (edit or reset); without
                // one, it opens the weight dialog straight away, starting at the summed ingredient
                // weight.
                if (weightOutput != 0) {
                    v.showContextMenu();
                } else {
                    int weight = weightTotal;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // A preference selects the dialog type: any value except 0, including the
                    // default 1, gives the keyboard dialog, and 0 gives the picker.
                    int dialogMode = prefs.getInt("dialogMode.picker.weight.and.place", 1);
                    if (dialogMode != 0) {
                        WeightAndPlaceKeyboardDF wpd = WeightAndPlaceKeyboardDF.newInstance(weight,
                                8, "");
                        // Target code 102 sends the dialog's result to onActivityResult; mode 8
                        // and id 0 make it store an output weight.
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", 0);
                        b.putStringArray("bundle.eatingNames.list", new String[]{""});
                        wpd.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
                    } else {
                        WeightAndPlacePickerDF wpd = WeightAndPlacePickerDF.newInstance(weight,
                                8, "");
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", 0);
                        b.putStringArray("bundle.eatingNames.list", new String[]{""});
                        wpd.show(getFragmentManager(), "weight.and.place.picker.dialog");
                    }
                }
                break;
        }
    }

    /**
     * Builds the menu for the pressed row and remembers the row in selectedView, which
     * onContextItemSelected reads to know what was pressed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        selectedView = v;
        int id = v.getId();
        switch (id) {
            case R.id.ProductLine:
                // Ingredient lines use the product menu without its minus item.
                getActivity().getMenuInflater().inflate(R.menu.product_context_menu, menu);
                // удаляем не нужные пункты
                menu.removeItem(R.id.minus_m);
                break;
            case R.id.outputWeight:
                getActivity().getMenuInflater().inflate(R.menu.recipe_output_context_menu, menu);
                // The reset item is shown only when there is an output weight to clear.
                if (weightOutput == 0) {
                    menu.removeItem(R.id.reset_m);
                }
                break;
        }
    }

    /**
     * Runs the chosen menu item against selectedView; each branch first checks which kind of row
     * was pressed, because items such as edit apply to both kinds.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.delete_m:
                // Deletes by the id text stored in the line; the refresh then drops the row and
                // recomputes the totals.
                if (selectedView.getId() == R.id.ProductLine) {
                    TextView productId = (TextView) selectedView.findViewById(R.id.ProductID);
                    selectedViewID = productId.getText().toString();
                    userDb.getRecipeTempTable().deleteRecipeTempIngredient(selectedViewID, 0);
                    loadData(v);
                }
                break;
            case R.id.edit_m:
                // Opens the weight dialog in mode 5 with the ingredient's current weight, so its
                // result replaces the weight in onActivityResult.
                if (selectedView.getId() == R.id.ProductLine) {
                    TextView tvProductId = (TextView)
                            selectedView.findViewById(R.id.ProductID);
                    String pid = tvProductId.getText().toString();
                    Ingredient ingredient = userDb.getRecipeTempTable().getRecipeTempIngredient(pid);
                    // The stored database name is passed into the dialog both as an argument and
                    // as the only entry of its name list.
                    int weight = ingredient.getWeight();
                    int id_p = ingredient.getId();
                    String itemProductDatabaseLink = ingredient.getDatabaseName();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    int dialogMode = prefs.getInt("dialogMode.picker.weight.and.place", 1);
                    if (dialogMode != 0) {
                        WeightAndPlaceKeyboardDF wpd = WeightAndPlaceKeyboardDF.newInstance(weight,
                                5, itemProductDatabaseLink);
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", id_p);
                        b.putStringArray("bundle.eatingNames.list", new String[]{itemProductDatabaseLink});
                        wpd.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
                    } else {
                        WeightAndPlacePickerDF wpd = WeightAndPlacePickerDF.newInstance(weight,
                                5, itemProductDatabaseLink);
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", id_p);
                        b.putStringArray("bundle.eatingNames.list", new String[]{itemProductDatabaseLink});
                        wpd.show(getFragmentManager(), "weight.and.place.picker.dialog");
                    }
                } else if (selectedView.getId() == R.id.outputWeight) {
                    // Editing the output row starts from the set output weight, or from the summed
                    // weight when none is set.
                    int weight = (weightOutput != 0 ? weightOutput : weightTotal);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    int dialogMode = prefs.getInt("dialogMode.picker.weight.and.place", 1);
                    if (dialogMode != 0) {
                        WeightAndPlaceKeyboardDF wpd = WeightAndPlaceKeyboardDF.newInstance(weight,
                                8, "");
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", 0);
                        b.putStringArray("bundle.eatingNames.list", new String[]{""});
                        wpd.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
                    } else {
                        WeightAndPlacePickerDF wpd = WeightAndPlacePickerDF.newInstance(weight,
                                8, "");
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", 0);
                        b.putStringArray("bundle.eatingNames.list", new String[]{""});
                        wpd.show(getFragmentManager(), "weight.and.place.picker.dialog");
                    }
                }
                break;
            case R.id.add_m:
                // Mode 6 with a starting weight of 0 asks only for the amount to add, which
                // onActivityResult adds to the stored weight.
                if (selectedView.getId() == R.id.ProductLine) {
                    TextView tvProductId = (TextView)
                            selectedView.findViewById(R.id.ProductID);
                    String pid = tvProductId.getText().toString();
                    Ingredient ingredient = userDb.getRecipeTempTable().getRecipeTempIngredient(pid);
                    int id_p = ingredient.getId();
                    String itemProductDatabaseLink = ingredient.getDatabaseName();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    int dialogMode = prefs.getInt("dialogMode.picker.weight.and.place", 1);
                    if (dialogMode != 0) {
                        WeightAndPlaceKeyboardDF wpd = WeightAndPlaceKeyboardDF.newInstance(0, 6, itemProductDatabaseLink);
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", id_p);
                        b.putStringArray("bundle.eatingNames.list", new String[]{itemProductDatabaseLink});
                        wpd.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
                    } else {
                        WeightAndPlacePickerDF wpd = WeightAndPlacePickerDF.newInstance(0, 6, itemProductDatabaseLink);
                        wpd.setTargetFragment(this, 102);
                        Bundle b = wpd.getArguments();
                        b.putInt("id", id_p);
                        b.putStringArray("bundle.eatingNames.list", new String[]{itemProductDatabaseLink});
                        wpd.show(getFragmentManager(), "weight.and.place.picker.dialog");
                    }
                }
                break;
            case R.id.reset_m:
                String name = getResources().getString(R.string.RecipeOutputWeight);
                // Removes the output-weight row by name with flag 1, after which loadData falls
                // back to the summed ingredient weight.
                userDb.getRecipeTempTable().deleteRecipeTempIngredient(name, 1);
                loadData(v);
                break;
        }
        // The superclass result is returned even after an item has been handled here.
        return super.onContextItemSelected(item);
    }

    /**
     * Keeps the typed name and, when set, the selected ingredient id, so onCreateView can restore
     * them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedIngredient != null) {
            outState.putInt(BUNDLE_SELECTED_INGREDIENT, selectedIngredient.getId());
        }
        outState.putString(BUNDLE_RECIPE_NAME, etRecipeName.getText().toString());
    }

    /**
     * On pause, writes the typed name into the temp table as a row with id 0, with its first
     * letter made upper case and its words rejoined with single spaces.
     */
    private void saveRecipeName() {
        String rName = etRecipeName.getText().toString();
        // вносим имя рецепта в базу данных системных записей
        if (needSaveName && !rName.isEmpty()) {
            // Trimming before splitting keeps leading spaces from producing an empty first word.
            rName = rName.trim();
            splitedNameString = rName.split(regularExpression);
            // These checks guard the substring calls: a first word of length 0 would make
            // substring(0, 1) throw.
            if (splitedNameString.length > 0) {
                if (splitedNameString[0].length() > 0) {
                    // Only the first letter of the first word is changed, in the device locale,
                    // for example "apple pie" becomes "Apple pie ".
                    String subString_1 = splitedNameString[0].substring(0, 1).toUpperCase(Locale.getDefault());
                    String subString_2 = splitedNameString[0].substring(1);
                    splitedNameString[0] = "" + subString_1 + subString_2;
                    rName = "";
                    // Each word is followed by one space, so the stored name ends with a trailing
                    // space.
                    for (int i = 0; i < splitedNameString.length; i++) {
                        rName = rName + splitedNameString[i] + " ";
                    }
                }
            }
            // The name is stored through the same update call as ingredients, as a row with id 0
            // whose name field holds the recipe name.
            Ingredient name = new Ingredient();
            name.setId(0);
            name.setName(rName);
            userDb.getRecipeTempTable().updateRecipeTempIngredient(name, 0);
        }
    }

    /**
     * The name is written on every pause, so it survives leaving the screen unless a save has just
     * cleared needSaveName.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveRecipeName();
    }
}
