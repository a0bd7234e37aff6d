/*
 * Drives the diary's options menu and the buttons that open other screens, and checks the request
 * codes, extras, and how the diary reacts to each result. opens takes the started intent for a
 * result, checks its target and request code, and builds that screen to show it starts with that
 * intent. Results from the settings and backup screens reload the day with a new page fragment.
 * The language tests seed meal names and a measurement in German, then start the diary and check
 * everything is renamed to the app's English names.
 */
package com.obvolix.caloriecount.diary;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.BackupActivity;
import com.obvolix.caloriecount.activities.DaysListActivity;
import com.obvolix.caloriecount.activities.ExportDataActivity;
import com.obvolix.caloriecount.activities.GraphicActivity;
import com.obvolix.caloriecount.activities.NotificationActivity;
import com.obvolix.caloriecount.activities.ProfileActivity;
import com.obvolix.caloriecount.activities.SettingsActivity;
import com.obvolix.caloriecount.activities.TotalActivity;
import com.obvolix.caloriecount.fragment.DayFragment;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;
import com.obvolix.caloriepaid.activities.DiaryDayLicenseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryMenuTest extends DiaryTestBase {

    /** Picks an options item and opens the screen it starts. */
    private Intent opens(int item, Class<? extends Activity> screen, int request) {
        optionsMenu(item);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The same intent is also recorded as a plain started activity, and taking it here keeps
        // later getNextStartedActivity calls from seeing it.
        assertEquals(started.intent, shadowOf(activity).getNextStartedActivity());
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        // setup runs the started screen through its lifecycle, so a crash on start fails the test.
        Robolectric.buildActivity(screen, started.intent).setup();
        return started.intent;
    }

    @Test
    public void menuOpensEachScreenAndReloadsTheDiaryAfterSettingsAndBackup() {
        start();
        opens(R.id.graphic_m, GraphicActivity.class, 3);
        opens(R.id.profile_m, ProfileActivity.class, 1);
        opens(R.id.notification_m, NotificationActivity.class, 13);
        // The export screen is started with "subscription" set to false; the default true would
        // make the assertion fail if the extra were missing.
        assertFalse(opens(R.id.export_csv_m, ExportDataActivity.class, 15).getBooleanExtra("subscription", true));

        optionsMenu(R.id.totalbgu_m);
        // With nothing eaten the totals item starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent settings = opens(R.id.settings_m, SettingsActivity.class, 10);
        DayFragment before = page();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent());
        idle();
        // A new DayFragment instance shows that the day was rebuilt after the settings result.
        assertNotSame(before, page());
        Intent backup = opens(R.id.reserve_m, BackupActivity.class, 12);
        before = page();
        shadowOf(activity).receiveResult(backup, Activity.RESULT_OK, new Intent());
        idle();
        assertNotSame(before, page());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("extra.recreate.parent", true));
        // A settings result with "extra.recreate.parent" finishes the diary and starts
        // DiaryDayLicenseActivity in its place.
        assertTrue(activity.isFinishing());
        assertEquals(DiaryDayLicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void totalsOpenOnlyWithSomethingEatenAndExitCloses() {
        addRow(today(0), BREAKFAST, "Oats", 12f, 6f, 60f, 100, 350f);
        addRow(today(0), BREAKFAST, "Milk", 3f, 3f, 5f, 100, 60f);
        addRow(today(0), LUNCH, "Apple", 0f, 0f, 10f, 100, 50f);
        start();
        // a new norm, as the profile screen leaves it, reloads the day without rebuilding its meals
        Diary norm = new Diary();
        norm.setDate(today(0));
        norm.setEating(string(R.string.CategoryDiaryNormaCalorie));
        norm.setUserCalorie(1900);
        db().getDiaryTable().insertUserCalorieNorm(norm, true);
        // Pausing and resuming the activity lets it read the new 1900 norm before the totals are
        // taken.
        controller.pause().resume();
        idle();
        optionsMenu(R.id.totalbgu_m);
        Intent totals = shadowOf(activity).getNextStartedActivity();
        assertEquals(TotalActivity.class.getName(), totals.getComponent().getClassName());
        // Received is the sum of the three rows: 350 + 60 + 50 = 460.
        assertEquals(460f, totals.getFloatExtra("polucheno.calorie", 0), 0f);
        // Protein is the sum of the rows' protein arguments: 12 + 3 + 0 = 15.
        assertEquals(15f, totals.getFloatExtra("protein.total", 0), 0f);
        assertEquals(1900f, totals.getFloatExtra("norma.calorie", 0), 0f);
        TotalActivity screen = Robolectric.buildActivity(TotalActivity.class, totals).setup().get();
        // Three 100 g rows give the 300 g total weight the totals screen shows.
        assertEquals("300 g", ((TextView) screen.findViewById(R.id.totalWeight)).getText().toString());
        optionsMenu(R.id.exit_m);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dayListOpensOnTheDayAndItsChoiceIsShown() {
        start();
        view(R.id.buttonDaysList).performClick();
        Intent days = shadowOf(activity).getNextStartedActivity();
        assertEquals(DaysListActivity.class.getName(), days.getComponent().getClassName());
        Robolectric.buildActivity(DaysListActivity.class, days).setup();
        Calendar chosen = Calendar.getInstance();
        chosen.set(2026, Calendar.MARCH, 3);
        // The chosen day is returned as epoch milliseconds under "selected_date".
        shadowOf(activity).receiveResult(days, Activity.RESULT_OK, new Intent().putExtra("selected_date", chosen.getTimeInMillis()));
        idle();
        // The chosen day is put on pager item 30 and shown as "03.03.2026, Tue".
        assertEquals(30, pager().getCurrentItem());
        assertEquals("03.03.2026, Tue", text(R.id.DateText));
    }

    @Test
    public void changedAppLanguageRenamesMeasurementsAndMeals() {
        PreferenceManager.getDefaultSharedPreferences(activityContext()).edit()
                .putString("eatingsList", "Frühstück#%#0#!#Zweites#%#1#!#Mittag#%#2#!#Vesper#%#3#!#Abendessen#%#4#!#")
                .putString("eatingsInner", "Frühstück#%#0#!#Zweites#%#1#!#Mittag#%#2#!#Vesper#%#3#!#Abendessen#%#4#!#")
                .commit();
        // The row's meal uses the stored name-and-index form, so the rename on start must change
        // it to BREAKFAST for the count below to be 1.
        addRow(today(0), "Frühstück#%#0", "Oats", 12f, 6f, 60f, 100, 350f);
        Measurement neck = db().getMeasurementTable().getAllMeasurements().get(0);
        db().getMeasurementTable().updateMeasurementName(neck.getId(), "Hals");
        // The stored locale is set to "de" so that starting under English looks like a language
        // change.
        db().setLocale("de");
        start();
        assertEquals("Neck", db().getMeasurementTable().getAllMeasurements().get(0).getName());
        assertEquals(1, db().getDiaryTable().getEating(BREAKFAST, today(0)).size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("eatingsList", "").startsWith(BREAKFAST));
        // After the start the stored locale is back to "en".
        assertEquals("en", db().getLocale());
        assertEquals("Breakfast", text(R.id.EatingName));
    }

    private static android.content.Context activityContext() {
        // The application context is used because the activity does not exist yet; default
        // preferences are shared by package, so the activity reads what is written here.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void anOldSupperMealIsRenamedInTheSameLanguage() {
        PreferenceManager.getDefaultSharedPreferences(activityContext()).edit()
                .putString("eatingsList", "Breakfast#%#0#!#Second breakfast#%#1#!#Lunch#%#2#!#Afternoon snack#%#3#!#Supper#%#4#!#")
                .putString("eatingsInner", "Breakfast#%#0#!#Second breakfast#%#1#!#Lunch#%#2#!#Afternoon snack#%#3#!#Supper#%#4#!#")
                .commit();
        addRow(today(0), "Supper#%#4", "Oats", 12f, 6f, 60f, 100, 350f);
        db().setLocale("en");
        start();
        // With the locale unchanged at "en", the row stored under "Supper#%#4" is found under
        // "Dinner#%#4".
        assertEquals(1, db().getDiaryTable().getEating("Dinner#%#4", today(0)).size());
        // Supper no longer appears anywhere in the saved meal list.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getString("eatingsList", "").contains("Supper"));
        assertEquals("Dinner", text(R.id.EatingName));
    }
}
