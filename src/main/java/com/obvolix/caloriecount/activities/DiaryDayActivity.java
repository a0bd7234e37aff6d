/*
 * Shows a food diary as a pager of days that starts on today. When the activity is created it
 * fills in default preferences and renames stored measurements and meals if the app language
 * changed. It also starts a background task that records today's weight and measurements. The
 * adapter owns the list of days, and the page listener adds nine days to it whenever the user
 * settles near either end. Each resume moves the list forward if the date has changed and writes
 * the daily calorie norm, filling in days that were skipped. Each pause cancels the task and, at
 * most once an hour, sets the notification and repeat alarms again.
 */
package com.obvolix.caloriecount.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.NotificationAlarmReceiver;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.RepeatAlarmReceiver;
import com.obvolix.caloriecount.adapter.DayFragmentPagerAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;
import com.obvolix.caloriecount.dialog.ImportDF;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Measurement;
import com.obvolix.caloriecount.object.Notification;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DiaryDayActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ImportDF.OnImportListener, FreeCalorieDF.OnButtonClickListener {
    private static final String EXTRA_SQL_DATE = "sqlDate";
    public static final int ACTIVITY_PROFILE = 1;
    /**
     * java.sql.Date is kept because its toString gives the yyyy-mm-dd text that diary rows use as
     * their date key.
     */
    private Date sqlDate;
    private Calendar today;
    private SharedPreferences prefs;
    /**
     * Rounds to whole numbers with '.' as the separator, so Integer.parseInt can read the output
     * in any locale. DecimalFormat rounds half-even by default, so 1400.6 becomes "1401" and
     * 1400.5 becomes "1400".
     */
    private DecimalFormat dec0;
    /**
     * Joins a meal name to its index; separator2 ends each entry. An entry looks like
     * "name#%#0#!#".
     */
    private String separator1 = "#%#";
    private String separator2 = "#!#";
    public static final String PREFS_EATINGS_LIST = "eatingsList";
    public static final String PREFS_INNER_EATINGS_LIST = "eatingsInner";
    public static final String PREFS_NOTIFICATION_CHECK_TIME = "notification.check.time";
    public static final String PREFS_USER_ACCOUNT_NAME = "weight.account.name";

    private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CODE_CREATOR = 2;
    private static final int REQUEST_CODE_RESOLUTION = 3;
    private static final int REQUEST_ACCOUNT_PICKER = 4;
    private UserDBAdapter userDb;
    public static final String SUBSCRUPTION = "subscription";

    /**
     * Of these public totals, only NormaCalorie is assigned in this class, by setUserCalorie.
     */
    public float PotrachenoCalorie;
    public float PoluchenoCalorie;
    public float OstatokCalorie;
    public int WaterTotal;
    public float ProteinTotal;
    public float FatTotal;
    public float UglevodTotal;
    public int WeightTotal;
    public float NormaCalorie;

    public static final int ACTIVITY_GRAPHIC = 3;
    private ViewPager mPager;
    private DayFragmentPagerAdapter mPagerAdapter;
    private Context context;
    private Resources resources;
    private Toolbar toolbar;
    /**
     * Kept so onPause can cancel the task if it is still running.
     */
    private MeasurementTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later string and array lookup in this class goes through these two fields, not
        // through the activity's own resources.
        context = Localizer.getResources(this);
        resources = context.getResources();

        setContentView(R.layout.activity_diary);

        this.userDb = ((CalorieCount) getApplication()).getUserDatabase();

        try {
            Class.forName("android.os.AsyncTask");

        } catch (Throwable ignore) {/* ignore */}

        setMenuVisibilityInActionBar();

        setToolbar(getString(R.string.ActivityDiaryName));

        today = Calendar.getInstance();
        sqlDate = new Date(today.getTimeInMillis());

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0", dfs);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must run before checkLocale, which reads the eatingsList key that this call may create.
        setSharedPreferences();
        checkLocale();

        // Runs alongside the rest of the UI setup and writes today's weight and measurement rows.
        mTask = new MeasurementTask();
        mTask.execute();

        mPager = (ViewPager) findViewById(R.id.pager);
        // Index 30 is the day passed to the adapter. The same layout is rebuilt in
        // onContextItemSelected: 30 earlier days, that day, then 30 later days.
        mPagerAdapter = new DayFragmentPagerAdapter(getSupportFragmentManager(), today);
        mPager.setAdapter(mPagerAdapter);
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(30);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Count how many days growList added at each end. After days are added on the left,
            // the current index is shifted by leftCounter.
            int leftCounter = 0;
            int rightCounter = 0;
            boolean needUpdateLeft = false;
            boolean needUpdateRight = false;

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // Holds a page chosen during a scroll until the scroll settles; -1 means nothing is
            // pending.
            int selected = -1;
            int state = ViewPager.SCROLL_STATE_IDLE;

            // The list grows only once the swipe has settled: a layout pass while the pager still
            // settles finds more items than it was told of and throws. A page reached with no
            // settling left gets no idle call of its own, so one is posted.
            @Override
            public void onPageSelected(int i) {
                selected = i;
                if (state == ViewPager.SCROLL_STATE_IDLE) mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                    }
                });
            }

            // Adds nine days at whichever end is within five pages of the selected index, and only
            // marks the adapter for refresh. For example, with 61 days, selecting index 4 adds
            // days on the left and selecting 56 or higher adds days on the right. If both tests
            // could pass, the left side wins.
            private void growList(int i) {

                if (i <= 5) {
                    ArrayList<Calendar> list = mPagerAdapter.getList();
                    leftCounter = 0;
                    // Each new day is offset from the old first day. Inserting at index 0 for z =
                    // 1 to 9 leaves first-9 at the front, so the list stays in ascending order.
                    Calendar tpmDate = list.get(0);
                    for (int z = 1; z < 10; z++) {
                        Calendar tpmCalendar = Calendar.getInstance();
                        tpmCalendar.setTimeInMillis(tpmDate.getTimeInMillis());
                        tpmCalendar.add(Calendar.DATE, -z);
                        list.add(0, tpmCalendar);
                        leftCounter++;
                    }

                    needUpdateLeft = true;

                } else if (i >= (mPagerAdapter.getList().size() - 5)) {

                    // Appending does not move any existing index, so this branch needs no shift of
                    // the current item.
                    ArrayList<Calendar> list = mPagerAdapter.getList();
                    rightCounter = 0;
                    Calendar tpmDate = list.get(list.size() - 1);
                    for (int z = 1; z < 10; z++) {
                        Calendar tpmCalendar = Calendar.getInstance();
                        tpmCalendar.setTimeInMillis(tpmDate.getTimeInMillis());
                        tpmCalendar.add(Calendar.DATE, z);
                        list.add(tpmCalendar);
                        rightCounter++;
                    }
                    needUpdateRight = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Stored so onPageSelected can tell whether an idle callback is still on its way.
                state = i;
                if (i == ViewPager.SCROLL_STATE_IDLE && selected >= 0) {
                    growList(selected);
                    // Cleared so the same selection cannot grow the list a second time.
                    selected = -1;
                }

                if (i == ViewPager.SCROLL_STATE_IDLE && needUpdateLeft) {
                    // The adapter is refreshed first. Then the pager jumps without animation by
                    // the number of days added, so the same day stays on screen: current 4 plus
                    // leftCounter 9 gives 13.
                    mPagerAdapter.updateList(true);
                    int currentPage = mPager.getCurrentItem();
                    mPager.setCurrentItem(currentPage + leftCounter, false);
                    needUpdateLeft = false;
                    leftCounter = 0;
                }

                if (i == ViewPager.SCROLL_STATE_IDLE && needUpdateRight) {
                    mPagerAdapter.updateList(true);
                    needUpdateRight = false;
                    rightCounter = 0;
                }
            }
        });
        // Passing true reverses the drawing order. Pages to the left slide normally, while the
        // page entering from the right fades in at half the slide speed.
        mPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            private static final float MIN_SCALE = 0.75f;

            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();

                if (position < -2) { // [-Infinity,-2)
                    // This page is way off-screen to the left.
                    view.setAlpha(1);
                } else if (position < -1) { // [-2,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);

                } else if (position <= 0) { // [-1,0]
                    // Use the default slide transition when moving to the left page
                    view.setAlpha(1);
                    // Clears translation and scale a view may still hold from the right-side
                    // branch, because views are reused as they move between positions.
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);

                } else if (position < 1) { // (0,1)
                    // Fade the page out.
                    view.setVisibility(View.VISIBLE);
                    // At position 0.5, alpha is 0.5 and translationX is -width/4, so the page
                    // travels half as far as the normal slide.
                    view.setAlpha(1 - position);

                    // Counteract the default slide transition
                    view.setTranslationX(pageWidth * -position / 2);

                    // Scale factor between MIN_SCALE and 1 (not applied)
                    float scaleFactor = MIN_SCALE
                            + (1 - MIN_SCALE) * (1 - Math.abs(position));

                } else if (position == 1) {
                    // A page sitting exactly one page to the right is hidden; the (0,1) branch
                    // shows it again once it starts to come in.
                    view.setVisibility(View.INVISIBLE);
                } else if (position > 2) { // (2,+Infinity]

                    // This page is way off-screen to the right.
                    view.setAlpha(1);
                } else if (position > 3) { // (3,+Infinity]

                    // This page is way off-screen to the right.
                    view.setAlpha(1);
                }
            }
        });

    }


    /**
     * Runs when the current app language is non-empty and differs from the one stored in the
     * database. Measurements are renamed by position from MeasurementNames, then diary rows for
     * measurements and sport are rewritten, and the meals are localized again.
     */
    private void checkLocale() {

        String dbLocale = this.userDb.getLocale();
        String currentLocale = Localizer.getLanguage(DiaryDayActivity.this);

        if (!currentLocale.equals(dbLocale) && !currentLocale.equals("")) {

            Log.w("checkLocale()", "start");

            ArrayList<Measurement> measurements = new ArrayList<Measurement>();
            measurements.addAll(userDb.getMeasurementTable().getAllMeasurements());

            String[] names = resources.getStringArray(R.array.MeasurementNames);

            for (int i = 0; i < measurements.size(); i++) {
                Measurement tempMeasurement = measurements.get(i);
                // Measurements past the end of the names array keep their current names.
                if (i < names.length) {
                    this.userDb.getMeasurementTable().updateMeasurementName(tempMeasurement.getId(), names[i]);
                }
            }

            // Reloaded so the diary update that follows sees the new names.
            measurements.clear();
            measurements.addAll(userDb.getMeasurementTable().getAllMeasurements());

            String category = resources.getString(R.string.CategoryMeasurement);

            for (int z = 0; z < measurements.size(); z++) {
                Measurement tempMeasurement = measurements.get(z);
                this.userDb.getDiaryTable().updateMeasurementName(tempMeasurement, category);
            }

            Localizer localizer = Localizer.newInstance(this);
            localizer.changeEatings(DiaryDayActivity.this, userDb);

            this.userDb.getDiaryTable().updateCategorySport();

            // The new locale is saved last, so if the run stops partway, the next check does the
            // whole rename again.
            this.userDb.setLocale(currentLocale);
        } else if (currentLocale.equals(dbLocale) && !currentLocale.equals("") && prefs.getString(PREFS_EATINGS_LIST, "").contains("Supper")) {
            Localizer localizer = Localizer.newInstance(this);
            localizer.changeEatings(DiaryDayActivity.this, userDb);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        // Only the day of the year is compared. When it differs, the pager moves to the new today
        // and the days list is rebuilt around it.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            today = Calendar.getInstance();
            sqlDate = new Date(today.getTimeInMillis());
            mPager.setCurrentItem(30);
            mPagerAdapter.createDaysList(today);
            mPagerAdapter.updateList(true);
        }
        // Runs on every resume, so the calorie norm row for the current day is created the first
        // time the screen shows that day.
        setUserCalorie();
    }

    protected void onPause() {
        super.onPause();
        // cancel(false) lets the step in progress finish; doInBackground checks isCancelled before
        // each step, so only steps not yet started are skipped.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(false);
        }
        long lastCheckAlarmTime = prefs.getLong(PREFS_NOTIFICATION_CHECK_TIME, 0);
        Calendar todayCalendar = Calendar.getInstance();
        Calendar lastDateCalendar = Calendar.getInstance();
        lastDateCalendar.setTimeInMillis(lastCheckAlarmTime);


        // The threshold is 3,600,000 ms. The stored check time defaults to 0, so the first pause
        // always checks the alarms.
        if ((todayCalendar.getTimeInMillis() - lastCheckAlarmTime) > 1000 * 60 * 60) {
            checkNotificationsAlarmTest();
            checkRepeatAlarm();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not OK or has no data returns before super is called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) return;

        if (requestCode == 10) {
            // For request 10, a true recreate flag restarts this activity from its own intent;
            // otherwise, as for request 12, the language is checked and the pages are refreshed.
            boolean recreate = data.getBooleanExtra("extra.recreate.parent", false);
            if (recreate) {
                Intent mIntent = getIntent();
                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(mIntent);
            } else {
                checkLocale();
                mPagerAdapter.updateList(true);
            }
        } else if (requestCode == 12) {
            checkLocale();
            mPagerAdapter.updateList(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // "Show today" rebuilds the list in place as 30 earlier days, today, and 30 later days, 61
        // in all, so today sits at index 30.
        if (item.getItemId() == R.id.show_today_m) {
            Calendar todayCalendar = Calendar.getInstance();
            DayFragmentPagerAdapter adapter = mPagerAdapter;
            mPager.setCurrentItem(30, true);


            ArrayList<Calendar> list = adapter.getList();
            list.clear();
            Calendar tpmCalendar = Calendar.getInstance();
            tpmCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
            list.add(tpmCalendar);
            for (int i = 0; i < 30; i++) {
                tpmCalendar = Calendar.getInstance();
                tpmCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
                tpmCalendar.add(Calendar.DATE, i + 1);
                list.add(tpmCalendar);
            }
            for (int i = 0; i < 30; i++) {
                tpmCalendar = Calendar.getInstance();
                tpmCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
                tpmCalendar.add(Calendar.DATE, -(i + 1));
                // i = 0 inserts today-1 at the front, then i = 1 puts today-2 ahead of it, so the
                // earlier days end up in ascending order.
                list.add(0, tpmCalendar);
            }

            adapter.updateList(true);

            return true;
        }

        return super.onContextItemSelected(item);
    }


    /**
     * Runs on the task's background thread. For each measurement that is in use, it writes a row
     * dated sqlDate under the localized measurement category, between the adapter's begin and end
     * transaction calls.
     */
    private void setUserMeasurement() {
        this.userDb.beginTransaction();
        ArrayList<Measurement> measurements = userDb.getMeasurementTable().getUsedMeasurements();
        String category = resources.getString(R.string.CategoryMeasurement);
        for (int i = 0; i < measurements.size(); i++) {
            Measurement tempMeasurement = measurements.get(i);
            Diary diary = new Diary();
            diary.setDate(sqlDate.toString());
            diary.setEating(category);
            diary.setName(tempMeasurement.getName());
            // The row's weight and calorie fields carry the measurement's id and value.
            diary.setWeight(tempMeasurement.getId());
            diary.setCalorie(tempMeasurement.getValue());
            this.userDb.getDiaryTable().insertUserMeasurement(diary);
        }
        this.userDb.endTransaction();
    }


    /**
     * Writes a row for today under the weight category with the weight from weightFloat, which
     * defaults to 67.8.
     */
    private void setUserWeight() {
        Diary diary = new Diary();
        String category = resources.getString(R.string.CategoryDiaryWeight);
        diary.setDate(sqlDate.toString());
        diary.setEating(category);
        diary.setUserWeight(prefs.getFloat("weightFloat", 67.8f));
        this.userDb.getDiaryTable().insertUserWeight(diary);
    }

    /**
     * If today has no saved norm, the norm from the last run date is copied to each day since
     * then, and today gets caloryNeed + delta with the macro percentages. delta is then reset from
     * the adjusted value read back for today. If a norm is already saved, only lastRunDate is
     * updated.
     */
    private void setUserCalorie() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // setSharedPreferences stores caloryNeed and delta in onCreate, so these fallbacks are not
        // used after it has run.
        NormaCalorie = prefs.getInt("caloryNeed", 1234) + prefs.getInt("delta", 0);
        //get norma from database
        String category = resources.getString(R.string.CategoryDiaryNormaCalorie);
        Diary diary = this.userDb.getDiaryTable().getUserCalorieNormSaved(category, sqlDate.toString());
        if (diary.getUserCalorie() == 0) {
            // "01.01.2013" is the value setSharedPreferences stores when there is no earlier run,
            // so no days are filled in for it.
            String lastDate = prefs.getString("lastRunDate", "01.01.2013");
            if (!lastDate.equals("01.01.2013")) {
                Calendar lastRunDateCalendar = Calendar.getInstance();
                java.util.Date date = new java.util.Date();
                try {
                    date = sdf.parse(lastDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lastRunDateCalendar.setTime(date);
                Date lastRunDate = new Date(lastRunDateCalendar.getTimeInMillis());

                diary = userDb.getDiaryTable().getUserCalorieNormAdjust(category, lastRunDate.toString());
                if (diary.getUserCalorie() != 0) {
                    // Counts whole days in milliseconds. A last run on the 10th (midnight after
                    // parsing) and now on the 13th at 15:00 gives 3.6 days, so dayCount is 3 and
                    // rows are written for the 10th, 11th and 12th.
                    int dayCount = (int) ((Calendar.getInstance().getTimeInMillis() - lastRunDateCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    float calorieNormToFill = diary.getUserCalorie();
                    for (int c = 0; c < dayCount; c++) {
                        diary.setUserCalorie(Integer.parseInt(dec0.format(calorieNormToFill)));
                        diary.setEating(category);
                        diary.setDate(lastRunDate.toString());
                        userDb.getDiaryTable().insertUserCalorieNorm(diary, false);
                        // The same Diary object is reused; only its date moves forward one day
                        // before the next insert.
                        lastRunDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
                        lastRunDate.setTime(lastRunDateCalendar.getTimeInMillis());
                    }
                }
            }

            Date savedDate = new Date(Calendar.getInstance().getTimeInMillis());
            Diary diaryNew = new Diary();
            diaryNew.setUserCalorie(Integer.parseInt(dec0.format(NormaCalorie)));
            diaryNew.setEating(category);
            diaryNew.setDate(savedDate.toString());
            setBguNorm(diaryNew);
            this.userDb.getDiaryTable().insertUserCalorieNorm(diaryNew, false);
            Diary diaryAdjust = userDb.getDiaryTable().getUserCalorieNormAdjust(category, savedDate.toString());

            SharedPreferences.Editor editor = prefs.edit();
            String todayString = sdf.format(Calendar.getInstance().getTime());
            // Stores the difference between the norm read back and the base need. For example,
            // 1500 read back with caloryNeed 1400 gives a delta of 100, which the next
            // NormaCalorie adds on.
            editor.putInt("delta", diaryAdjust.getUserCalorie() - prefs.getInt("caloryNeed", 1400));
            editor.putString("lastRunDate", todayString);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            String todayString = sdf.format(Calendar.getInstance().getTime());

            editor.putString("lastRunDate", todayString);
            editor.apply();
        }
    }

    /**
     * Writes only keys that are missing, so existing values are kept. All changes go through one
     * editor and a single apply at the end.
     */
    private void setSharedPreferences() {

        String[] eatingsArray = resources.getStringArray(R.array.Eatings);

        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("caloryNeed")) {
            editor.putInt("caloryNeed", 1400);
        }
        if (!prefs.contains("delta")) {
            editor.putInt("delta", 0);
        }
        if (!prefs.contains("birthdate")) {
            editor.putString("birthdate", "01.01.1999");
        }

        if (!prefs.contains("heightInt")) {
            editor.putInt("heightInt", 170);
        }

        if (!prefs.contains("weightFloat")) {
            editor.putFloat("weightFloat", 67.8f);
        }

        if (!prefs.contains("lastdate")) {
            editor.putString("lastdate", "28.05.2013");
        }

        if (!prefs.contains("lasteating")) {
            // lasteating gets the first meal name without a suffix, because the indices are
            // appended to the array only in the block below.
            editor.putString("lasteating", eatingsArray[0]);
        }
        if (!prefs.contains("lastRunDate")) {
            editor.putString("lastRunDate", "01.01.2013");
        }
        if (!prefs.contains("protein.percent")) {
            editor.putFloat("protein.percent", 20f);
        }
        if (!prefs.contains("fat.percent")) {
            editor.putFloat("fat.percent", 30f);
        }
        if (!prefs.contains("uglevod.percent")) {
            editor.putFloat("uglevod.percent", 50f);
        }


        // Builds the meal list from the Eatings array, one "name#%#index#!#" entry per meal. Names
        // A and B give "A#%#0#!#B#%#1#!#". The same string is stored under both the list key and
        // the inner-list key.
        if (!prefs.contains("eatingsList")) {

            for (int i = 0; i < eatingsArray.length; i++) {
                eatingsArray[i] += (separator1 + Integer.toString(i));
            }
            StringBuilder eatingsBuilder = new StringBuilder();
            for (String anEatingsArray : eatingsArray) {
                eatingsBuilder.append(anEatingsArray);
                eatingsBuilder.append(separator2);
            }

            editor.putString("eatingsList", eatingsBuilder.toString());
            editor.putString("eatingsInner", eatingsBuilder.toString());

        }

        if (!prefs.contains("eatingID")) {
            editor.putInt("eatingID", 10);
        }
        // With no legacy "pol" value, the gender id is 0. With one, the id is 0 if the value
        // matches one of the three listed literals and 1 for anything else.
        if (!prefs.contains("gender.id")) {
            int gender = 0;
            if (prefs.contains("pol")) {
                String[] gendersArray = resources.getStringArray(R.array.genders);
                String gendersOldValue = prefs.getString("pol", gendersArray[0]);
                gender = 1;

                if (gendersOldValue.equals("женский") || gendersOldValue.equals("жіноча") || gendersOldValue.equals("female")) {
                    gender = 0;
                }
            }
            editor.putInt("gender.id", gender);
        }
        editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onImportFinished() {
    }

    /**
     * Uses reflection to set the framework's private permanent-menu-key flag on this
     * ViewConfiguration to false. Any failure is printed and ignored.
     */
    public void setMenuVisibilityInActionBar() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
            ex.printStackTrace();
        }
    }


    /**
     * Runs setUserWeight and then setUserMeasurement off the main thread, checking for
     * cancellation before each step.
     */
    private class MeasurementTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            Log.w("setUserWeight", "start");
            if (!isCancelled()) setUserWeight();
            if (!isCancelled()) setUserMeasurement();
            Log.w("setUserWeight", "end");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Pops the top fragment if the back stack has one; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the toolbar title but turns off the up arrow and home-button clicks.
     */
    @Override
    protected void setToolbar(String title) {
        super.setToolbar(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onPositiveButtonClick(String result) {

    }

    /**
     * Copies the protein, fat and carbohydrate percentages into the row; the defaults 20, 30 and
     * 50 add up to 100.
     */
    private void setBguNorm(Diary diary) {
        float proteinPercent = prefs.getFloat("protein.percent", 20f);
        float fatPercent = prefs.getFloat("fat.percent", 30f);
        float uglevodPercent = prefs.getFloat("uglevod.percent", 50f);

        diary.setProtein(proteinPercent);
        diary.setFat(fatPercent);
        diary.setUglevod(uglevodPercent);
    }

    private void changeUserCalorie() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean calorieChanged = prefs.getBoolean("calorieChanged1", false);
        int calorie_changed_count = prefs.getInt("calorie_changed_count", 0);

        if (!calorieChanged && calorie_changed_count == 0) {
            int currentCalorieNeedD = prefs.getInt("caloryNeed", 1400);
            double currentCalorieNeedF = currentCalorieNeedD;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("caloryNeed", (int) (currentCalorieNeedF * 1.05));
            editor.putBoolean("calorieChanged1", true);
            editor.putInt("calorie_changed_count", calorie_changed_count + 1);
            editor.apply();
        }
    }

    /**
     * FLAG_NO_CREATE returns null when no matching broadcast is pending. Extras do not take part
     * in that match, so the match rests on the receiver class and the notification id used as
     * request code. Only enabled notifications with no pending broadcast are set again. The stored
     * check time then gates the next hourly check in onPause.
     */
    private void checkNotificationsAlarmTest() {

        ArrayList<Notification> notifications = userDb.getNotificationTable().getAllNotifications();
        for (int i = 0; i < notifications.size(); i++) {
            Notification tempNotification = notifications.get(i);
            Intent intent = new Intent(context, NotificationAlarmReceiver.class);
            int id = tempNotification.getId();
            intent.putExtra("notification.id", id);
            PendingIntent checkPendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
            if (checkPendingIntent == null && tempNotification.isEnabled()) {
                new NotificationAlarmReceiver().setAlarm(this, tempNotification);
            }
        }
        Calendar todayCalendar = Calendar.getInstance();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_NOTIFICATION_CHECK_TIME, todayCalendar.getTimeInMillis());
        editor.apply();

    }

    /**
     * Sets the repeating alarm only when the receiver reports that none is set yet.
     */
    private void checkRepeatAlarm() {
        RepeatAlarmReceiver tpmReceiver = new RepeatAlarmReceiver();
        if (!tpmReceiver.isAlreadySet(this)) {
            tpmReceiver.setRepeatAlarm(this);
        }
    }
}
