/*
 * Robolectric tests of DaysListActivity, which shows one DaySum per day, newest first, around the
 * day passed as "longDate". Diary rows are seeded first, and then the row window, its totals, the
 * loading of more days at either scroll edge, the jump back to today and the result of a tap are
 * checked. AsyncTask work is queued in a list rather than run on a pool. settle then drains that
 * list together with the main looper, so every load has finished before the rows are read.
 */
package com.obvolix.caloriecount.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.DaysListActivity;
import com.obvolix.caloriecount.adapter.DaysListAdapter;
import com.obvolix.caloriecount.object.DaySum;
import com.obvolix.caloriecount.object.Diary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.obvolix.caloriecount.settings.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaysListTest {

    /**
     * Runnables that the activity's AsyncTasks hand to their executor. Nothing in here runs until
     * settle takes it.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        // Redirected before each test, so every task started while the activity is built lands in
        // the list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the queued background work and the main looper until both are empty. */
    private void settle() {
        idle();
        // A finished task posts to the main looper, and that can start another load. So the loop
        // idles after each run and stops only when the queue is empty.
        while (!background.isEmpty()) {
            // Taking from the head runs the tasks in the order they were submitted.
            background.remove(0).run();
            idle();
        }
    }

    private static String key(Calendar day) {
        // java.sql.Date prints the day as yyyy-mm-dd in the default time zone. That drops the time
        // of day, so two Calendars on the same day give equal keys, in the same form the seeded
        // rows use as their date.
        return new java.sql.Date(day.getTimeInMillis()).toString();
    }

    private static Calendar daysFromNow(int days) {
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_YEAR carries over month and year ends and keeps the current time of
        // day.
        day.add(Calendar.DAY_OF_YEAR, days);
        return day;
    }

    private DaysListActivity open(Intent intent) {
        DaysListActivity activity = Robolectric.buildActivity(DaysListActivity.class, intent).setup().get();
        // Settling here means the first window of days is loaded before any test reads rows.
        settle();
        return activity;
    }

    private List<DaySum> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.daysList);
        // The adapter's own list is returned. The test keeps this one reference and sees it grow
        // as scrolling loads more days (30, then 55, then 75).
        return ((DaysListAdapter) list.getAdapter()).getList();
    }

    @Test
    public void listOpensOnTheDayPassedShowsTotalsScrollsAndReturnsATappedDay() {
        Calendar day = daysFromNow(-5);
        WidgetTest.addRow(key(day), "Breakfast#%#0", 700);
        WidgetTest.addRow(key(daysFromNow(-6)), RuntimeEnvironment.getApplication().getString(R.string.CategorySport), 200);
        Diary comment = new Diary();
        comment.setDate(key(day));
        comment.setEating(RuntimeEnvironment.getApplication().getString(R.string.CategoryDiaryComment));
        comment.setName("Birthday");
        ((CalorieCount) RuntimeEnvironment.getApplication()).getUserDatabase().getDiaryTable().insertComment(comment);

        DaysListActivity activity = open(new Intent().putExtra("longDate", day.getTimeInMillis()));
        ListView list = activity.findViewById(R.id.daysList);
        List<DaySum> rows = rows(activity);
        // The window is 10 days after the requested day, the day itself at index 10, and 19 days
        // before it. Opened at today - 5, index 0 is today + 5 and index 29 is today - 24.
        assertEquals(30, rows.size());
        assertEquals(key(daysFromNow(5)), key(time(rows.get(0))));
        assertEquals(key(day), key(time(rows.get(10))));
        assertEquals(key(daysFromNow(-24)), key(time(rows.get(29))));
        for (DaySum row : rows) assertTrue(row.isCollected());
        assertEquals(700f, rows.get(10).getCalorieIncome(), 0.01f);
        // The sport row is one day older than the requested day, so it sits at index 11, and it
        // counts as expense, not income.
        assertEquals(200f, rows.get(11).getCalorieExpense(), 0.01f);

        // getChildAt indexes visible children only, so the adapter position is made relative to
        // the first visible row.
        View shown = list.getChildAt(10 - list.getFirstVisiblePosition());
        assertEquals("700", ((TextView) shown.findViewById(R.id.PoluchenoData)).getText().toString());
        assertEquals("Birthday", ((TextView) shown.findViewById(R.id.comment)).getText().toString());

        // Scrolled to the bottom: 25 older days are added.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The scroll listener is read from the list's field and called by hand with
        // SCROLL_STATE_IDLE after the jump, so the activity sees the list come to rest at the
        // bottom edge.
        list.setSelection(29);
        idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // 30 + 25 = 55 rows, and the oldest moves from today - 24 to today - 49.
        assertEquals(55, rows.size());
        assertEquals(key(daysFromNow(-49)), key(time(rows.get(54))));
        // Scrolled to the top: 20 later days are added.
        list.setSelection(0);
        idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // 55 + 20 = 75 rows, and the newest moves from today + 5 to today + 25, which shifts every
        // earlier index by 20.
        assertEquals(75, rows.size());
        assertEquals(key(daysFromNow(25)), key(time(rows.get(0))));

        // After the 20 days added on top, the requested day is at 30, so position 31 is the day
        // before it. Its time in millis comes back under "selected_date".
        list.performItemClick(list.getChildAt(0), 31, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(rows.get(31).getTime(), shadowOf(activity).getResultIntent().getLongExtra("selected_date", 0));
    }

    @Test
    public void scrollForwardComesBackToToday() {
        // Opening 60 days back puts today far outside the window of 30, and in that case the
        // forward button is shown.
        DaysListActivity activity = open(new Intent().putExtra("longDate", daysFromNow(-60).getTimeInMillis()));
        View forward = activity.findViewById(R.id.scrollForward);
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        settle();
        assertEquals(key(Calendar.getInstance()), key(time(rows(activity).get(10))));
    }

    @Test
    public void withoutADateTheListOpensOnToday() {
        DaysListActivity activity = open(new Intent());
        // With no "longDate" extra the window centres on today, again at index 10.
        assertEquals(key(Calendar.getInstance()), key(time(rows(activity).get(10))));
    }

    private static Calendar time(DaySum row) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(row.getTime());
        return c;
    }
}
