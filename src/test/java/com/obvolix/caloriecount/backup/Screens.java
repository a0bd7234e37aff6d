/*
 * Helpers the backup-area tests use to reach the running application, to seed and read Diary rows,
 * and to drive the folder chooser. Rows are written through the application's user database. They
 * are read back either from that database or from a separate database file opened read-only, so a
 * test can compare live data with a written copy. chooseFolder runs the host screen and the
 * chooser screen by hand and idles the main looper after each hand-off, so queued UI work and
 * AsyncTask results arrive before the test asserts anything.
 */
package com.obvolix.caloriecount.backup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.OpenFileActivity;
import com.obvolix.caloriecount.database.user.table.DiaryTable;
import com.obvolix.caloriecount.object.Diary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Shared steps for the backup-area tests. */
final class Screens {
    private Screens() {
    }

    static CalorieCount app() {
        // The cast only holds because the test application is the app's own CalorieCount class;
        // every other helper here goes through this method.
        return (CalorieCount) RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        // Only write access to external storage is granted, so the backup screens can read and
        // write under the public Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // background work of AsyncTasks runs at once, its results on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Runs every task queued on the main looper, including AsyncTask results posted there by
        // the executor override in grantStorage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a Diary with only date, meal, name, weight and calories set and returns whatever
     * insertProduct returns for it.
     */
    static long addRow(String date, String eating, String name, int weight, float calorie) {
        Diary d = new Diary();
        d.setDate(date);
        d.setEating(eating);
        d.setName(name);
        d.setWeight(weight);
        d.setCalorie(calorie);
        return app().getUserDatabase().getDiaryTable().insertProduct(d);
    }

    static List<String> rowNames(String eating, String date) {
        List<String> out = new ArrayList<>();
        // Collects names in the order getEating returns them for that meal and date, so tests can
        // compare lists directly.
        for (Diary d : app().getUserDatabase().getDiaryTable().getEating(eating, date)) out.add(d.getName());
        return out;
    }

    /** "date/eating/name" of every Diary row of a database file. */
    static List<String> fileRows(File db) {
        List<String> out = new ArrayList<>();
        // The file is opened read-only, and a DiaryTable is built directly on that handle, so rows
        // come from the file and not from the app's user database.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (Diary d : new DiaryTable(sql, app()).getAllDiary()) out.add(d.getDate() + "/" + d.getEating() + "/" + d.getName());
        // The handle is closed before returning, so the file is not left open for a later copy or
        // restore.
        sql.close();
        return out;
    }

    /** Presses the host's folder button, picks Downloads/<name> in the folder chooser, saves, hands the result back. */
    static File chooseFolder(Activity host, String name) {
        // The folder is created first so that it appears as an entry in the chooser's file list.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        folder.mkdirs();
        host.findViewById(R.id.folderButton).performClick();
        // The host's button starts the chooser for a result; the captured request supplies both
        // the chooser's intent and the intent needed to deliver its answer back.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<OpenFileActivity> chooser = Robolectric.buildActivity(OpenFileActivity.class, request.intent).setup();
        ListView list = chooser.get().findViewById(R.id.list);
        // The ListView has no item views until it is populated, so the search below would find
        // nothing without this call.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Every entry whose file name equals the requested name is clicked; with exactly one
            // matching folder this selects it once.
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) shadowOf(list).performItemClick(i);
        }
        chooser.get().findViewById(R.id.saveButton).performClick();
        // The save click may post work to the main looper, so it is drained before the chooser's
        // result code and intent are read.
        idle();
        ShadowActivity done = shadowOf(chooser.get());
        // The chooser's result is delivered to the host as if Android had returned it for the
        // original request.
        shadowOf(host).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
        // Lets the host finish handling the returned folder before the test continues.
        idle();
        return folder;
    }

    static Intent result(Activity activity) {
        // The result intent the activity set through setResult, read from its shadow.
        return shadowOf(activity).getResultIntent();
    }
}
