/*
 * Shows a bar chart of daily values for a date range passed in as arguments, and picks the data
 * set and chart settings by an integer graphic id. onCreateView reads the range, sets up the
 * BarGraphicView and calls loadData, which builds barsList with one Diary per day. For id 102 each
 * day holds its summed water entries, read at once from the user database. For id 103 the days
 * start blank, and LoadDeficitTask fills in each day's calorie deficit on a background thread,
 * pushing barsList to the view as it goes. The start and end calendars are shared fields that the
 * list builders swap in place when they are reversed.
 */
package com.obvolix.caloriecount.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.DaysListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.DaySum;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Graphic;
import com.obvolix.caloriecount.object.Measurement;
import com.obvolix.caloriecount.view.BarGraphicView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Class to provide bar graphic representation
 */

public class BarGraphicFragment extends BaseFragment {

    // Tag string for debugging
    public static final String TAG = "pointGraphicFragment";

    // Graphic fragment arguments names
    public static final String BUNDLE_START_TIME = "start.time";
    public static final String BUNDLE_END_TIME = "end.time";
    public static final String BUNDLE_GRAPHIC_ID  = "graphic.id";

    // Use dot as decimal separator
    private DecimalFormat dec0;
    private DecimalFormat dec1;

    private BarGraphicView barGraphicView;

    // Dates to calculate graphic values
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Date startSqlDate;
    private Date endSqlDate;

    private SharedPreferences prefs;
    private Graphic graphic;
    private ArrayList<Diary> barsList;
    private UserDBAdapter userDb;

    private String weightCategory = "";
    private String measurementCategory = "";

    // Tasks that load data
    LoadDeficitTask deficitTask;

    public BarGraphicFragment() {
    }

