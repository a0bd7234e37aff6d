/*
 * Searches and lists sports, and subclasses change its layout, first shown list and log date
 * through three hooks that onCreate calls. onCreate writes the date into each list fragment's
 * arguments, wires buttons and the search box, and sets chosenList before the first
 * updateAllFragments. updateAllFragments refills the lists from the info and user databases and
 * shows exactly one, hiding the rest in a single transaction. Button clicks, text edits and
 * CreateSportDF's Save all end in that reload.
 */
package com.obvolix.caloriecount.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.CreateSportDF;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;
import com.obvolix.caloriecount.dialog.StepDF;
import com.obvolix.caloriecount.fragment.SportButtonFragment;
import com.obvolix.caloriecount.fragment.SportListFragment;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sport search (DayFragment ButtonAddSport, extra "sqlDate"): the search, last, favourite and own
 * sport lists, one shown at a time, and the buttons to switch lists, create a sport or log steps.
 * Each list logs a chosen sport under the date it reads as "sql.date".
 */
public class SportSearchActivity extends BaseActivity implements
        SportListFragment.OnFragmentChangeListener, FreeCalorieDF.OnButtonClickListener, View.OnClickListener {

    /**
     * A layout may lack some lists, so most lookups check for null, but the favourite and user
     * lists are filled without a check.
     */
    private static final int[] LISTS = {R.id.searchSportList, R.id.lastSportList, R.id.favoriteSportList, R.id.userSportList};

    private UserDBAdapter userDb;
    private InfoDatabase infoDb;
    /**
     * Read once in onCreate from getSqlDate.
     */
    private String sqlDate;
    private EditText searchText;
    /**
     * List shown while the query is empty; set by the list buttons and first by getFirstList.
     */
    private int chosenList;

    /**
     * Hook for subclasses: layout passed to setContentView.
     */
    protected int getLayout() {
        return R.layout.activity_sport_search;
    }

    /**
     * Hook: list shown before any button is pressed.
     */
    protected int getFirstList() {
        return R.id.lastSportList;
    }

    /**
     * Hook: date given to every list and to StepDF; null when the Intent carries no sqlDate extra.
     */
    protected String getSqlDate() {
        return getIntent().getStringExtra("sqlDate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        setToolbar(getTitle().toString());

        CalorieCount app = (CalorieCount) getApplication();
        userDb = app.getUserDatabase();
        infoDb = app.getInfoDatabase();
        sqlDate = getSqlDate();

        // Writes into each list fragment's existing arguments, where the list reads the date when
        // it logs a sport.
        for (int id : LISTS) {
            SportListFragment list = getList(id);
            if (list != null) {
                list.getArguments().putString(SportListFragment.BUNDLE_SQL_DATE, sqlDate);
            }
        }
        // Buttons absent from a subclass's layout are skipped.
        for (int id : new int[] {R.id.sportLastButton, R.id.sportFavoriteButton, R.id.sportOwnButton,
                R.id.sportNewButton, R.id.sportStepButton}) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        searchText = (EditText) findViewById(R.id.sportSearchText);
        if (searchText != null) {
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit reloads all lists, not just the search results.
                    updateAllFragments();
                }
            });
        }
        // Must be set before the first update; left at 0, no list id would match and every list
        // would be hidden.
        chosenList = getFirstList();
        updateAllFragments();
    }

    private SportListFragment getList(int id) {
        return (SportListFragment) getSupportFragmentManager().findFragmentById(id);
    }

    private String getQuery() {
        if (searchText == null) {
            return "";
        }
        // Trimmed and lowercased in the default locale, so " Run " becomes "run", then passed
        // through Localizer's diacritics replacement.
        String query = searchText.getText().toString().trim().toLowerCase(Locale.getDefault());
        return Localizer.replaceDiacritics(query);
    }

    /**
     * Reloads every list and shows one: the search results while there is a query, else the chosen
     * list. Hidden lists take no context menu actions.
     */
    @Override
    public void updateAllFragments() {
        String query = getQuery();
        if (getList(R.id.searchSportList) != null) {
            ArrayList<Sport> found = new ArrayList<>();
            // An empty query yields an empty search list without touching either database.
            if (!query.isEmpty()) {
                // Built-in sports come first, followed by the user's own matches.
                found.addAll(infoDb.getSport(query));
                found.addAll(userDb.getSportTable().getSport(query));
            }
            getList(R.id.searchSportList).setListItems(found);
        }
        if (getList(R.id.lastSportList) != null) {
            getList(R.id.lastSportList).setListItems(userDb.getLastSportTable().getAllLastSports());
        }
        getList(R.id.favoriteSportList).setListItems(userDb.getFavoriteSportTable().getFavoriteSports());
        getList(R.id.userSportList).setListItems(userDb.getSportTable().getAllSport());

        // Typing any text switches to the search list, and clearing it returns to the chosen list.
        int shown = query.isEmpty() ? chosenList : R.id.searchSportList;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int id : LISTS) {
            SportListFragment list = getList(id);
            if (list != null && id == shown) {
                transaction.show(list);
            } else if (list != null) {
                transaction.hide(list);
            }
        }
        // commitNow applies visibility before returning, so a later call sees the current state.
        transaction.commitNow();
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        int id = view.getId();
        if (id == R.id.sportNewButton) {
            CreateSportDF createDF = new CreateSportDF();
            createDF.setMode(CreateSportDF.MODE_CREATE);
            createDF.show(fm, CreateSportDF.TAG);
        } else if (id == R.id.sportStepButton) {
            StepDF stepDF = StepDF.newInstance();
            // The step dialog's result goes to the fragment at sportButtonFragment with request
            // code 100.
            stepDF.setTargetFragment(fm.findFragmentById(R.id.sportButtonFragment), 100);
            stepDF.getArguments().putString(StepDF.BUNDLE_SQL_DATE, sqlDate);
            stepDF.show(fm, StepDF.TAG);
        } else {
            // Any other id counts as a list button, and an id that matches neither of the first
            // two selects the user list.
            chosenList = (id == R.id.sportLastButton) ? R.id.lastSportList
                    : (id == R.id.sportFavoriteButton) ? R.id.favoriteSportList : R.id.userSportList;
            if (searchText != null) {
                // If the box held text, setText fires afterTextChanged and reloads once, and the
                // call below then runs again.
                searchText.setText("");
            }
            updateAllFragments();
        }
    }

    /**
     * CreateSportDF's Save: a new own sport is inserted; an edited one is updated together with its
     * rows in the last and favourite lists.
     */
    @Override
    public void onPositiveButtonClick(String tag) {
        if (CreateSportDF.TAG.equals(tag)) {
            CreateSportDF createDF = (CreateSportDF) getSupportFragmentManager().findFragmentByTag(tag);
            SportStopwatch sport = createDF.getSport();
            // The dialog's mode decides between insert and update.
            if (createDF.getMode() == CreateSportDF.MODE_CREATE) {
                userDb.getSportTable().insertNewSport(sport);
            } else {
                userDb.getSportTable().updateSport(sport);
                userDb.getLastSportTable().updateLastSport(sport);
                userDb.getFavoriteSportTable().updateFavoriteSport(sport);
            }
            updateAllFragments();
        }
    }
}
