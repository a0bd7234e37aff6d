/*
 * Lets the user pick portions of one product, sums each portion's weight times its count, and on
 * OK stores the total either as a diary entry or as a temporary recipe ingredient. After a save it
 * ends the host activity with RESULT_OK. Protein, fat, uglevod and calorie are the product's
 * values multiplied by total/100. The portion list, its adapter and the spinner-aligned eatingsID
 * array are shared by the click handlers, onActivityResult and the context menu. Creating or
 * deleting a portion reloads the list from the database and carries the typed counts over by
 * portion id. The arguments Bundle also holds working values: the previous toolbar title and the
 * chosen meal, its index and the total weight.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.PortionListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.CreatePortionDF;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Portion;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.Rating;
import com.obvolix.caloriecount.view.PortionListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PortionFragment extends BaseFragment {

    public static final String TAG = "portionFragment";

    /**
     * Compared with the BUNDLE_MODE argument; newInstance only ever sets MODE_DIARY, and a missing
     * mode is read as MODE_DIARY.
     */
    public static int MODE_DIARY = 0;
    public static int MODE_RECIPE = 1;

    public static final String BUNDLE_PRODUCT = "product";
    public static final String BUNDLE_MODE = "use.mode";
    public static final String BUNDLE_EATING = "last.eating";
    /**
     * Read as the diary entry's date when OK is pressed; newInstance does not set it, so the
     * creator must add it to the arguments.
     */
    public static final String BUNDLE_SQL_DATE = "sql.date";
    public static final String BUNDLE_WEIGHT = "weight";
    public static final String BUNDLE_EATING_INDEX = "eating.index";

    /**
     * Same key as the literal read in onCreateView; the arguments must hold a non-null array here,
     * or the filtering loop throws.
     */
    public static final String BUNDLE_EATINGS_LIST = "eatings.list";
    /**
     * Written in onCreateView and read back in onPause to restore the toolbar title.
     */
    public static final String BUNDLE_OLD_TITLE = "old.title";

    public static final int REQUEST_CREATE_PORTION = 1;

    private UserDBAdapter userDb;

    private PortionListAdapter adapter;
    private ArrayList<Portion> list;

    /**
     * Stays "" unless setLastEating finds that the stored last date is today; it is used only to
     * preselect the spinner.
     */
    private String eating = "";

    private SharedPreferences prefs;
    /**
     * After onCreateView filters it, entry i is the full raw line behind spinner item i, so
     * spinner positions index it directly.
     */
    private String[] eatingsID;

    private Spinner spinner;

    private View v;
    /**
     * Formats with one decimal and always uses '.', whatever the locale; for example 52.34 shows
     * as "52.3".
     */
    private DecimalFormat dec1;

    public PortionFragment() {

    }

    public static PortionFragment newInstance(Product product) {
        PortionFragment portionFragment = new PortionFragment();
        Bundle args = new Bundle();

        args.putSerializable(BUNDLE_PRODUCT, product);
        args.putInt(BUNDLE_MODE, MODE_DIARY);

        portionFragment.setArguments(args);
        return portionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_portion, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Keeps the activity's current title in the arguments before replacing it, so onPause can
        // put it back.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        String oldTitle = toolbar.getTitle().toString();
        getArguments().putString(BUNDLE_OLD_TITLE, oldTitle);
        toolbar.setTitle(R.string.titlePortionFragment);

        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        dec1 = new DecimalFormat("0.0", symb);

        userDb = ((CalorieCount) getActivity().getApplication()).getUserDatabase();

        Product product = (Product) getArguments().getSerializable(BUNDLE_PRODUCT);

        TextView productName = ((TextView) v.findViewById(R.id.productName));
        productName.setText(product.getName());

        TextView productCalorie = ((TextView) v.findViewById(R.id.productCalorie));
        productCalorie.setText(dec1.format(product.getCalorie()));

        // The adapter is built on this same list object, and the create and delete paths later
        // refill it in place before calling notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new PortionListAdapter(getActivity(), list);
        list.addAll(userDb.getPortionTable().getPortions(product));

        final PortionListView listView = (PortionListView) v.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        TextView itemsEmpty = (TextView) v.findViewById(android.R.id.empty);
        listView.setEmptyView(itemsEmpty);
        // Manages one open item menu at a time, and does nothing while the list reports busy. With
        // no menu open (last -1), tapping row 2 opens its menu. Tapping row 2 again unchecks it
        // and closes the menu. Tapping row 4 while row 2 is open closes the old menu and opens one
        // for row 4.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                int checked = listView.getCheckedItemPosition();
                int last = listView.getLastChecked();

                if ((checked != last) && (last < 0) && !listView.isBusy()) {
                    listView.setLastChecked(checked);
                    listView.setLastCheckedView(view);
                    listView.showItemMenu();
                    listView.setMenuClickListeners();
                } else if ((checked == last) && !listView.isBusy()) {
                    listView.setLastChecked(-1);
                    listView.setItemChecked(checked, false);
                    listView.hideItemMenu();
                } else if ((checked != last) && (last >= 0) && !listView.isBusy()) {
                    listView.hideItemMenu();
                    listView.setLastChecked(checked);
                    listView.setLastCheckedView(view);
                    listView.showItemMenu();
                    listView.setMenuClickListeners();
                }
            }
        });
        // A long press shows portion_context_menu, whose delete item is handled in
        // onContextItemSelected.
        registerForContextMenu(listView);

        Button buttonCancel = (Button) v.findViewById(R.id.button3);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this fragment with slide animations, then pops the back stack; nothing
                // is written to the database.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                        .remove(PortionFragment.this)
                        .commit();
                getFragmentManager().popBackStack();
            }
        });

        Button buttonOk = (Button) v.findViewById(R.id.button2);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getArguments().getInt(BUNDLE_MODE, MODE_DIARY) == MODE_DIARY) {

                    Product product = (Product) getArguments().getSerializable(BUNDLE_PRODUCT);
                    // Total weight is the sum of weight times count, so portions of 150 x2 and 30
                    // x1 give 330, and a portion with count 0 adds nothing.
                    int resultWeight = 0;
                    int portionWeight;
                    int portionCount;
                    Portion p;
                    for (int i = 0; i < list.size(); i++) {
                        p = list.get(i);
                        portionWeight = p.getWeight();
                        portionCount = p.getCount();
                        resultWeight = resultWeight + portionWeight * portionCount;
                    }

                    int eatingIndex = spinner.getSelectedItemPosition();
                    // eatingsID is indexed by spinner position. It holds only the entries that
                    // were kept when the spinner labels were built.
                    String eating = eatingsID[eatingIndex];

                    // args and getArguments() are the same Bundle, so all three values land in one
                    // place; the index is read back below as the meal order.
                    Bundle args = getArguments();
                    args.putString(BUNDLE_EATING, eating);
                    getArguments().putInt(BUNDLE_EATING_INDEX, eatingIndex);
                    args.putInt(BUNDLE_WEIGHT, resultWeight);

                    // May be null if the creator never put a date under BUNDLE_SQL_DATE.
                    String date = args.getString(BUNDLE_SQL_DATE);

                    if (product != null) {
                        // With a zero total nothing is saved and the activity stays open, unlike
                        // recipe mode, which finishes either way.
                        if (resultWeight > 0) {
                            Diary productInDiary = new Diary();

                            // For a total of 330 the factor is 3.3, so a product with protein 10
                            // gives 33 in the entry.
                            float percentWeight = (float)resultWeight/100;

                            productInDiary.setDate(date);
                            productInDiary.setEating(eating);
                            productInDiary.setName(product.getName());
                            productInDiary.setProtein(percentWeight * product.getProtein());
                            productInDiary.setFat(percentWeight * product.getFat());
                            productInDiary.setUglevod(percentWeight * product.getUglevod());
                            productInDiary.setWeight(resultWeight);
                            productInDiary.setCalorie(((float) resultWeight / 100) * product.getCalorie());
                            //put last product to diary
                            long index = userDb.getDiaryTable().insertProduct(productInDiary);

                            //working with eatings:
                            ArrayList<String> usedEatings = new ArrayList<>();
                            // Meals already recorded are kept in one preference joined by "#!#".
                            // Empty pieces are skipped, so an empty preference gives an empty
                            // list.
                            String innerEatings = prefs.getString("eatingsInner", "");
                            for (String used : (innerEatings.split("#!#"))) {
                                if (!used.isEmpty()) {
                                    usedEatings.add(used);
                                }
                            }

                            if (!usedEatings.contains(eating)) {
                                // The meal's position, stored above under BUNDLE_EATING_INDEX.
                                int order = args.getInt(BUNDLE_EATING_INDEX);
                                userDb.getEatingTable().insertUsedEating(productInDiary, order);
                            }

                            //put preferences to current date
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            Calendar calndr = Calendar.getInstance(Locale.getDefault());
                            ed.putString("lastdate", dateFormatter.format(calndr.getTime()));
                            ed.putString("lasteating", eating);
                            ed.apply();

                            //put last product to table
                            java.sql.Date sqlDate = new java.sql.Date(calndr.getTimeInMillis());
                            userDb.getLastProductTable().insertLastProduct(product, sqlDate.toString());

                            //update product rating
                            updateProductRating(product);

                            // Ends the host activity rather than popping this fragment, handing
                            // the new diary row index to the caller.
                            Intent inten = new Intent();
                            inten.putExtra("insert.index", index);
                            getActivity().setResult(Activity.RESULT_OK, inten);
                            getActivity().finish();

                        }
                    }
                } else if (getArguments().getInt(BUNDLE_MODE, MODE_DIARY) == MODE_RECIPE) {
                    // Recipe mode sums the same way as diary mode, but it saves no meal, date or
                    // preferences.
                    Product product = (Product) getArguments().getSerializable(BUNDLE_PRODUCT);

                    int resultWeight = 0;
                    int portionWeight;
                    int portionCount;
                    Portion p;

                    for (int i = 0; i < list.size(); i++) {
                        p = list.get(i);
                        portionWeight = p.getWeight();
                        portionCount = p.getCount();
                        resultWeight = resultWeight + portionWeight * portionCount;
                    }

                    // Any nonzero total adds the ingredient to the temporary recipe table; the
                    // activity finishes below even when nothing was added.
                    if (product != null && resultWeight != 0) {
                        Ingredient ingredient = new Ingredient();

                        float percentWeight = (float)resultWeight/100;

                        ingredient.setName(product.getName());
                        ingredient.setProtein(percentWeight * product.getProtein());
                        ingredient.setFat(percentWeight * product.getFat());
                        ingredient.setUglevod(percentWeight * product.getUglevod());
                        ingredient.setCalorie(((float) resultWeight / 100) * product.getCalorie());
                        ingredient.setWeight(resultWeight);

                        userDb.getRecipeTempTable().insertRecipeTempProduct(ingredient);

                        //update product rating
                        updateProductRating(product);
                    }

                    Intent it = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, it);
                    getActivity().finish();
                }
            }
        });

        Button buttonCreatePortion = (Button) v.findViewById(R.id.button1);
        buttonCreatePortion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fragment is set as the dialog's target with REQUEST_CREATE_PORTION, the
                // request code that onActivityResult handles. The tag must match the
                // findFragmentByTag lookup there.
                CreatePortionDF dialog = CreatePortionDF.newInstance(0);
                dialog.setTargetFragment(PortionFragment.this, REQUEST_CREATE_PORTION);
                dialog.show(getFragmentManager(), "createPortionDF");
            }
        });


        // Each raw line is split on "#%#" and its first piece becomes the spinner label; lines
        // with an empty first piece are dropped from both arrays. For example ["Breakfast#%#1",
        // "#%#2", "Lunch#%#3"] shows Breakfast and Lunch, and eatingsID keeps the first and third
        // lines.
        eatingsID = getArguments().getStringArray("eatings.list");

        ArrayList<String> eatingsD = new ArrayList<>();
        ArrayList<String> eatingsKept = new ArrayList<>();
        for(String line : eatingsID) {
            String[] contents = line.split("#%#");
            if(contents.length > 0 && !contents[0].isEmpty()) {
                eatingsD.add(contents[0]);
                eatingsKept.add(line);
            }
        }
        eatingsID = eatingsKept.toArray(new String[eatingsKept.size()]);
        String[] divs = eatingsD.toArray(new String[eatingsD.size()]);
        spinner = (Spinner) v.findViewById(R.id.eatingSpinner);
        // This local adapter shadows the portion-list field of the same name and serves only the
        // spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.eatings_spinner_item, divs);
        adapter.setDropDownViewResource(R.layout.eatings_spinner_item);
        spinner.setAdapter(adapter);

        // setLastEating must run before the loop, because the loop matches the spinner against the
        // eating field it sets.
        setLastEating();

        for(int i = 0; i < divs.length; i++) {
            // Matches against the full raw line, not the label. With no match, or eating left as
            // "", the spinner keeps its default first item.
            if(eating.equals(eatingsID[i])) {
                spinner.setSelection(i);
                break;
            }
        }

        // In recipe mode the spinner is only hidden; the eatings list argument is still required
        // and still filtered above.
        if(getArguments().getInt(BUNDLE_MODE, MODE_DIARY) == MODE_RECIPE) {
            spinner.setVisibility(View.GONE);
        }

        blockBackgroundClick(v);

        return v;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu before inflating, so only portion_menu items show while this fragment
        // has the options menu.
        menu.clear();
        inflater.inflate(R.menu.portion_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Falls back to "" if onCreateView never stored a title.
        String oldTitle = getArguments().getString(BUNDLE_OLD_TITLE, "");
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(oldTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result changes nothing.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case REQUEST_CREATE_PORTION:
                UserDBAdapter userDb = ((CalorieCount) getActivity().getApplication()).getUserDatabase();

                // Name and weight are read from the dialog's own arguments, found by the tag used
                // in show. A weight of 0 or less adds no portion.
                CreatePortionDF dialog = (CreatePortionDF) getFragmentManager().findFragmentByTag("createPortionDF");
                String name = dialog.getArguments().getString("portion.name");
                int weight = dialog.getArguments().getInt("portion.weight");

                if(weight > 0) {
                    Product product = (Product) getArguments().getSerializable(BUNDLE_PRODUCT);
                    Portion portion = new Portion();
                    portion.setName(name);
                    portion.setWeight(weight);

                    // Inserts the portion, then reloads all of the product's portions so the list
                    // matches the database. Each reloaded portion whose id was already in the list
                    // takes over its count: an old id 5 with count 2 keeps count 2, and a new id 9
                    // keeps its loaded count.
                    userDb.getPortionTable().insertPortion(product, portion);
                    ArrayList<Portion> portions = userDb.getPortionTable().getPortions(product);

                    Portion item;
                    Portion newItem;
                    for(int i = 0; i < portions.size(); i++) {
                        newItem = portions.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            item = list.get(j);
                            if (newItem.getId() == item.getId()) {
                                newItem.setCount(item.getCount());
                                break;
                            }
                        }
                    }

                    // Refills the same list object the adapter was built on, then tells the
                    // adapter to redraw.
                    list.clear();
                    list.addAll(portions);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected meal's full raw line, looked up through the filtered eatingsID by
        // spinner position.
        int eatingIndex = spinner.getSelectedItemPosition();
        String eating = eatingsID[eatingIndex];
        outState.putString(BUNDLE_EATING, eating);
    }

    /**
     * Sets eating to the saved "lasteating" only when the saved "lastdate" falls on today. If
     * parsing fails, dataLast keeps the current time, which also counts as today.
     */
    private void setLastEating() {

        Calendar calTemp = Calendar.getInstance(Locale.getDefault());
        Calendar calLast = Calendar.getInstance(Locale.getDefault());

        java.util.Date dataLast = new java.util.Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        String dateStringLast = prefs.getString("lastdate", "28.05.2012");

        try {
            dataLast = dateFormatter.parse(dateStringLast);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calLast.setTime(dataLast);

        int dayTemp = calTemp.get(Calendar.DAY_OF_YEAR);
        int dayLast = calLast.get(Calendar.DAY_OF_YEAR);
        int yearTemp = calTemp.get(Calendar.YEAR);
        int yearLast = calLast.get(Calendar.YEAR);

        // Both day of year and year must match, since the same day of year recurs every year.
        if(dayTemp == dayLast && yearTemp == yearLast) {
            eating = prefs.getString("lasteating", "");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.portion_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.portion_delete_m) {

            Product product = (Product) getArguments().getSerializable(BUNDLE_PRODUCT);

            // The menu position indexes the adapter and picks the portion to delete. The list is
            // then reloaded, and counts carry over by id as in onActivityResult.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            int listItemIndex = info.position;
            Portion portion = (Portion) adapter.getItem(listItemIndex);

            userDb.getPortionTable().deletePortion(portion);
            ArrayList<Portion> portions = userDb.getPortionTable().getPortions(product);

            Portion item1;
            Portion newItem;
            for(int i = 0; i < portions.size(); i++) {
                newItem = portions.get(i);
                for (int j = 0; j < list.size(); j++) {
                    item1 = list.get(j);
                    if (newItem.getId() == item1.getId()) {
                        newItem.setCount(item1.getCount());
                        break;
                    }
                }
            }

            list.clear();
            list.addAll(portions);
            adapter.notifyDataSetChanged();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Writes a rating of the stored product's rating plus one, keyed by its id, its database name
     * and the food category string. The rating comes from the Product held in the arguments and is
     * not re-read from the database.
     */
    private void updateProductRating(Product product) {
        Rating rating = new Rating();
        rating.setItemId(product.getId());
        rating.setDatabaseName(product.getDatabaseName());
        rating.setCategory(getResources().getString(R.string.CategoryFood));
        rating.setRating(product.getRating() + 1);
        userDb.getRatingTable().updateRating(rating);
    }
}