    /**
     * Packs the range bounds, in epoch milliseconds, and the graphic id into the arguments bundle.
     * onCreateView and loadData read them back with getArguments, so the fragment must be built
     * here rather than with the bare constructor.
     */
    public static BarGraphicFragment newInstance(long startTimeMillis, long endTimeMillis, int id) {
        Bundle args = new Bundle();
        BarGraphicFragment fragment = new BarGraphicFragment();
        args.putLong(BUNDLE_START_TIME, startTimeMillis);
        args.putLong(BUNDLE_END_TIME, endTimeMillis);
        args.putInt(BUNDLE_GRAPHIC_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create decimal formats with dot as decimal separator
        DecimalFormatSymbols fsep = new DecimalFormatSymbols();
        fsep.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0", fsep);
        dec1 = new DecimalFormat("0.0", fsep);

        // userDb must be set before loadData, which runs at the end of this method and reads the
        // database through it.
        userDb = ((CalorieCount)  getActivity().getApplication()).getUserDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        weightCategory = getResources().getString(R.string.CategoryDiaryWeight);
        measurementCategory = getResources().getString(R.string.CategoryMeasurement);

        View view;

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // When a key is missing, both bounds fall back to the current time, which yields a range
        // of a single day.
        long startTimeMillis = getArguments().getLong(BUNDLE_START_TIME, startCalendar.getTimeInMillis());
        long endTimeMillis = getArguments().getLong(BUNDLE_END_TIME, endCalendar.getTimeInMillis());

        startCalendar.setTimeInMillis(startTimeMillis);
        endCalendar.setTimeInMillis(endTimeMillis);

        // loadData reuses these Date objects and resets them from the calendars, so they must
        // exist before it is called.
        startSqlDate = new Date(startTimeMillis);
        endSqlDate = new Date(endTimeMillis);

        view = inflater.inflate(R.layout.fragment_bar_graphic, null);

        barGraphicView = (BarGraphicView) view.findViewById(R.id.barGraphicView);
        barGraphicView.setPeriod(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        barGraphicView.setClickable(true);
        // BaseFragment.onCreate reads this color from preferences, and onCreate runs before
        // onCreateView, so the value is already set here.
        barGraphicView.setInterfaceColor(getInterfaceColor());

        // Relies on barGraphicView and userDb being assigned above; the id-specific view settings
        // are applied inside loadData.
        loadData();

        // Block click on background
        blockBackgroundClick(view);

        return view;
    }

    /**
     * Create list with empty Diary entries
     * to draw points even without them
     * @param firstCalendar start date
     * @param secondCalendar end date
     * @return list with empty Diary entries
     */
    private ArrayList<Diary> createEmptyList(Calendar firstCalendar, Calendar secondCalendar) {
        ArrayList<Diary> list = new ArrayList<>();

        // First date is not higher than second
        checkDatesOrder(firstCalendar, secondCalendar);

        // Fill array with dates every day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstCalendar.getTimeInMillis());

        // Steps one day at a time from the start time until it passes the end time. For example,
        // start Monday 10:00 and end Wednesday 09:00 gives Monday and Tuesday only, since
        // Wednesday 10:00 is after the end.
        while (calendar.before(secondCalendar) || calendar.equals(secondCalendar)) {
            Date date = new Date(calendar.getTimeInMillis());

            Diary diary = new Diary();
            // java.sql.Date.toString gives yyyy-mm-dd in the default time zone, the form
            // LoadDeficitTask later parses back with Date.valueOf.
            diary.setDate(date.toString());
            list.add(diary);

            // Next day
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return list;
    }

    /**
     * Rebuilds barsList from scratch on each call, then fills it and configures the view according
     * to the graphic id. Any other id leaves barsList empty and the view untouched.
     */
    public void loadData() {
        // Set dates to date variables
        startSqlDate.setTime(startCalendar.getTimeInMillis());
        endSqlDate.setTime(endCalendar.getTimeInMillis());
        // Dates as Strings with template yyyy-mm-dd
        String startDateString = startSqlDate.toString();
        String endDateString = endSqlDate.toString();

        barsList = new ArrayList<>();

        // Defaults to 0 when the key is absent, which matches neither branch below.
        int id = getArguments().getInt(BUNDLE_GRAPHIC_ID, 0);

        final ArrayList<Measurement> measurements = new ArrayList<>();
        measurements.addAll(userDb.getMeasurementTable().getUsedMeasurements());
        // Add zero element
        measurements.add(0, new Measurement());

        final ArrayList<Diary> pointsList = new ArrayList<>();

        if (id == 102) {
            barsList.addAll(getWaterList(startCalendar, endCalendar));

            // Add values
            for (int i = 0; i < barsList.size(); i++) {
                Diary diary = barsList.get(i);
                diary.setCalorie(diary.getWeight());
            }

            int BAR_COLOR = ContextCompat.getColor(getActivity(), R.color.bar_water_color);
            int BAR_NEGATIVE_COLOR = ContextCompat.getColor(getContext(), R.color.bar_negative_color);

            barGraphicView.setBarColors(BAR_COLOR, BAR_NEGATIVE_COLOR);
            String unit = getString(R.string.WaterLiter);
            barGraphicView.setValueUnit(unit);
            // The same 0.001 factor goes with each default and step below. The defaults span -1000
            // to 1000 with an auxiliary line every 200, which is five steps on each side of zero.
            barGraphicView.setScale(0.001f);
            barGraphicView.setDefaultMaxValue(1000f, 0.001f);
            barGraphicView.setDefaultMinValue(-1000f, 0.001f);
            barGraphicView.showDefaultRange(true, false);
            barGraphicView.setAuxLineStep(200f, 0.001f);
            barGraphicView.setValuesIntegerType(false);
            barGraphicView.setGraphicValues(barsList);
        } else if (id == 103) {
            // Days start blank so bars can be drawn at once. LoadDeficitTask later writes the
            // deficits into these same Diary objects.
            barsList.addAll(createEmptyList(startCalendar, endCalendar));

            int BAR_COLOR = ContextCompat.getColor(getActivity(), R.color.bar_positive_color);
            int BAR_NEGATIVE_COLOR = ContextCompat.getColor(getContext(), R.color.bar_negative_color);
            barGraphicView.setBarColors(BAR_COLOR, BAR_NEGATIVE_COLOR);

            barGraphicView.setValueUnit("");
            barGraphicView.setScale(1f);
            barGraphicView.setDefaultMaxValue(600f, 1f);
            barGraphicView.setDefaultMinValue(-200f, 1f);
            barGraphicView.showDefaultRange(true, true);
            barGraphicView.setAuxLineStep(200f, 1f);
            barGraphicView.setValuesIntegerType(true);
            barGraphicView.setGraphicValues(barsList);

            // Started after the blank list is handed to the view, so the empty bars show before
            // any deficit is computed.
            deficitTask = new LoadDeficitTask(getActivity().getApplicationContext());
            deficitTask.execute();
        }
    }

    /**
     * Check if first date is lower than second and change them if it is not
     *
     * @param firstCalendar  start date
     * @param secondCalendar end date
     */
    private void checkDatesOrder(Calendar firstCalendar, Calendar secondCalendar) {
        // First date is not higher than second
        long startTimeMillis = firstCalendar.getTimeInMillis();
        long endTimeMillis = secondCalendar.getTimeInMillis();

        // Swaps only when the start is strictly later; equal times leave both calendars untouched.
        if (startTimeMillis > endTimeMillis) {
            firstCalendar.setTimeInMillis(endTimeMillis);
            secondCalendar.setTimeInMillis(startTimeMillis);
        }
    }

    /**
     * Get list for water consumption, which includes empty days
     *
     * @param firstCalendar  start date
     * @param secondCalendar end date
     * @return list with water values
     */
    private ArrayList<Diary> getWaterList(Calendar firstCalendar, Calendar secondCalendar) {
        ArrayList<Diary> waterList = new ArrayList<>();

        // First date is not higher than second
        checkDatesOrder(firstCalendar, secondCalendar);

        ArrayList<Diary> list;

        // Fill array with dates every day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstCalendar.getTimeInMillis());

        // Uses the same day-stepping and end rule as createEmptyList.
        while (calendar.before(secondCalendar) || calendar.equals(secondCalendar)) {
            Date date = new Date(calendar.getTimeInMillis());

            Diary diary = new Diary();
            diary.setDate(date.toString());
            // Runs one database query per day in the range on the calling thread, which is the UI
            // thread when called from onCreateView.
            list = userDb.getDiaryTable().getAllWater(date.toString());
            // The day's Diary accumulates the weight of every water entry returned for its date;
            // an empty result leaves it as constructed.
            getWaterSum(diary, list);
            waterList.add(diary);

            // Next day
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return waterList;
    }

    /**
     * Get sum of weight from array of Diary entries
     * @param mainDiary sum of all weight of other entries
     * @param waterList list of measurement with weight value
     */
    public void getWaterSum(Diary mainDiary, ArrayList<Diary> waterList) {
        // Adds each entry's weight with addWeight and does not reset mainDiary first, so the
        // result builds on whatever weight it already held.
        for (int i = 0; i < waterList.size(); i++) {
            mainDiary.addWeight(waterList.get(i).getWeight());
        }
    }

    /**
     * Computes the calorie deficit for each day in barsList off the UI thread and refreshes the
     * chart as values arrive.
     */
    private class LoadDeficitTask extends AsyncTask<Void, Void, Void> {
        // Context of application
        public Context context;

        public LoadDeficitTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<DaySum> sumList = new ArrayList<>();
            // The adapter is used here only for its collectDay method.
            DaysListAdapter adapter = new DaysListAdapter(context, sumList);

            Calendar calendar = Calendar.getInstance();
            ArrayList<Diary> waterList = new ArrayList<>();
            // The copy holds the same Diary objects as barsList, so setting calories through it
            // updates the list the view shows. Reversing it makes the latest day get processed
            // first.
            waterList.addAll(barsList);
            Collections.reverse(waterList);

            // Prepare progress variable
            int checkPoint = 0;

            for (int i = 0; i < waterList.size(); i++) {
                Diary diary = waterList.get(i);

                // Get current Diary date
                calendar.setTimeInMillis(Date.valueOf(diary.getDate()).getTime());
                DaySum day = adapter.collectDay(calendar, userDb);
                // Days with no data get 0 rather than keeping an earlier value.
                if (!day.isEmpty()) {
                    // Set calorie deficit
                    diary.setCalorie(day.getCalorieDeficit());
                } else {
                    diary.setCalorie(0f);
                }

                // checkPoint is 0, so progress is published at i = 0, 2, 4 and so on, that is,
                // after the 1st, 3rd and 5th days processed.
                if (i % 2 == checkPoint) {
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread and passes the whole list again, so the view picks up the
            // deficits set so far.
            barGraphicView.setGraphicValues(barsList);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Final refresh after the loop, which covers days finished since the last even-index
            // update, such as the last day when the count is even.
            barGraphicView.setGraphicValues(barsList);
        }
    }
}
