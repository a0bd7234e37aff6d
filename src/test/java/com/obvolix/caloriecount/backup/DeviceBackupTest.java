/*
 * Drives the device-storage side of the backup screen under Robolectric. Export copies the diary
 * into CalorieCountUser.db in a chosen folder. A second export over an existing file asks before
 * replacing it, and import merges the file back into the current diary. Rows are added with
 * addRow, whose returned id later goes to deleteLine. fileRows reads a backup back as
 * date/meal/name strings. Without the storage permission the three device buttons stay off.
 */
package com.obvolix.caloriecount.backup;

import static com.obvolix.caloriecount.backup.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.BackupActivity;
import com.obvolix.caloriecount.object.Diary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceBackupTest {

    /**
     * setup runs the activity through resume, so the checks see the screen as the user sees it.
     */
    private BackupActivity openScreen() {
        return Robolectric.buildActivity(BackupActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void backupWritesTheDiaryIntoTheChosenFolder() {
        // The permission is granted before the screen opens; the last test shows that the device
        // buttons stay disabled without it.
        grantStorage();
        addRow("2026-12-10", "Breakfast", "Oat porridge", 250, 220f);
        addRow("2026-12-11", "Lunch", "Apple", 150, 78f);
        BackupActivity activity = openScreen();
        File folder = chooseFolder(activity, "Backups");
        assertEquals(folder.getPath(), text(activity, R.id.filePath));
        // no backup in the folder yet: restore is off and says so
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toastFileNotFound), text(activity, R.id.fileMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fileMessage).getVisibility());
        assertFalse(activity.findViewById(R.id.importButton).isEnabled());
        assertTrue(activity.findViewById(R.id.exportButton).isEnabled());

        activity.findViewById(R.id.exportButton).performClick();
        idle();

        // The backup holds both rows in insertion order, each read back as date/meal/name.
        assertEquals(Arrays.asList("2026-12-10/Breakfast/Oat porridge", "2026-12-11/Lunch/Apple"),
                fileRows(new File(folder, "CalorieCountUser.db")));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(folder.getPath()));
        // Once a backup exists, the not-found message hides and restore turns on. This is the
        // reverse of the state checked before the click.
        assertEquals(View.GONE, activity.findViewById(R.id.fileMessage).getVisibility());
        assertTrue(activity.findViewById(R.id.importButton).isEnabled());
    }

    @Test
    public void anOlderBackupIsOverwrittenOnlyAfterTheQuestion() {
        grantStorage();
        long old = addRow("2026-01-05", "Dinner", "Rice", 200, 260f);
        addRow("2026-12-11", "Lunch", "Apple", 150, 78f);
        BackupActivity activity = openScreen();
        File backup = new File(chooseFolder(activity, "Backups"), "CalorieCountUser.db");
        activity.findViewById(R.id.exportButton).performClick();
        idle();
        // Removing the older row makes the database differ from the backup, so the next export
        // must ask before replacing the file.
        app().getUserDatabase().getDiaryTable().deleteLine(Long.toString(old));

        activity.findViewById(R.id.exportButton).performClick();
        idle();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The question quotes the older row's date in day.month.year form.
        assertTrue(shadowOf(question).getMessage().toString().contains("05.01.2026"));
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Answering no leaves the file as it was first written, with both rows.
        assertEquals(2, fileRows(backup).size());

        // Exporting again and answering yes rewrites the file from the current diary, which now
        // holds only the later row.
        activity.findViewById(R.id.exportButton).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("2026-12-11/Lunch/Apple"), fileRows(backup));
    }

    @Test
    public void restoreMergesTheBackupIntoTheDiary() {
        grantStorage();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("caloryNeed", 1800).commit();
        long porridge = addRow("2026-12-10", "Breakfast", "Oat porridge", 250, 220f);
        long apple = addRow("2026-12-11", "Lunch", "Apple", 150, 78f);
        BackupActivity activity = openScreen();
        chooseFolder(activity, "Backups");
        activity.findViewById(R.id.exportButton).performClick();
        idle();
        app().getUserDatabase().getDiaryTable().deleteLine(Long.toString(porridge));
        app().getUserDatabase().getDiaryTable().deleteLine(Long.toString(apple));
        addRow("2026-12-11", "Lunch", "Pear", 170, 97f);
        // The norm preference changes after the export, so the check below can tell which value
        // the import keeps.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("caloryNeed", 1500).commit();

        activity.findViewById(R.id.importButton).performClick();
        idle();

        assertEquals(Collections.singletonList("Oat porridge"), rowNames("Breakfast", "2026-12-10"));
        // The merge keeps the rows already in the diary and adds the backed-up ones after them.
        // That is why Pear comes before Apple and the deleted porridge returns.
        assertEquals(Arrays.asList("Pear", "Apple"), rowNames("Lunch", "2026-12-11"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ToastImportDone), ShadowToast.getTextOfLatestToast());
        String today = new java.sql.Date(System.currentTimeMillis()).toString();
        Diary norm = app().getUserDatabase().getDiaryTable().getUserCalorieNormSaved(
                RuntimeEnvironment.getApplication().getString(R.string.CategoryDiaryNormaCalorie), today);
        // Today's saved norm is the 1800 set before the export, not the 1500 set afterwards.
        assertEquals(1800, norm.getUserCalorie());
        // The screen reports RESULT_OK, with a result that result() finds non-null.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(result(activity));
    }

    @Test
    public void withoutStoragePermissionTheDeviceButtonsAreOffAndTheHeaderAsks() {
        BackupActivity activity = openScreen();
        assertFalse(activity.findViewById(R.id.exportButton).isEnabled());
        assertFalse(activity.findViewById(R.id.importButton).isEnabled());
        assertFalse(activity.findViewById(R.id.folderButton).isEnabled());
        activity.findViewById(R.id.headerLayout).performClick();
        // A tap on the header asks for write access to external storage as the first requested
        // permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
