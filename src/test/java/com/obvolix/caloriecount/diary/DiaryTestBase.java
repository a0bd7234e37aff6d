/*
 * Base class for the diary screen tests. It runs under Robolectric, fixes the time zone and makes
 * background tasks finish before the main thread goes on. Its helpers start the activity, reach
 * the current day page, and press views, menus and dialogs as a user would. Most helpers call
 * idle() after acting, so the next assertion sees a settled screen. page() and the view lookups
 * need start() to have set activity first, while the database helpers read and write the
 * application's user database directly, bypassing the screen.
 */
package com.obvolix.caloriecount.diary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.DayFragmentPagerAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.fragment.DayFragment;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriepaid.activities.DiaryDayLicenseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Date;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the launcher screen and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class DiaryTestBase {
    /**
     * Meal keys as stored in the eating field of diary rows.
     */
    protected static final String BREAKFAST = "Breakfast#%#0";
    protected static final String LUNCH = "Lunch#%#2";
    /**
     * Set by start() and null until then, so the view helpers must run after it.
     */
    protected DiaryDayLicenseActivity activity;
    protected ActivityController<DiaryDayLicenseActivity> controller;

    @Before
    public void runTasksOnAThreadTheMainThreadWaitsFor() {
        // Each AsyncTask body runs on a new thread that is joined at once, so the posting thread
        // waits until the task is done before going on.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread thread = new Thread(r);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than going on with the task half done.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The zone in force before the test, restored by zoneBack.
     */
    private TimeZone zone;

    /** A zone with no summer time where it is now noon: no test crosses midnight or a clock change. */
    @Before
    public void noonInAZoneWithNoSummerTime() {
        zone = TimeZone.getDefault();
        // The current UTC hour, since epoch milliseconds do not depend on the zone.
        long hour = System.currentTimeMillis() / 3600000L % 24;
        // An offset of 12 minus that hour puts local time at noon: at 15 h UTC it is GMT-03:00.
        // Offsets run from -11 to +12, and a fixed GMT offset has no clock changes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    protected DiaryDayLicenseActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(DiaryDayLicenseActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Idles four times in a row so that work posted during earlier rounds also runs.
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    protected static UserDBAdapter db() {
        return ((CalorieCount) RuntimeEnvironment.getApplication()).getUserDatabase();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The date plusDays away in the default zone, as java.sql.Date text yyyy-mm-dd, the form given
     * to diary rows here.
     */
    protected static String today(int plusDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, plusDays);
        return new Date(calendar.getTimeInMillis()).toString();
    }

    protected static long addRow(String date, String eating, String name, float protein, float fat, float uglevod, int weight, float calorie) {
        Diary diary = new Diary();
        diary.setDate(date);
        diary.setEating(eating);
        diary.setName(name);
        diary.setProtein(protein);
        diary.setFat(fat);
        diary.setUglevod(uglevod);
        diary.setWeight(weight);
        diary.setCalorie(calorie);
        // Returns the id the table gives the new row.
        return db().getDiaryTable().insertProduct(diary);
    }

    protected ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    protected DayFragment page() {
        ViewPager pager = pager();
        // instantiateItem hands back the fragment already made for the current position.
        return (DayFragment) ((DayFragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    protected View view(int id) {
        return page().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The first shown view in the day page whose text is the given one, as a user finds it. */
    protected View find(View root, String wanted) {
        // Searches depth-first, so the first shown TextView with exactly this text wins, and
        // hidden views never match.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(wanted)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        // null when no shown view matches.
        return null;
    }

    /** Long-presses a view and picks an item of the context menu that opens. */
    protected void contextMenu(View view, int itemId) {
        view.performLongClick();
        idle();
        pick(itemId);
    }

    /** Picks an item of the context menu on the screen. */
    protected static void pick(int itemId) {
        // The context menu is taken to be the latest dialog, whose list holds MenuItems.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        // A missing item fails the test instead of doing nothing.
        throw new AssertionError("no such menu item");
    }

    protected void optionsMenu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if no dialog has been shown yet.
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    protected static NumberPicker picker(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Dials a number of up to four digits on the Thousands..Units pickers of a dialog. */
    protected static void dial(Dialog dialog, int number) {
        // Only some dialogs have a Thousands picker, and without it a number above 999 loses its
        // thousands. For 45 the pickers get 0, 4 and 5 on Hundreds, Tens and Units.
        if (picker(dialog, R.id.Thousands) != null) picker(dialog, R.id.Thousands).setValue(number / 1000);
        picker(dialog, R.id.Handreds).setValue(number / 100 % 10);
        picker(dialog, R.id.Tens).setValue(number / 10 % 10);
        picker(dialog, R.id.Units).setValue(number % 10);
    }

    /** The dialog of the dialog fragment shown under the tag. */
    protected Dialog shown(String tag) {
        // Idles first, so a pending fragment transaction has added the dialog fragment before the
        // lookup.
        idle();
        return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Clicks the views of a dialog in turn, e.g. keys. */
    protected static void click(Dialog dialog, int... ids) {
        // Idles once after all the clicks, not between them.
        for (int id : ids) dialog.findViewById(id).performClick();
        idle();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
