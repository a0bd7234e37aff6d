package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivityForRecipe;
import com.obvolix.caloriecount.activities.RecipeActivity;
import com.obvolix.caloriecount.adapter.ProductListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.CreateNewProductDF;
import com.obvolix.caloriecount.dialog.ViewRecipeDF;
import com.obvolix.caloriecount.dialog.WeightAndPlaceKeyboardDF;
import com.obvolix.caloriecount.dialog.WeightAndPlacePickerDF;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.Rating;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragments class, which contain list of products and can process different choices in it.
 * ItenClick, ContextMenuClick etc. Also contain some methods for saving, updating data etc.
 */
public class ProductListFragment extends BaseFragment {

    /**
     * Bundle key to take from parent activyt saved instance.
     */
    public static final String BUNDLE_EATINGS_LIST = "eatings.list";
    /**
     * Bundle key to take from parent activyt saved instance.
     */
    public static final String BUNDLE_SQL_DATE = "sql.date";
    /**
     * Bundle key to take from parent activity saved instance whether this fragment
     * should use multiple image stubs
     */
    public static final String BUNDLE_USE_MULTIPLE_DRAWABLES = "use.multiple.drawables";
    /**
     * {@link ProductListFragment} can have different modes, depending on parent activity
     * database modes. Mode is passed with {@link ProductListFragment#BUNDLE_MODE}.<br>
     * This is usual diary mode.
     */
    public static final int MODE_DIARY = 0;
    /**
     * {@link ProductListFragment} can have different modes, depending on parent activity
     * database modes. Mode is passed with {@link ProductListFragment#BUNDLE_MODE}.<br>
     * This is recipe mode.
     */
    public static final int MODE_RECIPE = 1;
    /**
     * Bundle key to take from parent activity saved instance whether this fragment
     * should be in one of a two specific modes defined above.
     */
    public static final String BUNDLE_MODE = "parent.mode";
    private ArrayList<Product> items;//список
    private ProductListAdapter listAdapter;//адаптер
    private Context context;//контекст
    private String[] eatingsID;//массив приемов пищи
    private String separator2 = "#!#";
    private View rootView;
    private OnProductListLoader listLoader;
    private UserDBAdapter userDb;
    private ArrayList<String> eatingsInnerList;
    private String sqlDate;
    private boolean useMultipleDrawables = false;

    /**
     * Creates the fragment with empty arguments.
     */
    public ProductListFragment() {
        // The arguments bundle always exists, so callers and dialogs can call getArguments() and
        // put values without a null check.
        setArguments(new Bundle());
    }

