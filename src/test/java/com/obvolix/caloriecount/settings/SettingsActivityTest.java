/*
 * Robolectric tests of SettingsActivity and of OpenFileActivity, the folder chooser it opens. They
 * cover the meal list kept in shared preferences together with its numbers in EatingTable, the
 * interface colour picker, the result sent back on leaving, and the import folder chosen under
 * storage permission. Each test seeds preferences or files, drives the screen through clicks, menu
 * actions and context-menu picks, and checks preferences, table rows and activity results.
 */
package com.obvolix.caloriecount.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.OpenFileActivity;
import com.obvolix.caloriecount.activities.SettingsActivity;
import com.obvolix.caloriecount.database.user.table.EatingTable;
import com.obvolix.caloriecount.object.Diary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import static com.obvolix.caloriecount.settings.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Default shared preferences, the ones the settings screen reads and writes. Robolectric gives
     * each test an empty set.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private View eatingRow(Activity activity, String name) {
        LinearLayout list = activity.findViewById(R.id.SettingsEatings);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.EatingName);
            // Divider views have no EatingName child, so the null check skips them.
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private int eatingNumber(String name) {
        EatingTable table = ((CalorieCount) RuntimeEnvironment.getApplication()).getUserDatabase().getEatingTable();
        // The weight field of an Eatings row holds the meal's place in the list: after Dinner
        // moves up to second, its value is 1.
        for (Diary row : table.getAllEatings()) if (row.getEating().equals(name)) return row.getWeight();
        throw new AssertionError("no Eatings row " + name);
    }

    @Test
    public void mealsAreAddedMovedAndDeleted() {
        // Each meal is stored as "name#%#number" followed by "#!#". eatingID is the number given
        // to the next new meal.
        prefs.edit().putString("eatingsList", "Breakfast#%#0#!#Lunch#%#1#!#Dinner#%#2#!#")
                .putString("eatingsInner", "").putInt("eatingID", 10).apply();
        EatingTable table = ((CalorieCount) RuntimeEnvironment.getApplication()).getUserDatabase().getEatingTable();
        // Lunch and Dinner get Eatings rows numbered by their places 1 and 2. Breakfast has no
        // row.
        table.insertUsedEating("Lunch#%#1", 1, "2026-12-01");
        table.insertUsedEating("Dinner#%#2", 2, "2026-12-01");
        SettingsActivity activity = start();

        activity.findViewById(R.id.addEating).performClick();
        idle();
        DialogFragment df = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addEatingDF");
        ((EditText) df.getDialog().findViewById(R.id.EatingName)).setText("Snack");
        ((android.app.AlertDialog) df.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Snack is appended with number 10 from eatingID, and the counter goes up to 11.
        assertEquals("Breakfast#%#0#!#Lunch#%#1#!#Dinner#%#2#!#Snack#%#10#!#", prefs.getString("eatingsList", ""));
        assertEquals(11, prefs.getInt("eatingID", 0));

        Screens.longPress(eatingRow(activity, "Dinner"));
        Screens.pickContextItem(R.id.moveup_m);
        // Moving up swaps Dinner with Lunch, and their table numbers swap too: Dinner 2 to 1,
        // Lunch 1 to 2.
        assertEquals("Breakfast#%#0#!#Dinner#%#2#!#Lunch#%#1#!#Snack#%#10#!#", prefs.getString("eatingsList", ""));
        assertEquals(1, eatingNumber("Dinner#%#2"));
        assertEquals(2, eatingNumber("Lunch#%#1"));

        Screens.longPress(eatingRow(activity, "Breakfast"));
        Screens.pickContextItem(R.id.movedown_m);
        // Moving Breakfast down swaps it with Dinner, which becomes first and gets number 0.
        assertEquals("Dinner#%#2#!#Breakfast#%#0#!#Lunch#%#1#!#Snack#%#10#!#", prefs.getString("eatingsList", ""));
        assertEquals(0, eatingNumber("Dinner#%#2"));

        // The first meal can't move further up: nothing changes.
        Screens.longPress(eatingRow(activity, "Dinner"));
        Screens.pickContextItem(R.id.moveup_m);
        assertEquals("Dinner#%#2#!#Breakfast#%#0#!#Lunch#%#1#!#Snack#%#10#!#", prefs.getString("eatingsList", ""));

        Screens.longPress(eatingRow(activity, "Dinner"));
        Screens.pickContextItem(R.id.delete_m);
        // Deleting Dinner closes the gap: Lunch goes from place 2 to 1, and its table number
        // follows.
        assertEquals("Breakfast#%#0#!#Lunch#%#1#!#Snack#%#10#!#", prefs.getString("eatingsList", ""));
        assertEquals(1, eatingNumber("Lunch#%#1"));
        // Three rows and the two dividers between them.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.SettingsEatings)).getChildCount());
    }

    @Test
    public void pickedColourIsSavedAndTheDiaryIsToldToRestart() {
        SettingsActivity activity = start();
        // The colour button opens the picker, with the colour grid and a toolbar menu holding the
        // confirm action.
        activity.findViewById(R.id.interfaceColor).performClick();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        GridView grid = activity.findViewById(R.id.gridView);

        // Confirming with no colour picked does nothing.
        toolbar.getMenu().performIdentifierAction(R.id.color_confirm_m, 0);
        assertFalse(activity.isFinishing());
        assertFalse(prefs.contains("interface.color"));

        grid.performItemClick(grid.getChildAt(3), 3, 3);
        toolbar.getMenu().performIdentifierAction(R.id.color_confirm_m, 0);
        String[] colors = activity.getResources().getStringArray(R.array.colors);
        // The saved value is the int that Color.parseColor gives for the string at the picked grid
        // position.
        assertEquals(Color.parseColor(colors[3]), prefs.getInt("interface.color", 0));
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // RESULT_OK with "extra.recreate.parent" true tells the caller to recreate itself in the
        // new colour.
        assertTrue(shadow.getResultIntent().getBooleanExtra("extra.recreate.parent", false));
    }

    @Test
    public void leavingSettingsTellsTheDiaryToReload() {
        SettingsActivity activity = start();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getBooleanExtra falls back to false, so this passes whether the extra is false or
        // absent.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("extra.recreate.parent", false));
    }

    @Test
    public void chosenImportFolderIsSavedAndShown() {
        // Without this grant, tapping edit asks for permission instead, as the test below shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File backups = new File(downloads, "Backups");
        // mkdirs returns false for a folder that already exists, so these asserts also confirm the
        // folders are new.
        assertTrue(new File(backups, "Old").mkdirs());
        assertTrue(new File(downloads, "Music").mkdirs());
        SettingsActivity settings = start();
        // With no "import.path" saved, the label shows the Downloads folder of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getPath(),
                ((TextView) settings.findViewById(R.id.importPath)).getText().toString());

        settings.findViewById(R.id.editPath).performClick();
        // The intent captured here starts the chooser, and receiveResult uses it later to hand the
        // reply back to settings.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(OpenFileActivity.class.getName(), request.getComponent().getClassName());

        OpenFileActivity chooser = Robolectric.buildActivity(OpenFileActivity.class, request).setup().get();
        idle();
        ListView list = chooser.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Downloads holds two folders, Backups and Music. Old sits inside Backups, so it is not
        // listed here. The row is found by name because the list order is not fixed by this test.
        int row = ((File) list.getItemAtPosition(0)).getName().equals("Backups") ? 0 : 1;
        list.performItemClick(list.getChildAt(row), row, row);
        assertEquals(backups.getAbsolutePath(), ((TextView) chooser.findViewById(R.id.path)).getText().toString());
        // After Backups is opened, the list shows its one folder, Old.
        assertEquals(1, list.getCount());
        chooser.findViewById(R.id.saveButton).performClick();

        // The chooser writes "import.path" itself when saving, before settings receives the
        // result.
        assertEquals(backups.getPath(), prefs.getString("import.path", ""));
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Settings refreshes its label from the returned result.
        assertEquals(backups.getPath(), ((TextView) settings.findViewById(R.id.importPath)).getText().toString());
    }

    @Test
    public void withoutStoragePermissionTheChooserIsNotOpened() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.editPath).performClick();
        // The permission is asked for instead.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(settings).getNextStartedActivity().getAction());
        // The permission request is the only activity started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void chooserRecreatesAVanishedFolderAndCancelKeepsIt() {
        // A folder two levels deep under the app's external files directory, which does not exist
        // yet.
        File gone = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone/inner");
        prefs.edit().putString("import.path", gone.getPath()).apply();
        OpenFileActivity chooser = Robolectric.buildActivity(OpenFileActivity.class).setup().get();
        idle();
        // Opening the chooser on a saved path that is missing creates that folder.
        assertTrue(gone.isDirectory());
        chooser.findViewById(R.id.upFolder).performClick();
        assertEquals(gone.getParentFile().getAbsolutePath(), ((TextView) chooser.findViewById(R.id.path)).getText().toString());
        chooser.findViewById(R.id.cancelButton).performClick();
        // Cancel leaves the saved path as it was, but it still finishes with RESULT_OK.
        assertEquals(gone.getPath(), prefs.getString("import.path", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }
}
