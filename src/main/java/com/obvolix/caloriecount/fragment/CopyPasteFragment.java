/*
 * Lists the saved copy-paste groups from the user database and pastes a chosen group into the
 * diary for the day passed in the arguments. onCreateView reads that day and "today" from the
 * arguments, loads the groups into a list with spacer views, and titles the toolbar; onDestroy
 * puts back the title saved in the arguments. A group of type 0 first opens EatingDF, whose answer
 * comes back through onActivityResult under REQUEST_EATING_DIALOG. A group of type 1 is inserted
 * at once. After every insert the target fragment's onActivityResult is called, so the caller must
 * set a target fragment before showing this one.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.CopyPasteListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.EatingDF;
import com.obvolix.caloriecount.object.CopyPaste;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.Rating;
import com.obvolix.caloriecount.view.CopyPasteListView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CopyPasteFragment extends BaseFragment implements
        CopyPasteListAdapter.OnMenuClickListener{

    public static final String TAG = "copyPasteFragment";

    /**
     * Argument keys; the caller must put BUNDLE_TIME_MILLISECONDS, BUNDLE_TODAY_MILLISECONDS and,
     * for eating pastes, BUNDLE_EATINGS_LIST into the arguments.
     */
    public static final String BUNDLE_EATING = "last.eating";
    public static final String BUNDLE_WEIGHT = "weight";
    public static final String BUNDLE_TIME_MILLISECONDS = "time.milliseconds";
    public static final String BUNDLE_PRODUCT = "product";
    public static final String BUNDLE_MODE = "use.mode";
    public static final String BUNDLE_EATINGS_LIST = "eatings.list";
    public static final String BUNDLE_EATING_INDEX = "eating.index";
    public static final String BUNDLE_TODAY_MILLISECONDS = "today.milliseconds";

    public static final String BUNDLE_SELECTED_POSITION = "selected.position";

    public static final int REQUEST_CREATE_PORTION = 1;
    /**
     * Request code given to EatingDF as its target request, checked in onActivityResult.
     */
    public static final int REQUEST_EATING_DIALOG = 100;

    /**
     * Key under which setToolbar stores the toolbar's previous title inside this fragment's own
     * arguments, so resetToolbar can restore it on destroy.
     */
    public static final String BUNDLE_OLD_TITLE = "old.title";

    private UserDBAdapter userDb;

    /**
     * Both use the same pattern; setDate uses the M format when a day name is prefixed and the Y
     * format otherwise.
     */
    private SimpleDateFormat simpleDateFormatM;
    private SimpleDateFormat simpleDateFormatY;
    private SimpleDateFormat simpleDateFormatHM;
    private DecimalFormat dec1;
    /**
     * calendar is the diary day being pasted into; today is the reference day used only to pick
     * the "yesterday/today/tomorrow" label.
     */
    private Calendar calendar;
    private Calendar today;

    /**
     * Filled by setLastEating with the last eating from preferences when the stored date falls on
     * the current day of year.
     */
    private String eating = "";

    private ArrayList<CopyPaste> list;

    private CopyPasteListAdapter copyPasteAdapter;
    private SharedPreferences prefs;

    private View v;
    private String [] eatingsID;

    public CopyPasteFragment() {
    }

    /**
     * An empty Bundle is attached so getArguments() is never null here; setToolbar and
     * onPasteClicked later write into it.
     */
    public static CopyPasteFragment newInstance(){
        CopyPasteFragment fragment = new CopyPasteFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in a field because setDate looks up dateText through it, so v must
        // be set before setToolbar runs.
        v = inflater.inflate(R.layout.fragment_copypaste, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Locale current = new Locale(Localizer.getLanguage(getContext()));
        simpleDateFormatM = new SimpleDateFormat(
                "dd.MM.yyyy",
                current
        );
        simpleDateFormatY = new SimpleDateFormat(
                "dd.MM.yyyy",
                current
        );
        simpleDateFormatHM = new SimpleDateFormat(
                "HH:mm",
                current
        );

        // Bundle.getLong returns 0 when the key is absent, which would place calendar at the
        // epoch.
        long timeInMillis = getArguments().getLong(BUNDLE_TIME_MILLISECONDS);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        long todayInMillis = getArguments().getLong(BUNDLE_TODAY_MILLISECONDS);
        today = Calendar.getInstance();
        today.setTimeInMillis(todayInMillis);

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        // Pattern "0.0" with a forced '.' separator, so 3 prints as "3.0" even in locales that use
        // a comma.
        dec1 = new DecimalFormat("0.0", otherSymbols);

        userDb = ((CalorieCount)getActivity().getApplication()).getUserDatabase();

        list = new ArrayList<>();
        // A copy of the stored groups, handed to the adapter below.
        list.addAll(userDb.getCopyPasteTable().getGroups());

        CopyPasteListView listView = (CopyPasteListView) v.findViewById(android.R.id.list);

        // Empty spacer views below and above the list items
        View footerView = new View(getActivity());

        // Converts dp to pixels: 70dp at density 2.0 gives 140 px; the header uses 8dp, giving 16
        // px.
        float scale = getResources().getDisplayMetrics().density;
        int minimumHeight = (int) (70.0f * scale);
        int minimumWidth = (int) (70.0f * scale);

        footerView.setMinimumHeight(minimumHeight);
        footerView.setMinimumWidth(minimumWidth);
        // The spacer is given a blank CopyPaste as its data and is not selectable.
        listView.addFooterView(footerView, new CopyPaste(), false);

        View headerView = new View(getActivity());

        minimumHeight = (int) (8.0f * scale);
        minimumWidth = (int) (8.0f * scale);

        headerView.setMinimumHeight(minimumHeight);
        headerView.setMinimumWidth(minimumWidth);
        listView.addHeaderView(headerView, new CopyPaste(), false);

        copyPasteAdapter = new CopyPasteListAdapter(getActivity(), list, listView);
        // Routes the adapter's row menu actions to onDeleteClicked and onPasteClicked.
        copyPasteAdapter.setMenuClickListener(this);

        TextView emptyList = (TextView) v.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyList);

        setToolbar();

        blockBackgroundClick(v);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items added by the host before inflating portion_menu, so only this
        // fragment's items show.
        menu.clear();
        inflater.inflate(R.menu.portion_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The current title is stored before being overwritten; resetToolbar reads it back from
        // the same arguments.
        getArguments().putString(BUNDLE_OLD_TITLE, toolbar.getTitle().toString());
        toolbar.setTitle(R.string.titleCopyPasteFragment);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if(activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The icon is cast to AnimationDrawable, so frame_by_frame must be an animation drawable
        // or the cast throws.
        toolbar.setNavigationIcon(R.drawable.frame_by_frame);
        ((AnimationDrawable) toolbar.getNavigationIcon()).start();
        setDate();
    }

    /**
     * Compares day of year within the same year: index 1 of the Days array means today, index 2
     * tomorrow and index 0 yesterday. For example, calendar on day 101 and today on day 100 of one
     * year gives daysNames[2] + ": " + the date. Days in different years, such as 31 December
     * against 1 January, fall to the plain date.
     */
    private void setDate(){
        TextView dateText = (TextView) v.findViewById(R.id.dateText);
        dateText.setBackgroundColor(getInterfaceColor());
        String [] daysNames = getResources().getStringArray(R.array.Days);
        int calrl = calendar.get(Calendar.DAY_OF_YEAR);
        int todrl = today.get(Calendar.DAY_OF_YEAR);
        if ((calrl == todrl) & (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))){
            dateText.setText(daysNames[1] + ": " + simpleDateFormatM.format(calendar.getTime()));
        } else if ((calrl == (todrl + 1)) & (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))){
            dateText.setText(daysNames[2] + ": " + simpleDateFormatM.format(calendar.getTime()));
        } else if ((calrl == (todrl - 1)) & (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))){
            dateText.setText(daysNames[0] + ": " + simpleDateFormatM.format(calendar.getTime()));
        } else {
            dateText.setText(simpleDateFormatY.format(calendar.getTime()));
        }
    }

    /**
     * Reverses setToolbar: the saved title (or "" if none was stored) and the up button switched
     * off.
     */
    private void resetToolbar(){
        String oldTitle = getArguments().getString(BUNDLE_OLD_TITLE, "");
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(oldTitle);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if(activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so it needs the activity and its toolbar to still exist.
        resetToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are handled; cancelled dialogs change nothing.
        if (resultCode != Activity.RESULT_OK) return;

        if(requestCode == REQUEST_EATING_DIALOG){
            // The dialog returns the chosen eating id, and the list position defaults to 0 if the
            // extra is missing.
            String eatingID = data.getStringExtra("eating.id");
            int selectedPosition = data.getIntExtra("extra.selected.position", 0);
            // java.sql.Date.toString yields "yyyy-mm-dd", the date string passed to the diary
            // table.
            Date dateOfDiary = new Date(calendar.getTimeInMillis());
            CopyPaste copyPaste = (CopyPaste) copyPasteAdapter.getItem(selectedPosition);
            ArrayList<Diary> diaries = copyPaste.getGroupList();
            userDb.getDiaryTable().insertEating(eatingID, dateOfDiary.toString(), diaries);
            Intent result = new Intent();
            // Tells the target fragment, with its own request code and an empty intent, that the
            // diary changed.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);

            String eatingName = data.getStringExtra("eating.name");
            String toastNames = getString(R.string.toastPastedEating) + " " + eatingName;
            Toast.makeText(getContext(), toastNames, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads "lastdate" as dd.MM.yyyy. If parsing fails, dateLast keeps the current time, so the
     * day check below passes and "lasteating" is loaded.
     */
    private void setLastEating(){
        Calendar calendarCurrent = Calendar.getInstance(Locale.getDefault());
        Calendar calendarLast = Calendar.getInstance(Locale.getDefault());
        java.util.Date dateLast = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd.MM.yyyy",
                Locale.getDefault()
        );
        String strLast = prefs.getString("lastdate", "28.05.2012");
        try {
            dateLast = sdf.parse(strLast);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendarLast.setTime(dateLast);
        // Only the day-of-year fields are compared, not the year.
        if (calendarCurrent.get(Calendar.DAY_OF_YEAR) == calendarLast.get(Calendar.DAY_OF_YEAR)){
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
        return super.onContextItemSelected(item);
    }

    /**
     * Writes a food rating for the product one higher than its current value, e.g. 4 becomes 5,
     * keyed by the product's id and database name.
     */
    private void updateProductRating(Product product){
        Rating rating = new Rating();
        rating.setItemId(product.getId());
        rating.setDatabaseName(product.getDatabaseName());
        rating.setCategory(getResources().getString(R.string.CategoryFood));
        rating.setRating(product.getRating() + 1);
        userDb.getRatingTable().updateRating(rating);
    }

    @Override
    public void onDeleteClicked(int position) {
        // Removes the group row from the copy-paste table by its group id.
        CopyPaste item = (CopyPaste) copyPasteAdapter.getItem(position);
        userDb.getCopyPasteTable().deleteGroup(item.getGroupId());
    }

    @Override
    public void onPasteClicked(int position) {
        CopyPaste item = (CopyPaste) copyPasteAdapter.getItem(position);
        // Type 0 needs an eating chosen first. The position is saved in the arguments and passed
        // to EatingDF, whose result returns through onActivityResult. EatingDF.newInstance must
        // supply arguments, since they are written to directly.
        if(item.getGroupType() == 0){
            getArguments().putInt(BUNDLE_SELECTED_POSITION, position);
            EatingDF eatingDF = EatingDF.newInstance();
            String [] eatingsNames = getArguments().getStringArray(BUNDLE_EATINGS_LIST);
            Bundle bundle = eatingDF.getArguments();
            bundle.putStringArray(BUNDLE_EATINGS_LIST, eatingsNames);
            bundle.putInt("bundle.selected.position", position);
            eatingDF.setTargetFragment(this, REQUEST_EATING_DIALOG);
            eatingDF.show(getFragmentManager(), "eating.dialog.fragment");
        } else if(item.getGroupType() == 1){
            Date dateOfDiary = new Date(calendar.getTimeInMillis());
            ArrayList<Diary> diaries = item.getGroupList();
            userDb.getDiaryTable().insertGroup(dateOfDiary.toString(), diaries);
            Intent result = new Intent();
            // Same target notification as in onActivityResult, so the caller refreshes after a
            // direct paste.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);

            String sportName = getString(R.string.SportName);
            String toastNames = getString(R.string.toastPastedEating) + " " + sportName;
            Toast.makeText(getContext(), toastNames, Toast.LENGTH_LONG).show();
        }
    }
}