    /**
     * Alternative constructor method permit to create new fragment with empty arguments.
     */
    public static ProductListFragment newInstance() {
        Bundle arguments = new Bundle();
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * To implement correct work as the part of the activity fragment requires to have
     * links pointing to its base activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            // Any AppCompatActivity parent must implement OnProductListLoader, or this cast
            // throws. For other contexts listLoader stays null, and the reload calls below would
            // then fail.
            listLoader = (OnProductListLoader) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Initialize all needed attributes and arrays. Set some
     * specific listeners fully depending on parental activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        context = getActivity();
        userDb = ((CalorieCount) getActivity().getApplication()).getUserDatabase();

        ListView list = (ListView) rootView.findViewById(R.id.list);


        //элементы списка
        items = new ArrayList<>();
        //адаптер
        listAdapter = new ProductListAdapter(context, items);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mode comes from the arguments on each click, not once at creation. Arguments
                // with no mode are treated as MODE_DIARY.
                int parentActivityProductMode = getArguments().getInt(BUNDLE_MODE, MODE_DIARY);

                if (parentActivityProductMode == MODE_DIARY) {
                    Product product = listAdapter.getItem(position);
                    eatingsID = getArguments().getStringArray(BUNDLE_EATINGS_LIST);
                    setEatingsList();
                    if (PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getInt("dialogMode.picker.weight.and.place", 1) == 0) {
                        WeightAndPlacePickerDF weightAndPlacePickerDialog =
                                WeightAndPlacePickerDF.newInstance(0, 0, "");
                        // Request code 102 sends the dialog result back to onActivityResult of
                        // this fragment, which only handles 102.
                        weightAndPlacePickerDialog.setTargetFragment(ProductListFragment.this, 102);
                        Bundle args = weightAndPlacePickerDialog.getArguments();
                        args.putInt("id", position);
                        //Отправляем выбранный продукт
                        args.putSerializable("bundle.product", product);
                        //Отправляем массив приемов пищи
                        args.putStringArray("bundle.eatingNames.list", eatingsID);
                        weightAndPlacePickerDialog.show(getFragmentManager(), "weight.and.place.picker.dialog");
                    } else {
                        WeightAndPlaceKeyboardDF weightAndPlaceKeyboardDialog =
                                WeightAndPlaceKeyboardDF.newInstance(0, 0, "");
                        weightAndPlaceKeyboardDialog.setTargetFragment(ProductListFragment.this, 102);
                        Bundle args = weightAndPlaceKeyboardDialog.getArguments();
                        args.putInt("id", position);
                        //Отправляем выбранный продукт
                        args.putSerializable("bundle.product", product);
                        //Отправляем массив приемов пищи
                        args.putStringArray("bundle.eatingNames.list", eatingsID);
                        weightAndPlaceKeyboardDialog.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
                    }
                } else if (parentActivityProductMode == MODE_RECIPE) {
                    Product product = listAdapter.getItem(position);
                    eatingsID = getArguments().getStringArray(BUNDLE_EATINGS_LIST);
                    setEatingsList();
                    if (PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getInt("dialogMode.picker.weight.and.place", 1) == 0) {
                        WeightAndPlacePickerDF weightAndPlacePickerDialog =
                                WeightAndPlacePickerDF.newInstance(0, 4, "");
                        weightAndPlacePickerDialog.setTargetFragment(ProductListFragment.this, 102);
                        Bundle args = weightAndPlacePickerDialog.getArguments();
                        args.putInt("id", position);
                        //Отправляем выбранный продукт
                        args.putSerializable("bundle.product", product);
                        //Отправляем массив приемов пищи
                        args.putStringArray("bundle.eatingNames.list", eatingsID);
                        weightAndPlacePickerDialog.show(getFragmentManager(), "weight.and.place.picker.dialog");
                    } else {
                        WeightAndPlaceKeyboardDF weightAndPlaceKeyboardDialog =
                                WeightAndPlaceKeyboardDF.newInstance(0, 4, "");
                        weightAndPlaceKeyboardDialog.setTargetFragment(ProductListFragment.this, 102);
                        Bundle args = weightAndPlaceKeyboardDialog.getArguments();
                        args.putInt("id", position);
                        //Отправляем выбранный продукт
                        args.putSerializable("bundle.product", product);
                        //Отправляем массив приемов пищи
                        args.putStringArray("bundle.eatingNames.list", eatingsID);
                        weightAndPlaceKeyboardDialog.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
                    }

                }
                // Hides the keyboard and clears focus from the parent's search field so the dialog
                // is not hidden behind them. The search view may not exist in every parent
                // activity.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                SearchView searchView = (SearchView) getActivity().findViewById(R.id.ProductSearch);
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });

        View footer = inflater.inflate(R.layout.product_list_footer, container, false);
        // The footer is added with isSelectable false so it takes no clicks. It must be added
        // before setAdapter so it is shown on older platform versions.
        list.addFooterView(footer, new Product(), false);

        list.setAdapter(listAdapter);

        // Long taps on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        //Блокируем все нажатия вне диалогового окна
        blockBackgroundClick(rootView);
        //Блокируем все нажатия вне диалогового окна
        blockBackgroundClick(rootView.findViewById(R.id.shield));

        return rootView;
    }

    /**
     * This method permit to its parent activity to change products list through calling
     * from it. For example it used in searches.
     */
    public void setListItems(ArrayList<Product> products) {
        // Items are replaced in the list the adapter already holds, not by swapping in a new list,
        // so the adapter sees the change. This must not be called before onCreateView creates
        // items and listAdapter.
        items.clear();
        items.addAll(products);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Method that produce context menu for item under long tap. This menu is permits
     * to make different actions over products from current item list (add/remove/edit
     * to favorites, recipes edition, etc.)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Product product = getListAdapter().getItem(info.position);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.product_search_context_menu, menu);
        // Recipe products are edited through the recipe actions, and plain products through
        // edit_m, so each kind keeps only its own actions.
        if (!product.isHaveRecipe()) {
            menu.removeItem(R.id.view_recipe_m);
            menu.removeItem(R.id.edit_recipe_m);
            menu.removeItem(R.id.new_recipe_base_m);
        } else {
            menu.removeItem(R.id.edit_m);
        }
        //В избранном нельзя добавить в избранное - поэтому убираем функцию.
        if (rootView.getId() == R.id.favoriteProductList) {
            menu.removeItem(R.id.add_to_favorite_m);
        }

        // In recipe mode, all recipe actions are removed whatever kind the product is.
        if (getArguments().getInt(BUNDLE_MODE, MODE_DIARY) == MODE_RECIPE) {
            menu.removeItem(R.id.view_recipe_m);
            menu.removeItem(R.id.edit_recipe_m);
            menu.removeItem(R.id.new_recipe_base_m);
        }
    }

    /**
     * Controls processing the long taps to the every item in a list.
     * If needed shows up dialog windows.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every fragment gets the context menu selection callback. Only the visible list handles
        // it, and only for a menu opened on its own rows (not, say, the portion list's).
        if (rootView.getVisibility() == View.VISIBLE && ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo())
                .targetView.getParent() == rootView.findViewById(R.id.list)) {
            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final int position = info.position;
            final Product product = getListAdapter().getItem(position);
            if (item.getItemId() == R.id.add_to_favorite_m) {
                userDb.getFavoriteProductTable().insertFavoriteProduct(product);
                String text = getResources().getString(R.string.ToastAddedToFavorite1) + " <" + product.getName() + "> " + getResources().getString(R.string.ToastAddedToFavorite2);
                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
                toast.show();
                listLoader.loadFavoriteProductList();
                return true;
            } else if (item.getItemId() == R.id.view_recipe_m) {
                //Вызываем диалоговое окно для отображения рецепта.
                ViewRecipeDF viewRecipeDF = new ViewRecipeDF();
                viewRecipeDF.setProduct(product);
                viewRecipeDF.show(getFragmentManager(), "viewRecipeDF");
                return true;
            } else if (item.getItemId() == R.id.edit_recipe_m) {
                ArrayList<Ingredient> ingredientsList = new ArrayList<>();
                //Получаем список ингредиентов выбранного рецепта
                ingredientsList.addAll(userDb.getRecipeTable().getRecipeIngredients(product));
                //Очищаем таблицу с временным рецептом
                userDb.getRecipeTempTable().cleanRecipeTempTable();
                //Создаем строку с названием рецепта для временной таблицы
                Ingredient ingr = new Ingredient();
                ingr.setId(0);
                ingr.setName(product.getName());
                // The temporary table keeps the recipe name in row 0. It is cleared above so rows
                // from an earlier recipe do not mix into this one.
                userDb.getRecipeTempTable().updateRecipeTempIngredient(ingr, 0);
                //Сохраняем все ингредиенты выбранного рецепта во временную таблицу
                for (int i = 0; i < ingredientsList.size(); i++) {
                    Ingredient productTemp = ingredientsList.get(i);
                    userDb.getRecipeTempTable().insertRecipeTempProduct(productTemp);
                }
                // After the ingredients, two marker rows are added: the RecipeCode row with weight
                // 1 and the RecipeId row, whose weight carries the id of the recipe being edited.
                Ingredient recipeCode = new Ingredient();
                recipeCode.setName(getResources().getString(R.string.RecipeCode));
                recipeCode.setWeight(1);
                userDb.getRecipeTempTable().insertRecipeTempProduct(recipeCode);
                //Добавляем идентификационный код редактируемого рецепта
                Ingredient recipeId = new Ingredient();
                recipeId.setName(getResources().getString(R.string.RecipeId));
                recipeId.setWeight(product.getId());
                userDb.getRecipeTempTable().insertRecipeTempProduct(recipeId);
                //Вызываем активти рецепта с нужным идентификационным кодом
                Intent intent = new Intent(getContext(), RecipeActivity.class);
                intent.putExtra("RecipeActivity.product.id", product.getId());
                getActivity().startActivityForResult(intent, 1);
                return true;
            } else if (item.getItemId() == R.id.new_recipe_base_m) {
                // This works like editing but without the name row or the marker rows, so the
                // recipe activity starts a new recipe from these ingredients.
                ArrayList<Ingredient> ingredientsList = new ArrayList<>();
                //Получаем список ингредиентов выбранного рецепта
                ingredientsList.addAll(userDb.getRecipeTable().getRecipeIngredients(product));
                //Очищаем таблицу с временным рецептом
                userDb.getRecipeTempTable().cleanRecipeTempTable();
                //Сохраняем все ингредиенты выбранного рецепта во временную таблицу
                for (int i = 0; i < ingredientsList.size(); i++) {
                    Ingredient productTemp = ingredientsList.get(i);
                    userDb.getRecipeTempTable().insertRecipeTempProduct(productTemp);
                }
                //Вызываем активти рецепта с нужным идентификационным кодом
                Intent intent = new Intent(getContext(), RecipeActivity.class);
                intent.putExtra("RecipeActivity.product.id", product.getId());
                getActivity().startActivityForResult(intent, 1);
                return true;
            } else if (item.getItemId() == R.id.delete_m) {
                if (rootView.getId() == R.id.lastProductList) {
                    userDb.getLastProductTable().deleteLastProduct(product);
                    listLoader.loadLastProductList();
                } else if (rootView.getId() == R.id.favoriteProductList) {
                    userDb.getFavoriteProductTable().deleteFavoriteProduct(product);
                    listLoader.loadFavoriteProductList();
                } else if (rootView.getId() == R.id.userProductList || rootView.getId() == R.id.searchProductList) {
                    // User products are removed for good from every table only after the user
                    // confirms. Base products are only marked as deleted or edited, with no
                    // dialog.
                    if (product.isFromUser()) {
                        String sButtonDel = getResources().getString(R.string.Delete);
                        String sButtonCanc = getResources().getString(R.string.Cancel);
                        AlertDialog.Builder dialogBDel = new AlertDialog.Builder(
                                getContext());
                        dialogBDel.setPositiveButton(sButtonDel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Favorite and last-product rows are removed before the product
                                // itself, so no list still points to a deleted product.
                                userDb.getFavoriteProductTable().deleteFavoriteProduct(product);
                                userDb.getLastProductTable().deleteLastProduct(product);
                                userDb.getProductTable().deleteProduct(product);
                                if (product.isHaveRecipe()) {
                                    userDb.getRecipeTable().deleteRecipe(product);
                                }
                                //Обновить список продуктов из поиска
                                SearchView searchView = (SearchView) getActivity().findViewById(R.id.ProductSearch);
                                String query = searchView.getQuery().toString();
                                listLoader.loadSearchProductList(query, false);
                                listLoader.loadUserProductList();
                                listLoader.loadLastProductList();
                                listLoader.loadFavoriteProductList();
                            }
                        });
                        dialogBDel.setNegativeButton(sButtonCanc, null);
                        dialogBDel.setMessage(getResources().getString(R.string.messageDeleteProduct));
                        AlertDialog alert = dialogBDel.create();
                        alert.show();
                    } else {
                        userDb.getFavoriteProductTable().deleteFavoriteProduct(product);
                        userDb.getLastProductTable().deleteLastProduct(product);
                        userDb.getDeletedProductTable().deleteProductFromMain(product);
                        userDb.getEditedProductTable().deleteEditedProductFromMain(product);
                        //Обновить все списки продуктов
                        SearchView searchView = (SearchView) getActivity().findViewById(R.id.ProductSearch);
                        String query = searchView.getQuery().toString();
                        listLoader.loadSearchProductList(query, false);
                        listLoader.loadLastProductList();
                        listLoader.loadFavoriteProductList();
                    }
                }
                return true;
            } else if (item.getItemId() == R.id.edit_m) {
                //Показываем диалоговое окно для редактирования продукта.
                CreateNewProductDF createNewProductDialog = CreateNewProductDF.newInstance();
                Bundle args = createNewProductDialog.getArguments();
                args.putInt("mode", 1);
                args.putSerializable("product", product);
                createNewProductDialog.show(getFragmentManager(), "createNewProductDF");
                return true;
            } else if (item.getItemId() == R.id.portion_m) {
                int useMode = PortionFragment.MODE_DIARY;
                SearchView searchView = (SearchView) getActivity().findViewById(R.id.ProductSearch);
                searchView.clearFocus();
                // A recipe search parent switches the portion screen to recipe mode. Any other
                // parent keeps diary mode.
                if (listLoader instanceof FoodSearchActivityForRecipe) {
                    useMode = PortionFragment.MODE_RECIPE;
                }
                PortionFragment portionFragment = PortionFragment.newInstance(product);
                Bundle args = portionFragment.getArguments();

                eatingsID = getArguments().getStringArray(BUNDLE_EATINGS_LIST);
                sqlDate = getArguments().getString(BUNDLE_SQL_DATE);

                args.putStringArray("eatings.list", eatingsID);
                args.putString("sql.date", sqlDate);
                args.putInt("use.mode", useMode);
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                        .add(R.id.container, portionFragment, "portionFragment")
                        .addToBackStack("portionFragment")
                        .commit();
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Returns the adapter of the product list.
     */
    public ProductListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Gets results from weight picker dialog windows. Processes data about what
     * user have decided to do with current product (add to diary or make recipe).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the result code check so that eatingsID, eatingsInnerList and sqlDate are
        // set from the current arguments and preferences; saveDiaryProduct and saveDiaryWater read
        // sqlDate and eatingsInnerList and would see stale or null values without this call.
        setEatingsList();

        // Only Activity.RESULT_OK (-1) is handled; a cancelled dialog or any other result code
        // leaves the list as it is, after the eatings list has still been reloaded just above.
        if (resultCode != -1) {
            return;
        }

        if (requestCode == 102) {
            final int parentActivityProductMode = getArguments().getInt(BUNDLE_MODE, MODE_DIARY);
            if (parentActivityProductMode == MODE_DIARY) {//для дневника
                int iCalorie = data.getIntExtra("bundle.calorie", 0);
                String lastEating = data.getStringExtra("bundle.last.eating");
                Product product = (Product) data.getSerializableExtra("bundle.product");
                final Bundle bundle = new Bundle();
                bundle.putInt("bundle.calorie", 0);
                bundle.putString("bundle.last.eating", lastEating);
                bundle.putSerializable("bundle.product", product);
                if (product != null) {
                    // Only a positive weight is saved. With zero or less, nothing is written and
                    // the search activity stays open.
                    if ((iCalorie > 0)) {//если данные не пустые
                        // Water goes to its own insert, which returns no row index, so the caller
                        // gets 0 instead of an insert index.
                        if (!product.isWater()) {
                            saveDiaryProduct(data);

                        } else {//если пить, то добавить для питья
                            saveDiaryWater(data);
                        }
                    }
                }
            } else if (parentActivityProductMode == MODE_RECIPE) {
                int iCalorie = data.getIntExtra("bundle.calorie", 0);
                Product product = (Product) data.getSerializableExtra("bundle.product");
                // A zero weight adds no ingredient, but the activity is still closed with
                // RESULT_OK below, so the caller cannot tell that nothing was added.
                if (iCalorie != 0) {
                    Ingredient ingredient = new Ingredient();
                    // The dialog returns the weight in grams under "bundle.calorie", and the
                    // product values are per 100 g, so they are scaled by weight / 100. For
                    // example, 250 g of a product with 12 g protein per 100 g gives a relation of
                    // 2.5 and 30 g protein.
                    float relation = iCalorie / 100f;
                    ingredient.setName(product.getName());
                    ingredient.setProtein(product.getProtein() * relation);
                    ingredient.setFat(product.getFat() * relation);
                    ingredient.setUglevod(product.getUglevod() * relation);
                    ingredient.setCalorie(product.getCalorie() * relation);
                    ingredient.setWeight(iCalorie);
                    userDb.getRecipeTempTable().insertRecipeTempProduct(ingredient);
                    //Положить продукт на позицию в Ratings
                    Rating rating = new Rating();
                    rating.setItemId(product.getId());
                    rating.setDatabaseName(product.getDatabaseName());
                    rating.setCategory(getResources().getString(R.string.CategoryFood));
                    rating.setRating(product.getRating() + 1);
                    userDb.getRatingTable().updateRating(rating);
                }
                Intent ingrIntent = new Intent();
                //Возвращаем результат активности
                getActivity().setResult(Activity.RESULT_OK, ingrIntent);
                //Закрываем активность поиска
                getActivity().finish();

            }
        }
    }

    /**
     * Reads eatings list from preferences. Disassembles this list to simple string
     * array {@link #eatingsID} for proper work with dialog windows.
     */
    private void setEatingsList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //Список приемов пищи
        String eatingsStr = prefs.getString("eatingsList", "");
        //разбиваем строку в массив, разделяя по разделителю
        eatingsID = eatingsStr.split(separator2);
        //отбрасываем пустые элементы
        ArrayList<String> eatingsList = new ArrayList<>();
        for (String eating : eatingsID) {
            if (!eating.isEmpty()) {
                eatingsList.add(eating);
            }
        }

        // A missing BUNDLE_SQL_DATE argument leaves sqlDate null, and that null is then used for
        // the diary date and the changes entry.
        sqlDate = getArguments().getString(BUNDLE_SQL_DATE);
        // The eating table can add to eatingsList the eatings already used on sqlDate; the array
        // is rebuilt only after that call so it includes them.
        userDb.getEatingTable().getEatingsList(sqlDate, eatingsList);
        eatingsID = eatingsList.toArray(new String[eatingsList.size()]);

        eatingsInnerList = new ArrayList<>();
        String eatingStrInner = prefs.getString("eatingsInner", "");
        String[] eatingIDInner = eatingStrInner.split(separator2);
        for (String eating : eatingIDInner) {
            if (!eating.isEmpty()) {
                eatingsInnerList.add(eating);
            }
        }
    }

    /**
     * Stores the product rating increased by 1 to the ratings table.
     */
    private void updateProductRating(Product product) {
        Rating rating = new Rating();
        rating.setItemId(product.getId());
        rating.setDatabaseName(product.getDatabaseName());
        rating.setCategory(getResources().getString(R.string.CategoryFood));
        rating.setRating(product.getRating() + 1);
        userDb.getRatingTable().updateRating(rating);
    }

    /**
     * Sets whether the list adapter uses multiple image stubs.
     */
    public void setUseMultipleDrawables(boolean value) {
        // This must be called after onCreateView, because listAdapter is null before then.
        this.useMultipleDrawables = value;
        listAdapter.setUseMultipleDrawable(value);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * This method is making to save information about any product
     * to the diary database. It will also make some attached operations like
     * updating last product database, changes and ratings tables.<br><br>
     * Called from {@link #onActivityResult(int, int, Intent)}.<br>.
     */
    private void saveDiaryProduct(Intent data) {
        int iCalorie = data.getIntExtra("bundle.calorie", 0);
        String lastEating = data.getStringExtra("bundle.last.eating");
        Product product = (Product) data.getSerializableExtra("bundle.product");
        int eatingPosition = data.getIntExtra("bundle.eating.index", 0);
        data.getIntExtra("id", 0);
        data.getIntExtra("bundle.dialogMode.edit", 2);
        Diary diary = new Diary();
        // This is the same per-100 g scaling as in recipe mode. For example, 150 g of a 200 kcal
        // product gives a relation of 1.5 and 300 kcal.
        float relation = iCalorie / 100f;
        diary.setDate(sqlDate);
        diary.setEating(lastEating);
        diary.setName(product.getName());
        diary.setProtein(product.getProtein() * relation);
        diary.setFat(product.getFat() * relation);
        diary.setUglevod(product.getUglevod() * relation);
        diary.setWeight(iCalorie);
        diary.setCalorie(product.getCalorie() * relation);
        long insertIndex = userDb.getDiaryTable().insertProduct(diary);
        //если такой прием пищи не входит в число внутренних приемов пищи
        if (!eatingsInnerList.contains(lastEating)) {
            userDb.getEatingTable().insertUsedEating(diary, eatingPosition);
        }
        // Сохраняем последний добавленный прием пищи в настройках
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        SharedPreferences.Editor editor = prefs.edit();
        Calendar lastCalendar = Calendar.getInstance(Locale.getDefault());
        // This stores today's device date, not sqlDate, so "lastdate" can differ from the diary
        // day the entry was written to.
        editor.putString("lastdate", formatter.format(lastCalendar.getTime()));
        editor.putString("lasteating", lastEating);
        editor.apply();

        //Добавить продукт, как последний используемый
        Date date = new Date(lastCalendar.getTimeInMillis());

        userDb.getLastProductTable().insertLastProduct(product, date.toString());

        userDb.getChangesTable().insertChange(sqlDate);

        //Положить продукт на позицию в Ratings
        updateProductRating(product);
        // The caller gets the new diary row index and the eating to refresh; finish() right after
        // ends the search activity, so every step that writes data must come before it.
        Intent ingrIntent = new Intent();
        ingrIntent.putExtra("insert.index", insertIndex);
        ingrIntent.putExtra("eating.to.update", lastEating);
        //Возвращаем результат активности
        getActivity().setResult(Activity.RESULT_OK, ingrIntent);
        //Закрываем активность поиска
        getActivity().finish();
    }

    /**
     * This method is making to save information about special
     * water product to the diary database. It will also make some attached
     * operations like updating last product database, changes and ratings tables.<br><br>
     * Called from {@link #onActivityResult(int, int, Intent)}.<br>.
     */
    private void saveDiaryWater(Intent data) {
        int iCalorie = data.getIntExtra("bundle.calorie", 0);
        String lastEating = data.getStringExtra("bundle.last.eating");
        Product product = (Product) data.getSerializableExtra("bundle.product");
        final int eatingPosition = data.getIntExtra("bundle.eating.index", 0);
        final Diary diary = new Diary();
        float relation = iCalorie / 100f;
        diary.setDate(sqlDate);
        diary.setEating(lastEating);
        diary.setName(product.getName());
        diary.setProtein(product.getProtein() * relation);
        diary.setFat(product.getFat() * relation);
        diary.setUglevod(product.getUglevod() * relation);
        diary.setWeight(iCalorie);
        diary.setCalorie(product.getCalorie() * relation);
        userDb.getDiaryTable().insertWater(diary, false);
        //если такой прием пищи не входит в число внутренних приемов пищи
        if (!eatingsInnerList.contains(lastEating)) {
            userDb.getEatingTable().insertUsedEating(diary, eatingPosition);
        }
        // Сохраняем последний добавленный прием пищи в настройках
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        SharedPreferences.Editor editor = prefs.edit();
        Calendar lastCalendar = Calendar.getInstance(Locale.getDefault());
        editor.putString("lastdate", formatter.format(lastCalendar.getTime()));
        editor.putString("lasteating", lastEating);
        editor.apply();
        //Добавить продукт, как последний используемый
        Date date = new Date(lastCalendar.getTimeInMillis());

        userDb.getLastProductTable().insertLastProduct(product, date.toString());

        userDb.getChangesTable().insertChange(sqlDate);
        //Положить продукт на позицию в Ratings
        updateProductRating(product);
        Intent ingrIntent = new Intent();
        // The water insert returns no index, so a fixed 0 is sent where saveDiaryProduct sends the
        // real row index.
        ingrIntent.putExtra("insert.index", 0l);
        ingrIntent.putExtra("eating.to.update", lastEating);
        //Возвращаем результат активности
        getActivity().setResult(Activity.RESULT_OK, ingrIntent);
        //Закрываем активность поиска
        getActivity().finish();
    }

    /**
     * Permits to control visibility of a special
     * "shield" view tho block background clicks.
     */
    public void toggleShieldVisibility(boolean needShow) {
        // INVISIBLE, not GONE, so hiding the shield does not change the layout.
        View shield = rootView.findViewById(R.id.shield);
        if (needShow) {
            shield.setVisibility(View.VISIBLE);
        } else {
            shield.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Interface implemented by the parent activity to reload product lists.
     */
    public interface OnProductListLoader {
        void loadLastProductList();

        void loadFavoriteProductList();

        void loadUserProductList();

        /**
         * bringMax is passed as false from this fragment when the search list is reloaded after a
         * delete.
         */
        void loadSearchProductList(String searchText, boolean bringMax);
    }
}
