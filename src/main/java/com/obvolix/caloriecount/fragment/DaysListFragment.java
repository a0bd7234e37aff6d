/*
 * Shows a scrolling list of days, one DaySum per row, ordered from the latest date at the top to
 * the earliest at the bottom. Tapping a row returns that day to the calling activity as the
 * selected_date extra with RESULT_OK. LoadDaysTask can rebuild a 30-row window around a date, then
 * fills each row's sums off the main thread, doing days not after the selected date first. When
 * scrolling stops near either end, the list grows on the main thread: later days go on top up to a
 * year ahead, earlier days at the bottom, and then a task without rebuild fills any rows still
 * empty. The shared calendar and the arguments bundle carry state between the click handlers, the
 * task and the toolbar methods, so the fragment needs a non-null arguments bundle, which
 * newInstance supplies.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.DaysListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.DaySum;
import com.obvolix.caloriecount.view.ColoredImageButton;

import java.util.ArrayList;
import java.util.Calendar;

public class DaysListFragment extends BaseFragment {

    private ListView daysListView = null;
    private Context context;
    private View rootView;
    private DaysListAdapter daysListAdapter = null;
    private ArrayList<DaySum> daysList = null;
    private UserDBAdapter userDb;
    /**
     * Shared cursor that LoadDaysTask.onPreExecute walks down through the window, leaving it one
     * day below the oldest row; the backward button and doInBackground's fallback both read it
     * afterwards.
     */
    private Calendar calendar;
    /**
     * Set once when the view is created and never advanced, so the scroll buttons and the
     * visibility check in onScroll measure against that instant.
     */
    private Calendar today;
    private Toolbar toolbar;
    private ColoredImageButton scrollForward;
    private ColoredImageButton scrollBackward;
    private boolean moreTop = false;
    private boolean moreBottom = false;
    private boolean doneTop = true;
    private boolean doneBottom = true;
    /**
     * Key under which onSaveInstanceState stores the time of the first visible row.
     */
    public static final String BUNDLE_FIRST_VISIBLE_DATE = "firstVisibleDate";
    /**
     * Argument key for the date whose days are collected first; when the view is created, it is
     * also the date the window is built around.
     */
    public static final String BUNDLE_LONG_DATE = "long.date";
    /**
     * Argument key holding the toolbar title that setToolbar replaces and resetToolbar restores.
     */
    public static final String BUNDLE_OLD_TITLE = "old.title";
    public static final String TAG = "days.list.fragment";
    /**
     * Days above the chosen date where a rebuilt window starts, and also the row index selected
     * afterwards. With 10, the window runs from date plus 10 days down to date minus 19 days, and
     * row 10 is the date itself.
     */
    int selection = 10;
    /**
     * Prepending stops once the top row passes this many days after the current time.
     */
    int maxFuture = 365; //days
    /**
     * Rows prepended per top load; it grows by one after each load, so batches go 20, 21, 22 and
     * so on.
     */
    int topItemPortion = 20;
    /**
     * Rows appended per bottom load, starting at 25 and growing by one after each load.
     */
    int bottopItemPortion = 25;

    /**
     * Gives the fragment an empty arguments bundle, which setToolbar and the date lookups write to
     * and read from; they need it to be non-null.
     */
    public static DaysListFragment newInstance() {
        final Bundle bundle = new Bundle();
        DaysListFragment daysListFragment = new DaysListFragment();
        daysListFragment.setArguments(bundle);
        return daysListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_dayslist,
                container, false);
        daysListView = (ListView) rootView.findViewById(R.id.daysList);
        // Stores the current toolbar title in the arguments before swapping it, so onDestroy can
        // put it back.
        setToolbar();
        daysList = new ArrayList<>();
        daysListAdapter = new DaysListAdapter(getContext(), daysList);
        userDb = ((CalorieCount) getActivity().getApplication()).getUserDatabase();
        today = Calendar.getInstance();
        calendar = Calendar.getInstance();
        daysListView.setAdapter(daysListAdapter);
        int white = ContextCompat.getColor(getContext(), R.color.almost_white);

        // The scroll buttons live in the hosting activity's layout, not in rootView, so they are
        // looked up through the activity.
        scrollForward = (ColoredImageButton) getActivity().findViewById(R.id.scrollForward);
        // The color adjusted to 0.9 alpha is kept in white and used for both buttons' images.
        white = scrollForward.setColorAlpha(white, 0.9f);
        scrollForward.setButtonColors(0, 0, 1.0f);
        scrollForward.setImageColor(white);
        scrollForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the window around today: onPreExecute replaces every row with a fresh
                // 30-day range, then the background pass fills them.
                LoadDaysTask loadDaysTask = new LoadDaysTask(true, today.getTimeInMillis());
                if (loadDaysTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadDaysTask.cancel(false);
                }
                loadDaysTask.execute();
            }
        });

        scrollBackward = (ColoredImageButton) getActivity().findViewById(R.id.scrollBackward);
        scrollBackward.setButtonColors(0, 0, 1.0f);
        scrollBackward.setImageColor(white);
        scrollBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before rebuilding around today like the forward button, this stores the shared
                // calendar's current time as the priority date for doInBackground. Since the last
                // rebuild, that time sits one day below the oldest row of the previous window.
                DaysListFragment.this.getArguments().putLong(BUNDLE_LONG_DATE, calendar.getTimeInMillis());
                LoadDaysTask loadDaysTask = new LoadDaysTask(true, today.getTimeInMillis());
                if (loadDaysTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadDaysTask.cancel(false);
                }
                loadDaysTask.execute();
            }
        });

        daysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-reads the list from the adapter so that position indexes the rows currently
                // shown.
                daysList = DaysListFragment.this.daysListAdapter.getList();
                DaySum daySum = daysList.get(position);
                // The selected day's time in milliseconds goes back as the selected_date extra on
                // the activity's own launch intent, and finish hands it to the caller.
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtra("selected_date", daySum.getTime()));
                getActivity().finish();
            }
        });

        daysListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.w("onScrollStateChanged", "SCROLL_STATE_IDLE");
                }
                int topItem = view.getFirstVisiblePosition();
                if (SCROLL_STATE_IDLE == scrollState && topItem < 5) {
                    // Prepend future days up to maxFuture days from now, keeping the visible position
                    int firstPosition = daysListView.getFirstVisiblePosition();
                    View topChild = daysListView.getChildAt(0);
                    // Pixel offset of the top row, so setSelectionFromTop can put the same row
                    // back at the same height after rows are inserted above it.
                    int topOffset = topChild == null ? 0 : topChild.getTop();
                    moreTop = false;
                    view.getScrollY();
                    // This local today shadows the field; it is the cutoff, the current time plus
                    // maxFuture days.
                    Calendar today = Calendar.getInstance();
                    today.add(Calendar.HOUR, 24 * maxFuture);

                    daysList = daysListAdapter.getList();
                    DaySum firstSum = daysList.get(0);
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(firstSum.getTime());
                    // Nothing is added once the top row already reaches the cutoff.
                    if (today.after(day)) {
                        int passed = 0;
                        for (int i = 0; i < topItemPortion; i++) {
                            if (today.before(day)) {
                                break;
                            }
                            // Each new day is one day after the current top row and is collected
                            // on the main thread before being inserted at index 0, so the newest
                            // row stays first.
                            day.add(Calendar.HOUR, 24);
                            DaySum daySum = new DaySum();
                            daySum.setTime(day.getTimeInMillis());
                            daysListAdapter.collectDay(daySum, userDb);
                            daysList.add(0, daySum);
                            ++passed;
                        }
                        daysListAdapter.notifyDataSetChanged();
                        // Shifts the selection by the number of rows inserted: a first visible
                        // position of 3 with 20 rows added becomes 23, which is the same day as
                        // before.
                        daysListView.setSelectionFromTop(firstPosition + passed, topOffset);
                        topItemPortion++;
                        long date = getArguments().getLong(BUNDLE_LONG_DATE, day.getTimeInMillis());
                        // Starts a task that skips the rebuild and only collects rows that are
                        // still uncollected.
                        LoadDaysTask loadDaysTask = new LoadDaysTask(false, date);
                        loadDaysTask.execute();
                        doneTop = true;
                    }
                }
                int bottomItem = view.getLastVisiblePosition();
                // This branch is checked independently of the top one, so a short list can grow at
                // both ends in one idle event once the last visible row is within five of the end.
                if (SCROLL_STATE_IDLE == scrollState && bottomItem > daysList.size() - 5) {
                    // Append older days at the end of the list
                    daysList = daysListAdapter.getList();
                    DaySum bottomSum = daysList.get(daysList.size() - 1);
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(bottomSum.getTime());
                    // Starts one day below the oldest row and steps down one day per appended row,
                    // collecting each on the main thread.
                    day.add(Calendar.HOUR, -24);
                    for (int i = 0; i < bottopItemPortion; i++) {
                        DaySum daySum = new DaySum();
                        daySum.setTime(day.getTimeInMillis());
                        daysListAdapter.collectDay(daySum, userDb);
                        daysList.add(daySum);
                        day.add(Calendar.HOUR, -24);
                    }
                    moreBottom = false;
                    doneBottom = true;
                    daysListAdapter.notifyDataSetChanged();
                    bottopItemPortion++;
                    long date = getArguments().getLong(BUNDLE_LONG_DATE, day.getTimeInMillis());
                    LoadDaysTask loadDaysTask = new LoadDaysTask(false, date);
                    loadDaysTask.execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Skipped when the list is empty, since a first index of 0 is not below a total of
                // 0.
                if (firstVisibleItem < totalItemCount) {
                    DaySum daySumFirst = daysList.get(firstVisibleItem);
                    DaySum daySumEnd = daysList.get(firstVisibleItem + visibleItemCount - 1);
                    long firstTime = daySumFirst.getTime();
                    long endTime = daySumEnd.getTime();
                    Calendar calendarWide = Calendar.getInstance();
                    calendarWide.setTimeInMillis(firstTime);
                    calendarWide.add(Calendar.DAY_OF_YEAR, 3);
                    Calendar calendarNarrow = Calendar.getInstance();
                    calendarNarrow.setTimeInMillis(endTime);
                    calendarNarrow.add(Calendar.DAY_OF_YEAR, -2);
                    // Rows run from newest at the top to oldest at the bottom, and both buttons
                    // hide when today falls within the visible span widened by 3 days above and 2
                    // below. For example, visible days 20 down to 12 give bounds 23 and 10: today
                    // on day 15 hides both buttons, day 25 shows the forward button, and day 8
                    // shows the backward one.
                    if (today.before(calendarWide) && today.after(calendarNarrow)) {
                        scrollBackward.setVisibility(View.INVISIBLE);
                        scrollForward.setVisibility(View.INVISIBLE);
                    } else if (today.after(calendarWide)) {
                        scrollBackward.setVisibility(View.INVISIBLE);
                        scrollForward.setVisibility(View.VISIBLE);
                    } else if (today.before(calendarNarrow)) {
                        scrollBackward.setVisibility(View.VISIBLE);
                        scrollForward.setVisibility(View.INVISIBLE);
                    } else {
                        scrollBackward.setVisibility(View.INVISIBLE);
                        scrollForward.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // The initial window is built around the argument date or, when none is set, around the
        // current time held by the freshly created calendar.
        long date = getArguments().getLong(BUNDLE_LONG_DATE, calendar.getTimeInMillis());
        LoadDaysTask loadDaysTask = new LoadDaysTask(true, date);
        loadDaysTask.execute();

        blockBackgroundClick(rootView);

        return rootView;
    }

    /**
     * Has two modes. With usePreExecute, the main thread rebuilds a 30-row window from time before
     * collection begins; without it, the rows captured at construction are collected as they are.
     * The constructor's copy holds the same DaySum objects as daysList, so collecting in the
     * background fills the rows the list shows.
     */
    private class LoadDaysTask extends AsyncTask<Long, Void, ArrayList<DaySum>> {

        boolean usePreExecute = false;
        long time = 0;
        ArrayList<DaySum> days;

        public LoadDaysTask(boolean usePreExecute, long time) {
            this.usePreExecute = usePreExecute;
            this.time = time;
            this.days = new ArrayList<>(daysList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!usePreExecute) return;
            long date = this.time;
            calendar.setTimeInMillis(date);
            // The loop below leaves calendar one day below the last row, the position the backward
            // button later stores.
            calendar.add(Calendar.HOUR, 24 * selection);
            daysList.clear();
            for (int i = 0; i < 30; i++) {
                DaySum daySum = new DaySum();
                daySum.setTime(calendar.getTimeInMillis());
                daysList.add(daySum);
                calendar.add(Calendar.HOUR, -24);
            }
            // Replaces the constructor's snapshot so doInBackground works on the new rows rather
            // than the cleared ones.
            days = new ArrayList<>(daysList);
            // Rows already laid out are told of the new window; a list not shown yet reads it on
            // its first layout, which keeps the selection below.
            if (daysListView.getChildCount() > 0) daysListAdapter.notifyDataSetChanged();
            // Row selection, index 10, is the requested date itself.
            daysListView.setSelection(selection);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread after each publishProgress, so rows collected so far are
            // redrawn.
            daysListAdapter.notifyDataSetChanged();
        }

        @Override
        protected ArrayList<DaySum> doInBackground(Long... params) {
            // Priority date is the argument if set, otherwise the shared calendar's current time.
            long selectedDate = DaysListFragment.this.getArguments().getLong(BUNDLE_LONG_DATE,
                    calendar.getTimeInMillis());
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(selectedDate);
            // First collect days up to the selected date, then the rest
            for (int i = 0; i < days.size(); i++) {
                DaySum daySum = days.get(i);
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(daySum.getTime());
                int selectedInt = selectedCalendar.get(Calendar.DAY_OF_YEAR);
                int dayInt = day.get(Calendar.DAY_OF_YEAR);
                // Compares day-of-year numbers only and skips rows after the selected day: with a
                // selected day of 100, a row on day 105 is skipped and one on day 95 is collected.
                if (selectedInt < dayInt) {
                    continue;
                }
                if (!daySum.isCollected()) {
                    daysListAdapter.collectDay(daySum, userDb);
                    // Refreshes on even indexes only, about every other row, rather than after
                    // each row.
                    if (i % 2 == 0)
                        publishProgress();
                }
            }
            // Second pass collects everything the first pass skipped. The isCollected check keeps
            // rows already done in the first pass, or prepended on the main thread, from being
            // collected twice.
            for (int i = 0; i < days.size(); i++) {
                DaySum daySum = days.get(i);
                if (!daySum.isCollected()) {
                    daysListAdapter.collectDay(daySum, userDb);
                    if (i % 2 == 0)
                        publishProgress();
                }
            }
            // The null result only signals completion; onPostExecute redraws regardless.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<DaySum> sums) {
            super.onPostExecute(sums);
            daysListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and puts back the toolbar title saved by setToolbar.
        resetToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the first visible row's time, which requires that row to exist in the list.
        daysList = daysListAdapter.getList();
        outState.putLong(BUNDLE_FIRST_VISIBLE_DATE,
                daysList.get(daysListView.getFirstVisiblePosition()).getTime());
    }


    private void setToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Saved before the title is replaced, so resetToolbar can restore it.
        getArguments().putString(BUNDLE_OLD_TITLE, toolbar.getTitle().toString());
        toolbar.setTitle(R.string.ActivityDaysListName);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The cast and start require frame_by_frame to be an animation drawable; the navigation
        // icon then plays it.
        toolbar.setNavigationIcon(R.drawable.frame_by_frame);
        AnimationDrawable animation = (AnimationDrawable) toolbar.getNavigationIcon();
        animation.start();
    }

    private void resetToolbar() {
        // Falls back to an empty title when none was saved; the support action bar is then
        // reattached with the up button turned off.
        String oldTitle = getArguments().getString(BUNDLE_OLD_TITLE, "");
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(oldTitle);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the days list items to the menu passed in after the base class has handled it.
        inflater.inflate(R.menu.days_list_menu, menu);
    }
}
