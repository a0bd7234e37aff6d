/*
 * Starts the launcher screen and checks what opening it sets up: the licence dialog, a pager of
 * days centred on today, and the rows written for today. Other tests move between days by swipe,
 * by the day buttons and by the date menu, and watch the pager grow near either end. They also
 * check that calorie norms are carried over the days since the last run. The last test checks that
 * pausing re-arms reminders no more than once an hour, judged by a time kept in the default shared
 * preferences.
 */
package com.obvolix.caloriecount.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryStartTest extends DiaryTestBase {

    /**
     * Counts the rows of the named category dated from date to date, that is, on that one day.
     */
    private static int rows(int category, String date) {
        String name = string(category);
        return db().getDiaryTable().getDiaryCategory(name, date, date).size();
    }

    @Test
    public void opensOnTodayBehindTheRefusedLicence() {
        // The licence is refused, so the dialog's positive button reads Repeat.
        start();
        AlertDialog licence = dialog();
        assertTrue(licence.isShowing());
        assertEquals(activity.getString(R.string.Repeat), licence.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // There are 61 pages with today at 30, so thirty days lie on either side.
        assertEquals(30, pager().getCurrentItem());
        assertEquals(61, pager().getAdapter().getCount());
        assertTrue(text(R.id.DateText).startsWith("Today: "));
        // Opening the day writes one weight row and one calorie norm row for today, plus one row
        // for each measurement in use.
        assertEquals(1, rows(R.string.CategoryDiaryWeight, today(0)));
        assertEquals(1, rows(R.string.CategoryDiaryNormaCalorie, today(0)));
        ArrayList<Measurement> used = db().getMeasurementTable().getUsedMeasurements();
        assertEquals(used.size(), rows(R.string.CategoryMeasurement, today(0)));

        // Repeat asks again with a new dialog, and refusing that one finishes the activity.
        press(licence, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = dialog();
        assertNotSame(licence, again);
        assertTrue(again.isShowing());
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** A finger swipe across the pager: to the right shows the day before. */
    private void swipe(int dx) {
        // The drag is split into ten steps so the pager sees a movement, and the looper then runs
        // for a second of fake time so the page can settle.
        pager().beginFakeDrag();
        for (int i = 0; i < 10; i++) pager().fakeDragBy(dx / 10f);
        pager().endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeAndDayButtonsAndShowTodayChangeTheDayAndTheListGrowsNearEitherEnd() {
        start();
        // A drag to the right by 600 px goes back one page, from 30 to 29.
        swipe(600);
        assertEquals(29, pager().getCurrentItem());
        assertTrue(text(R.id.DateText).startsWith("Yesterday: "));
        view(R.id.ButtonDateTomorrow).performClick();
        idle();
        assertTrue(text(R.id.DateText).startsWith("Today: "));
        view(R.id.ButtonDateTomorrow).performClick();
        idle();
        assertTrue(text(R.id.DateText).startsWith("Tomorrow: "));
        pager().setCurrentItem(33);
        idle();
        // Show today in the date's context menu jumps from page 33 back to 30.
        contextMenu(view(R.id.DateText), R.id.show_today_m);
        assertEquals(30, pager().getCurrentItem());
        assertTrue(text(R.id.DateText).startsWith("Today: "));

        pager().setCurrentItem(6, false);
        idle();
        // Page 5, where the swipe lands, is 30 - 5 = 25 days before today.
        String day = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 25 * 86400000L));
        // Landing on page 5, near the start, makes the adapter prepend 9 pages: 61 becomes 70, and
        // the same day is now page 5 + 9 = 14.
        swipe(600);
        assertEquals(70, pager().getAdapter().getCount());
        assertEquals(14, pager().getCurrentItem());
        assertTrue(text(R.id.DateText).startsWith(day));
        pager().setCurrentItem(64, false);
        idle();
        // A drag left from 64 reaches 65, near the end, so 9 pages are appended: 70 becomes 79 and
        // the current page stays 65.
        swipe(-600);
        assertEquals(79, pager().getAdapter().getCount());
        assertEquals(65, pager().getCurrentItem());
    }

    @Test
    public void daysSinceTheLastRunGetItsNormAndTodayTheDefault() {
        String category = string(R.string.CategoryDiaryNormaCalorie);
        Diary norm = new Diary();
        // The norm saved three days ago is the last one known.
        norm.setDate(today(-3));
        norm.setEating(category);
        norm.setUserCalorie(1700);
        db().getDiaryTable().insertUserCalorieNorm(norm, true);
        String lastRun = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        // Marking the last run as three days ago makes start fill in each day since.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lastRunDate", lastRun).commit();
        start();
        // Days -2 and -1 inherit 1700, while today gets 1400.
        assertEquals(1700, db().getDiaryTable().getUserCalorieNormSaved(category, today(-2)).getUserCalorie());
        assertEquals(1700, db().getDiaryTable().getUserCalorieNormSaved(category, today(-1)).getUserCalorie());
        assertEquals(1400, db().getDiaryTable().getUserCalorieNormSaved(category, today(0)).getUserCalorie());
        // Page 29 is yesterday, whose norm shows the carried 1700.
        pager().setCurrentItem(29);
        idle();
        assertEquals("1700", text(R.id.NormaData));
    }

    @Test
    public void remindersAreReArmedAtMostOnceAnHour() {
        start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long beforePause = System.currentTimeMillis();
        // Pausing records when reminders were last checked.
        controller.pause();
        long checked = prefs.getLong("notification.check.time", 0);
        assertTrue(checked >= beforePause);
        // A check half an hour ago is too recent, so the next pause leaves the stored time as it
        // is.
        long halfAnHourAgo = checked - 30 * 60000L;
        prefs.edit().putLong("notification.check.time", halfAnHourAgo).commit();
        controller.resume().pause();
        assertEquals(halfAnHourAgo, prefs.getLong("notification.check.time", 0));
        // Sixty-one minutes ago is over the hour, so the next pause writes a new time no older
        // than the first one.
        prefs.edit().putLong("notification.check.time", checked - 61 * 60000L).commit();
        controller.resume().pause();
        assertTrue(prefs.getLong("notification.check.time", 0) >= checked);
    }
}
