/*
 * Robolectric tests that fill the user database with diary rows, open GraphicActivity and check
 * what its ViewPager pages draw and how its menu and point dialogs change the stored points. Each
 * test seeds rows first and then calls start, because the activity reads the diary when it is
 * built. page switches the pager and returns that page's fragment view, and draw, tapNewest and
 * firstSweeps read back the texts and arc sweeps a view painted. seed gives four daily weighings
 * and two days of food, water and sport, and every expected number in the tests is traced from it.
 */
package com.obvolix.caloriecount.profile;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.app.DatePickerDialog;
import android.support.v7.widget.Toolbar;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.GraphicActivity;
import com.obvolix.caloriecount.adapter.GraphicFragmentPagerAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import static com.obvolix.caloriecount.profile.Screen.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraphicActivityTest {
    /**
     * Ids of the four digit pickers of a point dialog, from hundreds down to tenths, so picking 0,
     * 7, 7, 0 enters 77.0.
     */
    private static final int[] DIGITS = {R.id.Handreds, R.id.Tens, R.id.Units, R.id.Tenth};
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Database of the running test application; rows inserted here are what the activity reads
     * when start builds it.
     */
    private final UserDBAdapter db = ((CalorieCount) RuntimeEnvironment.getApplication()).getUserDatabase();
    private GraphicActivity activity;
    private ViewPager pager;

    /**
     * Date the given number of days before now, as the yyyy-mm-dd text of java.sql.Date; 0 is
     * today. Multiplying by the long DAY widens the int, so large counts do not overflow.
     */
    private String day(int before) {
        return new Date(System.currentTimeMillis() - before * DAY).toString();
    }

    private void row(String date, String eating, String name, float p, float f, float u, int weight, float cal) {
        Diary d = new Diary();
        d.setDate(date); d.setEating(eating); d.setName(name);
        d.setProtein(p); d.setFat(f); d.setUglevod(u); d.setWeight(weight); d.setCalorie(cal);
        // Zero calories marks a water row, stored through insertWater; every other row goes in as
        // a product, including the 300 kcal Sport row.
        if (cal == 0) db.getDiaryTable().insertWater(d, false); else db.getDiaryTable().insertProduct(d);
    }

    private void weight(String date, float kg) {
        Diary d = new Diary();
        d.setDate(date);
        d.setEating(RuntimeEnvironment.getApplication().getString(R.string.CategoryDiaryWeight));
        d.setUserWeight(kg);
        db.getDiaryTable().insertUserWeight(d);
    }

    private void seed() {
        float[] kg = {80f, 79f, 78.5f, 78f};
        // Weights 80, 79, 78.5 and 78 kg fall on three, two, one and zero days ago, so the newest
        // point is today's 78 kg and 80 and 78 are the extremes.
        for (int i = 0; i < 4; i++) weight(day(3 - i), kg[i]);
        for (int i = 0; i < 2; i++) {     // yesterday and today: 740 kcal of nutrients in 800
            row(day(i), "Breakfast#%#0", "Oats", 20, 10, 50, 100, 400);
            row(day(i), "Breakfast#%#0", "Oats", 20, 10, 50, 100, 400);
            // Water is 1500 ml today (i = 0) and 750 ml yesterday, so the newest water bar reads
            // 1.50 l.
            row(day(i), "Breakfast#%#0", "Water", 0, 0, 0, 750 * (2 - i), 0);
            row(day(i), "Sport", "Running", 0, 0, 0, 30, 300);
        }
    }

    private void start() {
        // Must come before the activity is built so its loading tasks run at once on the test
        // thread instead of waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the diagrams load in an AsyncTask
        activity = Robolectric.buildActivity(GraphicActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        idle();
    }

    private View page(int position) throws InterruptedException {
        pager.setCurrentItem(position);
        idle();
        // After idling, the adapter hands back the fragment at that position, whose view holds the
        // page's graphs.
        Fragment f = (Fragment) ((GraphicFragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return f.getView();
    }

    /** Draws the page, taps its newest point (the right end) and draws it again. */
    private Recorder tapNewest(View page, int viewId) {
        View graph = page.findViewById(viewId);
        draw(graph);
        // Clearing first makes the assertion below see only the invalidation caused by the tap.
        shadowOf(graph).clearWasInvalidated();
        // An ACTION_UP at x 719 lands at the right end of the graph, where the newest point sits.
        graph.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 719, 450, 0));
        assertTrue(shadowOf(graph).wasInvalidated());   // the info box shows at once
        return draw(graph);
    }

    private void menu(int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private float[] firstSweeps(View page) {
        // The four sweeps are the protein, fat, carbohydrate and grey shares of the first circle,
        // in degrees summing to 360.
        Recorder r = draw(page.findViewById(R.id.diagramBGUenergy));
        return new float[]{r.sweeps.get(0), r.sweeps.get(1), r.sweeps.get(2), r.sweeps.get(3)};
    }

    @Test
    public void eachPageDrawsFromTheDiary() throws Exception {
        seed();
        start();
        assertTrue(tapNewest(page(0), R.id.GraphicView).texts.containsAll(asList("80.00", "78.00", "78.0 kg")));
        View calories = page(1);           // shares of the intake, per filled day
        // Per day 160 kcal protein, 180 fat and 400 carbohydrate of 800 are 20 %, 22.5 % and 50 %,
        // leaving 7.5 % grey; times 360 that gives 72, 81, 180 and 27.
        assertArrayEquals(new float[]{72f, 81f, 180f, 27f}, firstSweeps(calories), 0.01f);
        assertEquals("7.5 %", text(calories, R.id.GreyPercentEnergy));
        assertEquals("160", text(calories, R.id.ProteinWeightEnergy));
        View grams = page(2);              // 40 g protein, 20 g fat, 100 g carbohydrate a day
        // Of 160 g a day, 40, 20 and 100 g are 25 %, 12.5 % and 62.5 %, that is 90, 45 and 225
        // degrees, with no grey share.
        assertArrayEquals(new float[]{90f, 45f, 225f, 0f}, firstSweeps(grams), 0.01f);
        assertTrue(tapNewest(page(3), R.id.barGraphicView).texts.contains("1.50 l"));
        // Deficit today: norm 1400 - 800 received + 300 burned
        assertTrue(tapNewest(page(4), R.id.barGraphicView).texts.contains("900 "));
    }

    @Test
    public void addAWeightPointThenEditIt() throws Exception {
        seed();
        start();
        menu(R.id.add_point_m);
        // Clicking the date row opens a date picker, set to ten days back and saved before the
        // value dialog.
        dialog().findViewById(R.id.date).performClick();
        Calendar c = Calendar.getInstance();
        c.setTime(Date.valueOf(day(10)));
        ((DatePickerDialog) dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        save();                            // the date dialog
        pick(DIGITS, 0, 7, 7, 0);
        save();
        ListView points = (ListView) activity.findViewById(R.id.pointsList);
        // Four seeded weighings plus the new one.
        assertEquals(5, points.getCount());
        assertEquals("77.0", db.getDiaryTable().getUserWeight(day(10)).getName());

        // Row 0 is the point ten days ago, older than every seeded one; editing hides the date
        // field, so only the value can change.
        shadowOf(points).performItemClick(0);  // oldest first
        assertEquals(View.GONE, dialog().findViewById(R.id.date).getVisibility());
        pick(DIGITS, 0, 7, 6, 5);
        save();
        assertEquals("76.5", db.getDiaryTable().getUserWeight(day(10)).getName());
        // Still five: the edit replaced the value instead of adding a row.
        assertEquals(5, points.getCount());
        // 76.5 is below the seeded 78, so it becomes the lowest label.
        assertTrue(tapNewest(page(0), R.id.GraphicView).texts.contains("76.50"));   // new minimum
    }

    @Test
    public void measurementPointsAreAddedAndEdited() throws Exception {
        // Marking measurement 3 used before start gives the activity a measurement page; no diary
        // is seeded here.
        Measurement waist = db.getMeasurementTable().getMeasurementById(3);
        waist.setUsed(true);
        db.getMeasurementTable().updateMeasurementUsing(waist);
        start();
        page(1);                           // after weight: the first used measurement
        menu(R.id.add_point_m);
        pick(DIGITS, 0, 8, 0, 5);
        save();                            // UserMeasurementGraphicDF -> measurementDialogPositiveClick
        assertEquals(80.5f, db.getMeasurementTable().getMeasurementById(3).getValue(), 0.001f);
        ListView points = (ListView) activity.findViewById(R.id.pointsList);
        assertEquals(1, points.getCount());
        // List rows are Diary objects that carry the measurement value in their calorie field.
        assertEquals(80.5f, ((Diary) points.getItemAtPosition(0)).getCalorie(), 0.001f);
        assertTrue(tapNewest(page(1), R.id.GraphicView).texts.contains("80.5 cm"));

        shadowOf(points).performItemClick(0);  // PointEditDF on a measurement row
        pick(DIGITS, 0, 7, 9, 0);
        save();
        // Editing overwrites both the stored value and the list row in place.
        assertEquals(79f, db.getMeasurementTable().getMeasurementById(3).getValue(), 0.001f);
        assertEquals(79f, ((Diary) points.getItemAtPosition(0)).getCalorie(), 0.001f);
    }

    @Test
    public void hidingRepeatsKeepsTheNewestOfEachRun() throws Exception {
        seed();
        weight(day(5), 78f);
        weight(day(4), 78f);               // 78, 78, 80, 79, 78.5, 78
        start();
        // Points are labelled by day and month, so the two dates are compared in that form.
        String oldest = new java.text.SimpleDateFormat("dd.MM").format(Date.valueOf(day(5)));
        String next = new java.text.SimpleDateFormat("dd.MM").format(Date.valueOf(day(4)));
        assertTrue(draw(page(0).findViewById(R.id.GraphicView)).texts.contains(oldest));
        // Toggling this item hides repeated values; of the run 78, 78 the older point is dropped
        // and the newer kept.
        menu(R.id.show_all_points_m);
        List<String> texts = draw(page(0).findViewById(R.id.GraphicView)).texts;
        assertFalse(texts.contains(oldest));
        assertTrue(texts.contains(next));
    }

    @Test
    public void emptyDiaryShowsNoDays() throws Exception {
        // No seed, so the diary is empty.
        start();
        assertTrue(draw(page(0).findViewById(R.id.GraphicView)).texts.contains("No data for this period"));
        View calories = page(1);
        assertEquals(View.VISIBLE, calories.findViewById(R.id.noFillDays).getVisibility());
        assertEquals(View.GONE, calories.findViewById(R.id.diagramBGUenergy).getVisibility());
    }
}
