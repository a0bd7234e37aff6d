/*
 * Shows a list of sports and turns a tapped sport into a diary entry. A tap opens a timed dialog
 * (request 100) for stopwatch sports or a strength dialog (request 101) for power sports, passing
 * the row position as "sport.index". The dialog reports back through onActivityResult, which reads
 * its inputs from the dialog's arguments, works out calories, writes a diary row and a
 * recent-sport row, then sets a positive result on the host activity and finishes it. One class
 * serves the last, favourite, user and search lists, and its context menu and delete logic branch
 * on getId().
 */
package com.obvolix.caloriecount.fragment;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.SportListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.CreateSportDF;
import com.obvolix.caloriecount.dialog.PowerSportDF;
import com.obvolix.caloriecount.dialog.TimeSportDF;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportPower;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class SportListFragment extends BaseFragment {

    public static final String TAG = "sportListFragment";

    /**
     * Argument key for the date string written into every diary entry made from this list;
     * onActivityResult reads it.
     */
    public static final String BUNDLE_SQL_DATE = "sql.date";

    private Context context;

    private OnFragmentChangeListener changeListener;

    private ArrayList<Sport> items;
    private SportListAdapter listAdapter;

    private UserDBAdapter userDb;

    public interface OnFragmentChangeListener {
        void updateAllFragments();
    }

    /**
     * Giving every instance an empty Bundle means getArguments() is never null, so hosts can put
     * the date in and onActivityResult can read it.
     */
    public SportListFragment() {
        super();
        setArguments(new Bundle());
    }

    public static SportListFragment newInstance() {
        Bundle arguments = new Bundle();
        SportListFragment fragment = new SportListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The listener is only set when the host is an AppCompatActivity; such a host must implement
     * OnFragmentChangeListener or the cast throws. Otherwise it stays null, and the user and
     * search delete path calls it.
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        if (c instanceof AppCompatActivity) {
            changeListener = (OnFragmentChangeListener) c;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Kept for the SharedPreferences lookup in onActivityResult.
        context = getActivity();

        userDb = ((CalorieCount)getActivity().getApplication()).getUserDatabase();

        ListView listView = ((ListView) rootView.findViewById(R.id.list));

        // The adapter holds this same list object, so setListItems refills it in place rather than
        // replacing it.
        items = new ArrayList<>();
        listAdapter = new SportListAdapter(context, items);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position goes into the dialog arguments as "sport.index" so that
                // onActivityResult can fetch the same Sport from the adapter later.
                Sport sport = (Sport) parent.getAdapter().getItem(position);
                if (sport instanceof SportStopwatch) {
                    TimeSportDF timeDF = TimeSportDF.newInstance();
                    // Request code 100 and the tag "timeSportDF" are both matched in
                    // onActivityResult, which finds the dialog again by that tag, so they must
                    // stay in step.
                    timeDF.setTargetFragment(SportListFragment.this, 100);
                    Bundle args = timeDF.getArguments();
                    args.putInt("mode.edit", 0);
                    args.putInt("sport.index", position);
                    timeDF.show(getFragmentManager(), "timeSportDF");
                } else
                if (sport instanceof SportPower) {
                    SportPower sportPower = (SportPower) sport;
                    PowerSportDF powerDF = PowerSportDF.newInstance();
                    powerDF.setTargetFragment(SportListFragment.this, 101);
                    Bundle args = powerDF.getArguments();
                    // Tells the strength dialog whether this sport uses the user's body weight.
                    args.putBoolean("needUserWeight", sportPower.isNeedUserWeight());
                    args.putInt("sport.index", position);
                    powerDF.show(getFragmentManager(), "PowerSportDF");
                }
            }
        });

        listView.setAdapter(listAdapter);

        // The menu for long-pressed rows is built in onCreateContextMenu.
        registerForContextMenu(listView);

        blockBackgroundClick(rootView);

        return rootView;
    }

    /**
     * Copies the given sports into the adapter's list and redraws it; items and listAdapter are
     * null until onCreateView has run, so it must not be called earlier.
     */
    public void setListItems(ArrayList<Sport> items) {
        this.items.clear();
        this.items.addAll(items);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The full menu is inflated, then trimmed. For example, a built-in sport in the search list
     * loses edit and delete; a built-in sport in the favourite list loses edit and
     * add-to-favourite and keeps delete; a user-made sport in the search list keeps all items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.sport_search_context_menu, menu);
        AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = cmi.position;

        Sport sport = listAdapter.getItem(index);

        if (!sport.isFromUser()) {
            menu.removeItem(R.id.edit_m);
        }

        if ((getId() == R.id.searchSportList) && (!sport.isFromUser())) {
            menu.removeItem(R.id.delete_m);
            menu.removeItem(R.id.edit_m);
        } else
        if (getId() == R.id.favoriteSportList) {
            menu.removeItem(R.id.add_to_favorite_m);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are offered to each fragment of the activity until one returns
        // true, so the isVisible() check stops hidden lists from acting on a position that belongs
        // to another list.
        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo && isVisible()) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int i = info.position;
            if (item.getItemId() == R.id.add_to_favorite_m) {
                Sport sport = listAdapter.getItem(i);
                userDb.getFavoriteSportTable().insertFavoriteSport(sport);
                // The favourite list is found by id in the same fragment manager and reloaded from
                // the database so it shows the new entry; that fragment must exist here.
                SportListFragment favoriteSportList = (SportListFragment) getFragmentManager().findFragmentById(R.id.favoriteSportList);
                favoriteSportList.setListItems(userDb.getFavoriteSportTable().getFavoriteSports());
                return true;
            } else
            if (item.getItemId() == R.id.delete_m) {

                // The last and favourite lists only remove the row from their own table. User and
                // search lists remove the sport from the sport, recent and favourite tables, then
                // ask the activity to refresh every list.
                if (getId() == R.id.lastSportList) {
                    Sport sport = listAdapter.getItem(i);
                    userDb.getLastSportTable().deleteLastSport(sport);
                    items.remove(sport);
                    listAdapter.notifyDataSetChanged();
                } else
                if (getId() == R.id.favoriteSportList) {
                    Sport sport = listAdapter.getItem(i);
                    userDb.getFavoriteSportTable().deleteFavoriteSport(sport);
                    items.remove(sport);
                    listAdapter.notifyDataSetChanged();
                } else
                if (getId() == R.id.userSportList || getId() == R.id.searchSportList) {
                    // Удаляем вид спорта из таблицы пользовательских видов спорта
                    Sport sport = listAdapter.getItem(i);
                    userDb.getSportTable().deleteSport(sport);
                    userDb.getLastSportTable().deleteLastSport(sport);
                    userDb.getFavoriteSportTable().deleteFavoriteSport(sport);
                    items.remove(sport);

                    changeListener.updateAllFragments();
                }
                return true;
            } else
            if (item.getItemId() == R.id.edit_m) {
                Sport sport = listAdapter.getItem(i);
                // Only user-made sports can be edited; the sport is reloaded by id from the sport
                // table so the dialog works on the stored copy.
                if (sport.isFromUser()) {
                    String id = Integer.toString(sport.getId());
                    CreateSportDF sportDialog = new CreateSportDF();
                    sportDialog.setSport(userDb.getSportTable().getSportById(id));
                    sportDialog.setMode(1);
                    sportDialog.show(getFragmentManager(), "createSportDF");
                }
            }
        }
        // Edit, and items that did not match, fall through to the superclass result.
        return super.onContextItemSelected(item);
    }

    /**
     * Results arrive from the dialogs that were given this fragment as target; only the positive
     * button leads to a diary entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String date = getArguments().getString(BUNDLE_SQL_DATE);

        if (resultCode != DialogInterface.BUTTON_POSITIVE) {
            return;
        }

        if (requestCode == 100) {

            // The time is read from the dialog instance found by tag, so that dialog must still be
            // in the fragment manager when this runs.
            TimeSportDF timeDF = (TimeSportDF) getFragmentManager().findFragmentByTag("timeSportDF");
            Bundle args = timeDF.getArguments();

            SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            float weight = userPrefs.getFloat("weightFloat", 70);

            // A plain Sport stands in when no index was passed (-1), so the instanceof check below
            // fails and nothing is written.
            Sport s = new Sport();
            int time = args.getInt("time");
            int index = args.getInt("sport.index", -1);
            if (index >= 0) {
                s = listAdapter.getItem(index);
            }
            if ( (s instanceof SportStopwatch) && (time > 0) ) {
                SportStopwatch sport = (SportStopwatch) s;

                String category = getResources().getString(R.string.CategorySport);

                Diary diary = new Diary();
                diary.setDate(date);
                diary.setEating(category);
                diary.setName( sport.getName() );
                diary.setProtein(1);
                diary.setFat(1);
                diary.setUglevod(1);
                diary.setWeight(time);
                // The float cast keeps time/60 from being integer division. Example: calorie
                // factor 5, time 30, weight 70 gives 5 × 0.5 × 70 = 175; without the cast 30/60
                // would be 0.
                diary.setCalorie(sport.getCalorie() * (time / (float)60) * weight);
                userDb.getDiaryTable().insertProduct(diary);

                // The recent-sport row gets today's date in java.sql.Date form (yyyy-mm-dd), while
                // the diary row uses the date from the arguments.
                Calendar c = Calendar.getInstance();
                Date currentDate = new Date( c.getTimeInMillis() );
                String sqlDate = currentDate.toString();
                userDb.getLastSportTable().insertLastSport(sport, sqlDate);

                // The hosting activity returns a positive result to its caller and closes.
                getActivity().setResult(DialogInterface.BUTTON_POSITIVE, getActivity().getIntent());

                getActivity().finish();
            }

        } else if (requestCode == 101) {

            PowerSportDF powerDF = (PowerSportDF) getFragmentManager().findFragmentByTag("PowerSportDF");

            if (powerDF != null) {
                SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                Bundle args = powerDF.getArguments();

                // Without a "repeats" value the default 0 makes the check below fail, so no entry
                // is written.
                float weight = args.getFloat("weight", 0);
                int sets = args.getInt("sets", 1);
                int repeats = args.getInt("repeats", 0);
                int index = args.getInt("sport.index", -1);

                // The row returned by getUserWeight is reused as the entry to insert, so its
                // fields are overwritten below.
                Diary diary = userDb.getDiaryTable().getUserWeight(date);
                // getUserWeight gives the weight logged for this date as the calorie. If it is 0,
                // the saved preference is used, or 70.
                float userWeight = (diary.getCalorie() == 0) ? userPrefs.getFloat("weightFloat", 70) : diary.getCalorie();

                Sport s = new Sport();
                if (index >= 0) {
                    s = listAdapter.getItem(index);
                }

                if ((s instanceof SportPower) && (repeats > 0)) {
                    SportPower sport = (SportPower) s;
                    float calories = sport.calculateCalorie(weight, userWeight, sets, repeats);

                    String category = getResources().getString(R.string.CategoryPowerSport);

                    diary.setDate(date);
                    diary.setEating(category);
                    diary.setName(sport.getName());
                    // Sport settings are packed into numeric fields: efficiency 2 and length 35
                    // give 2035. This only stays readable while length is below 1000.
                    diary.setProtein(sport.getEfficiency() * 1000 + sport.getLength());
                    diary.setFat(sport.getUserPercent());
                    diary.setUglevod(sport.getWeight());
                    // Sets and repeats share one number: 3 sets of 12 give 30012. This works while
                    // repeats stay below 10000.
                    diary.setWeight(sets * 10000 + repeats);
                    diary.setCalorie(calories);

                    // With zero calories nothing is stored, yet the activity still finishes with a
                    // positive result.
                    if (calories != 0) {
                        userDb.getDiaryTable().insertProduct(diary);
                        Calendar c = Calendar.getInstance();
                        Date currentDate1 = new Date(c.getTimeInMillis());
                        String sqlDate1 = currentDate1.toString();
                        userDb.getLastSportTable().insertLastSport(sport, sqlDate1);
                    }

                    getActivity().setResult(DialogInterface.BUTTON_POSITIVE, getActivity().getIntent());

                    getActivity().finish();
                }
            }
        }
    }

}
