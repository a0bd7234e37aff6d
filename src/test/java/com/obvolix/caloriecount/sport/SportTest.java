/*
 * Robolectric tests that drive the sport search and own-sport screens through their lists, context
 * menus and dialogs, then check the rows written to the diary, last, favourite and sport tables
 * and the saved preferences. setUp stores an 80 kg user weight before each test, and the expected
 * calories scale with it. search opens the search screen for the fixed DATE; dialog finds a
 * DialogFragment by its tag and save presses its positive button. Each helper idles the main
 * looper so clicks, fragment transactions and finishing take effect before the assertions run. A
 * successful log finishes the screen with RESULT_OK and the same sqlDate.
 */
package com.obvolix.caloriecount.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.SportEditActivity;
import com.obvolix.caloriecount.activities.SportSearchActivity;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportStopwatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportTest {

    /**
     * Every search screen opens on this diary date, and rows and the result intent are checked
     * against it.
     */
    private static final String DATE = "2026-12-14";

    private final CalorieCount app = (CalorieCount) RuntimeEnvironment.getApplication();
    private UserDBAdapter db;

    @Before
    public void setUp() {
        // Saved weight in kg; timed sport calories multiply their rate by it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("weightFloat", 80f).commit();
        db = app.getUserDatabase();
    }

    @Test
    public void timedSportIsLoggedForItsMinutesAndTheUsersWeight() {
        SportSearchActivity activity = search();
        type(activity, "RUN");
        ListView found = list(activity, R.id.searchSportList);
        // The query matches two sports, so the wanted one is found by name rather than by
        // position.
        assertEquals(2, found.getAdapter().getCount());
        click(found, indexOf(found, "Running, 8 km/h"));
        AlertDialog dialog = dialog(activity, "timeSportDF");
        // Tens at 3 with the other pickers at zero is 30 minutes.
        picker(dialog, R.id.Tens).setValue(3);
        save(dialog);
        assertFinishedWithDate(activity);

        // the sport is now first in the last list, which the screen opens on
        activity = search();
        ListView last = list(activity, R.id.lastSportList);
        // With a last sport stored, the screen opens on the last list fragment.
        assertTrue(fragmentShown(activity, R.id.lastSportList));
        assertEquals("Running, 8 km/h", ((Sport) last.getAdapter().getItem(0)).getName());
        click(last, 0);
        dialog = dialog(activity, "timeSportDF");
        picker(dialog, R.id.Tens).setValue(4);
        // Tens 4 and units 5 give 45 minutes.
        picker(dialog, R.id.Units).setValue(5);
        save(dialog);
        assertFinishedWithDate(activity);

        List<Diary> rows = rows(R.string.CategorySport);
        assertEquals(2, rows.size());
        assertEquals("Running, 8 km/h", rows.get(0).getName());
        assertEquals(30, rows.get(0).getWeight());
        // 8.3 × 30 / 60 h × 80 kg = 332 kcal; the 45-minute row gives 498.
        assertEquals(8.3f * 30 / 60 * 80, rows.get(0).getCalorie(), 0.01f);
        assertEquals(45, rows.get(1).getWeight());
        assertEquals(8.3f * 45 / 60 * 80, rows.get(1).getCalorie(), 0.01f);
    }

    @Test
    public void strengthSportIsLoggedWithItsComputedCalories() {
        Diary weighing = new Diary();
        weighing.setDate(DATE);
        weighing.setEating(app.getString(R.string.CategoryDiaryWeight));
        weighing.setUserWeight(90f);
        // The formula below uses this 90 kg weighing on DATE rather than the 80 kg preference.
        db.getDiaryTable().insertUserWeight(weighing);
        SportSearchActivity activity = search();
        type(activity, "squat");
        ListView found = list(activity, R.id.searchSportList);
        click(found, indexOf(found, "Squats"));
        AlertDialog dialog = dialog(activity, "PowerSportDF");
        // Squats lift 70 % of the body weight too, so the dialog says so
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textWeightHint).getVisibility());
        ((EditText) dialog.findViewById(R.id.editSets)).setText("3");
        ((EditText) dialog.findViewById(R.id.editRepeats)).setText("12");
        // Tens 2 is a 20 kg load; 3 sets of 12 repeats make the 36 lifts.
        picker(dialog, R.id.Tens).setValue(2);
        save(dialog);
        assertFinishedWithDate(activity);

        List<Diary> rows = rows(R.string.CategoryPowerSport);
        assertEquals(1, rows.size());
        Diary row = rows.get(0);
        assertEquals("Squats", row.getName());
        // (20 kg + 70 % of the 90 kg weighed that day) x 9.8 x 0.5 m x 36 lifts x 100 / 25 efficiency / 1000
        assertEquals(58.5648f, row.getCalorie(), 0.001f);
        // 30012 equals 3 sets × 10000 + 12 repeats.
        assertEquals(30012, row.getWeight());
        assertEquals(25 * 1000 + 50, row.getProtein(), 0.001f);
        // Fat holds the 70 % body-weight share and uglevod the 20 kg load.
        assertEquals(70, row.getFat(), 0.001f);
        assertEquals(20, row.getUglevod(), 0.001f);
        // Saving also puts the sport at the head of the last list.
        assertEquals("Squats", db.getLastSportTable().getAllLastSports().get(0).getName());
    }

    @Test
    public void zeroMinutesOrRepeatsLogNothingAndKeepTheScreenOpen() {
        SportSearchActivity activity = search();
        type(activity, "yoga");
        click(list(activity, R.id.searchSportList), 0);
        // Every picker stays at zero, so this save logs no yoga.
        save(dialog(activity, "timeSportDF"));

        type(activity, "bench");
        click(list(activity, R.id.searchSportList), 0);
        AlertDialog dialog = dialog(activity, "PowerSportDF");
        // Bench lifts no body weight, so the hint stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.textWeightHint).getVisibility());
        picker(dialog, R.id.Tens).setValue(5);
        // Sets and repeats are left empty, so 5 on tens alone logs nothing.
        save(dialog);

        assertFalse(activity.isFinishing());
        assertTrue(rows(R.string.CategorySport).isEmpty());
        assertTrue(rows(R.string.CategoryPowerSport).isEmpty());
        assertTrue(db.getLastSportTable().getAllLastSports().isEmpty());
    }

    @Test
    public void stepsAreLoggedThroughTheStepDialog() {
        SportSearchActivity activity = search();
        activity.findViewById(R.id.sportStepButton).performClick();
        AlertDialog dialog = dialog(activity, "step.dialog.fragment");

        dialog.findViewById(R.id.save).performClick();
        // Saving with no steps typed only shows a toast and keeps the dialog open.
        assertEquals(app.getString(R.string.toastStepValueRequired), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Keys are typed in order: 5, 0, 0, 0 enters 5000 steps, and 5000 × 0.021 = 105.0.
        for (int key : new int[] {R.id.five, R.id.zero, R.id.zero, R.id.zero}) {
            dialog.findViewById(key).performClick();
        }
        // 0.021 kcal a step until the user teaches another rate
        assertEquals("105.0", ((TextView) dialog.findViewById(R.id.expenseValueActive)).getText().toString());
        dialog.findViewById(R.id.save).performClick();
        idle();
        assertFinishedWithDate(activity);

        List<Diary> rows = rows(R.string.CategorySportStep);
        assertEquals(1, rows.size());
        assertEquals(app.getString(R.string.sportStepName), rows.get(0).getName());
        assertEquals(5000, rows.get(0).getWeight());
        assertEquals(105f, rows.get(0).getCalorie(), 0.01f);
    }

    @Test
    public void typedStepCaloriesTeachTheRateForTheNextEntry() {
        SportSearchActivity activity = search();
        activity.findViewById(R.id.sportStepButton).performClick();
        AlertDialog dialog = dialog(activity, "step.dialog.fragment");
        for (int key : new int[] {R.id.two, R.id.zero, R.id.zero, R.id.zero}) {
            dialog.findViewById(key).performClick();
        }
        // Tapping the calorie row moves typing to calories; 1, 0, 0 enters 100 kcal.
        dialog.findViewById(R.id.expenseLayout).performClick();
        for (int key : new int[] {R.id.one, R.id.zero, R.id.zero}) {
            dialog.findViewById(key).performClick();
        }
        // a typed calorie value stays when the steps change
        dialog.findViewById(R.id.stepLayout).performClick();
        // Back on the steps row, four new keys give 4000 steps, while the calories keep 100
        // instead of being recomputed.
        dialog.findViewById(R.id.four).performClick();
        dialog.findViewById(R.id.zero).performClick();
        dialog.findViewById(R.id.zero).performClick();
        dialog.findViewById(R.id.zero).performClick();
        assertEquals("100", ((TextView) dialog.findViewById(R.id.expenseValueActive)).getText().toString());
        dialog.findViewById(R.id.save).performClick();
        idle();
        // Saving stores 100 / 4000 = 0.025 kcal a step under calorie.per.step.
        assertEquals(0.025f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("calorie.per.step", 0), 1e-6f);

        activity = search();
        activity.findViewById(R.id.sportStepButton).performClick();
        dialog = dialog(activity, "step.dialog.fragment");
        dialog.findViewById(R.id.one).performClick();
        dialog.findViewById(R.id.zero).performClick();
        dialog.findViewById(R.id.zero).performClick();
        dialog.findViewById(R.id.zero).performClick();
        // The next dialog uses the learned rate: 1000 × 0.025 = 25.0.
        assertEquals("25.0", ((TextView) dialog.findViewById(R.id.expenseValueActive)).getText().toString());
    }

    @Test
    public void ownSportIsCreatedEditedFavouredLoggedAndDeleted() {
        SportEditActivity activity = createOwnSport("aqua   jogging", 6);

        ListView own = list(activity, R.id.userSportList);
        assertEquals(1, own.getAdapter().getCount());
        SportStopwatch sport = (SportStopwatch) db.getSportTable().getAllSport().get(0);
        // Repeated spaces collapse to one and the first letter is capitalised.
        assertEquals("Aqua jogging", sport.getName());
        // 600 kcal an hour for an 80 kg user
        assertEquals(7.5f, sport.getCalorie(), 0.0001f);

        contextMenu(activity, own, 0, "Add to favourites");
        assertEquals("Aqua jogging", db.getFavoriteSportTable().getFavoriteSports().get(0).getName());

        contextMenu(activity, own, 0, "Edit");
        AlertDialog dialog = dialog(activity, "createSportDF");
        assertEquals("Aqua jogging", ((EditText) dialog.findViewById(R.id.SportName)).getText().toString());
        // The edit dialog reopens with the stored name and 6 in hundreds.
        assertEquals(6, picker(dialog, R.id.Handreds).getValue());
        picker(dialog, R.id.Handreds).setValue(7);
        save(dialog);
        assertEquals(1, db.getSportTable().getAllSport().size());
        // 700 / 80 = 8.75, and the favourite copy is updated to the same value.
        assertEquals(8.75f, ((SportStopwatch) db.getSportTable().getAllSport().get(0)).getCalorie(), 0.0001f);
        assertEquals(8.75f, ((SportStopwatch) db.getFavoriteSportTable().getFavoriteSports().get(0)).getCalorie(), 0.0001f);

        // a sport logged from this screen goes to today
        click(own, 0);
        dialog = dialog(activity, "timeSportDF");
        picker(dialog, R.id.Tens).setValue(2);
        save(dialog);
        // Opened without a date, the screen finishes and the row lands on today's date.
        assertTrue(activity.isFinishing());
        String today = new Date(System.currentTimeMillis()).toString();
        // 8.75 × 20 / 60 × 80 ≈ 233.33 kcal.
        assertEquals(8.75f * 20 / 60 * 80,
                db.getDiaryTable().getEating(app.getString(R.string.CategorySport), today).get(0).getCalorie(), 0.01f);
        assertEquals(1, db.getLastSportTable().getAllLastSports().size());

        activity = Robolectric.buildActivity(SportEditActivity.class).setup().get();
        own = list(activity, R.id.userSportList);
        // Deleting an own sport removes it from the sport, last and favourite tables alike.
        contextMenu(activity, own, 0, "Delete");
        assertEquals(0, own.getAdapter().getCount());
        assertTrue(db.getSportTable().getAllSport().isEmpty());
        assertTrue(db.getLastSportTable().getAllLastSports().isEmpty());
        assertTrue(db.getFavoriteSportTable().getFavoriteSports().isEmpty());
    }

    @Test
    public void ownSportSavedUnchangedKeepsItsCaloriesWithNoSavedWeight() {
        // With no saved weight, the dialog must still reopen at 7, and an unchanged save must
        // leave the rate as created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("weightFloat").commit();
        SportEditActivity activity = createOwnSport("Rowing", 7);
        contextMenu(activity, list(activity, R.id.userSportList), 0, "Edit");
        AlertDialog dialog = dialog(activity, "createSportDF");
        assertEquals(7, picker(dialog, R.id.Handreds).getValue());
        save(dialog);
        // 10 equals 700 / 70.
        assertEquals(10f, ((SportStopwatch) db.getSportTable().getAllSport().get(0)).getCalorie(), 0.0001f);
    }

    @Test
    public void eachListOffersOnlyItsOwnActions() {
        SportSearchActivity activity = search();
        type(activity, "yoga");
        ListView found = list(activity, R.id.searchSportList);
        // A built-in sport in the search results offers only adding to favourites.
        assertEquals(List.of("Add to favourites"), contextMenu(activity, found, 0, "Add to favourites"));

        type(activity, "");
        // The yoga favoured above is what fills this list.
        activity.findViewById(R.id.sportFavoriteButton).performClick();
        assertTrue(fragmentShown(activity, R.id.favoriteSportList));
        ListView favourites = list(activity, R.id.favoriteSportList);
        assertEquals("Yoga", ((Sport) favourites.getAdapter().getItem(0)).getName());
        assertEquals(List.of("Delete"), contextMenu(activity, favourites, 0, "Delete"));
        assertEquals(0, favourites.getAdapter().getCount());
        assertTrue(db.getFavoriteSportTable().getFavoriteSports().isEmpty());

        Sport yoga = app.getInfoDatabase().getSport("yoga").get(0);
        // Inserted directly so the last list has one row to act on.
        db.getLastSportTable().insertLastSport(yoga, DATE);
        activity.findViewById(R.id.sportLastButton).performClick();
        ListView last = list(activity, R.id.lastSportList);
        assertEquals(List.of("Delete", "Add to favourites"), contextMenu(activity, last, 0, "Delete"));
        assertEquals(0, last.getAdapter().getCount());
        assertTrue(db.getLastSportTable().getAllLastSports().isEmpty());

        // an own sport found by the search can be edited and deleted there
        SportStopwatch own = new SportStopwatch();
        own.setName("Yoga at home");
        db.getSportTable().insertNewSport(own);
        type(activity, "yoga");
        found = list(activity, R.id.searchSportList);
        int index = indexOf(found, "Yoga at home");
        // Own sports add Edit and Delete to the search menu.
        assertEquals(List.of("Edit", "Delete", "Add to favourites"), contextMenu(activity, found, index, "Delete"));
        assertTrue(db.getSportTable().getAllSport().isEmpty());
        // Only the built-in Yoga remains in the results after the own sport is deleted.
        assertEquals(1, list(activity, R.id.searchSportList).getAdapter().getCount());
    }

    private SportSearchActivity search() {
        // The sqlDate extra is the day logged to and the one handed back in the result.
        Intent intent = new Intent(app, SportSearchActivity.class).putExtra("sqlDate", DATE);
        return Robolectric.buildActivity(SportSearchActivity.class, intent).setup().get();
    }

    /** Opens My sports and saves a new own sport of the given name and hundreds of kcal an hour. */
    private static SportEditActivity createOwnSport(String name, int hundreds) {
        // Own sports are created on the SportEditActivity screen, opened without a date.
        SportEditActivity activity = Robolectric.buildActivity(SportEditActivity.class).setup().get();
        activity.findViewById(R.id.sportNewButton).performClick();
        AlertDialog dialog = dialog(activity, "createSportDF");
        ((EditText) dialog.findViewById(R.id.SportName)).setText(name);
        picker(dialog, R.id.Handreds).setValue(hundreds);
        save(dialog);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.sportSearchText)).setText(text);
        idle();
    }

    private static boolean fragmentShown(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id).isVisible();
    }

    private static ListView list(Activity activity, int id) {
        // The id names a fragment container; the list inside it carries the shared R.id.list id.
        ListView list = (ListView) activity.findViewById(id).findViewById(R.id.list);
        // Measuring and laying out at 480 × 800 creates the child rows that contextMenu reaches
        // through getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Sport) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        // Failing with the name makes a missing sport plain in the report.
        throw new AssertionError(name + " not listed");
    }

    private static void click(ListView list, int position) {
        // A row view built by the adapter for that position stands in as the tapped view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** Long-presses a row, clicks the menu entry with the given title, returns every title shown. */
    private static List<String> contextMenu(Activity activity, ListView list, int position, String choice) {
        // Robolectric shows the context menu as a dialog, fetched here as the latest one.
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        List<String> titles = new ArrayList<>();
        // Stays -1 if no title matches the choice.
        int chosen = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
            if (titles.get(i).equals(choice)) {
                chosen = i;
            }
        }
        // Titles are collected before the click, so the return value lists the whole menu.
        items.performItemClick(null, chosen, 0);
        idle();
        return titles;
    }

    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Idling first lets pending fragment transactions commit, so findFragmentByTag sees the
        // dialog.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static NumberPicker picker(AlertDialog dialog, int id) {
        return (NumberPicker) dialog.findViewById(id);
    }

    private static void save(AlertDialog dialog) {
        // The positive button is the dialog's save button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<Diary> rows(int category) {
        // Diary rows filed under one category name on DATE.
        return db.getDiaryTable().getEating(app.getString(category), DATE);
    }

    private static void assertFinishedWithDate(Activity activity) {
        assertTrue(activity.isFinishing());
        // RESULT_OK and the unchanged sqlDate are what a successful log hands back.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(DATE, shadowOf(activity).getResultIntent().getStringExtra("sqlDate"));
    }
}
