/*
 * Exercises the Google Drive side of the backup screen against replacement Play services classes.
 * signIn plays the sign-in round trip by hand, and driveBackup confirms an upload. driveFiles and
 * driveRows read back what Drive holds. The tests cover sign-in and silent re-sign-in, an offline
 * upload, updating the linked file in place, relinking after that file disappears, restore by
 * merge, and choosing another file through the picker. The linked file is tracked by its encoded
 * DriveId under the reserve.drive.file.id preference.
 */
package com.obvolix.caloriecount.backup;

import static com.obvolix.caloriecount.backup.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DrivePickerActivity;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * This is the account name added before each sign-in; after a successful sign-in the account
     * label must show exactly this text.
     */
    private static final String EMAIL = "ann@example.com";

    /**
     * Idling after setup lets work started on opening, such as the silent sign-in, finish before
     * the test reads the screen.
     */
    private BackupActivity openScreen() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void addGoogleAccount() {
        // Sign-in needs an account of type com.google; without one it fails, as
        // withoutAnAccountSignInFails shows.
        shadowOf(AccountManager.get(app())).addAccount(new Account(EMAIL, "com.google"));
    }

    /** Presses Sign in and hands the sign-in screen's answer back. */
    private static void signIn(Activity activity) {
        activity.findViewById(R.id.signInButton).performClick();
        // The Sign in tap starts the sign-in screen for a result. Its request is taken here so the
        // answer can be returned under the same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing the started-activity queue keeps later getNextStartedActivity calls, such as
        // the picker checks, from seeing the sign-in screen.
        shadowOf(app()).clearNextStartedActivities();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        // The hub's result code and intent are handed to the backup screen as if the sign-in
        // screen had finished.
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        idle();
    }

    private static boolean driveEnabled(Activity a) {
        // This is true only when both Drive buttons are enabled and the More button is visible;
        // any one of them off makes it false.
        return a.findViewById(R.id.driveImportButton).isEnabled() && a.findViewById(R.id.driveExportButton).isEnabled()
                && a.findViewById(R.id.moreButton).getVisibility() == View.VISIBLE;
    }

    private static String account(Activity a) {
        return ((TextView) a.findViewById(R.id.accountName)).getText().toString();
    }

    private static void driveBackup(Activity activity) {
        // The upload first asks for confirmation. Pressing the positive button starts it, and idle
        // lets it finish.
        activity.findViewById(R.id.driveExportButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The Drive files as the Drive replacement lists them. */
    private static MetadataBuffer driveFiles(Activity activity) {
        DriveResourceClient drive = Drive.getDriveResourceClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        // An empty query matches every file. getResult reads a finished Task and throws if the
        // Task is still pending, so the listing must already be complete when this returns.
        return drive.query(new Query.Builder().build()).getResult();
    }

    private static List<String> driveRows(Activity activity, int index) throws Exception {
        DriveResourceClient drive = Drive.getDriveResourceClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        // index picks a file by its position in the driveFiles listing.
        DriveFile file = driveFiles(activity).get(index).getDriveId().asDriveFile();
        File copy = File.createTempFile("drive", ".db");
        try (InputStream in = drive.openFile(file, DriveFile.MODE_READ_ONLY).getResult().getInputStream();
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end, which ends the loop; each pass writes only the n bytes
            // actually read.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        // The copy is read with the same fileRows as device backups.
        return fileRows(copy);
    }

    @Test
    public void signInShowsTheAccountAndSignOutTurnsDriveOff() {
        addGoogleAccount();
        BackupActivity activity = openScreen();
        assertFalse(driveEnabled(activity));

        signIn(activity);
        assertEquals(EMAIL, account(activity));
        assertTrue(driveEnabled(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signOutButton).getVisibility());
        // the next visit signs in silently
        assertEquals(EMAIL, account(openScreen()));

        activity.findViewById(R.id.signOutButton).performClick();
        idle();
        // Signing out empties the account label and turns Drive off, and a freshly opened screen
        // stays signed out as well.
        assertEquals("", account(activity));
        assertFalse(driveEnabled(activity));
        assertFalse(driveEnabled(openScreen()));
    }

    @Test
    public void withoutAnAccountSignInFails() {
        BackupActivity activity = openScreen();
        signIn(activity);
        assertEquals("", account(activity));
        assertFalse(driveEnabled(activity));
        // The failed attempt leaves Sign in enabled for another try.
        assertTrue(activity.findViewById(R.id.signInButton).isEnabled());
    }

    @Test
    public void driveBackupUploadsTheDiaryAndTheNextBackupUpdatesTheSameFile() throws Exception {
        addGoogleAccount();
        addRow("2026-12-10", "Breakfast", "Oat porridge", 250, 220f);
        BackupActivity activity = openScreen();
        signIn(activity);

        // offline, the first backup stops with a message and gives the Drive buttons back
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network makes the screen treat the device as offline.
        network.setActiveNetworkInfo(null);
        driveBackup(activity);
        assertEquals(activity.getString(R.string.toastDriveExportInternet), ShadowToast.getTextOfLatestToast());
        assertTrue(driveEnabled(activity));
        assertEquals(0, driveFiles(activity).getCount());
        // The saved network info is put back so the next upload can reach Drive.
        network.setActiveNetworkInfo(online);

        driveBackup(activity);
        assertEquals(1, driveFiles(activity).getCount());
        assertEquals("CalorieCountUser.db", driveFiles(activity).get(0).getTitle());
        assertEquals("application/x-sqlite3", driveFiles(activity).get(0).getMimeType());
        assertEquals(Collections.singletonList("2026-12-10/Breakfast/Oat porridge"), driveRows(activity, 0));
        // The new file's encoded DriveId is saved as the link for later backups and restores.
        String id = PreferenceManager.getDefaultSharedPreferences(activity).getString("reserve.drive.file.id", "");
        assertEquals(driveFiles(activity).get(0).getDriveId().encodeToString(), id);
        assertTrue(driveEnabled(activity));

        addRow("2026-12-11", "Lunch", "Apple", 150, 78f);
        driveBackup(activity);
        // A second backup rewrites the linked file rather than adding a new one: there is still
        // one file, it holds both rows, and the saved id is unchanged.
        assertEquals(1, driveFiles(activity).getCount());
        assertEquals(Arrays.asList("2026-12-10/Breakfast/Oat porridge", "2026-12-11/Lunch/Apple"), driveRows(activity, 0));
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(activity).getString("reserve.drive.file.id", ""));
    }

    @Test
    public void aLinkedFileThatVanishedIsReplacedByANewOne() {
        addGoogleAccount();
        BackupActivity activity = openScreen();
        signIn(activity);
        driveBackup(activity);
        // Deleting the linked file leaves the saved id pointing at a file that no longer exists.
        driveFiles(activity).get(0).getDriveId().asDriveFile().delete(null);

        driveBackup(activity);
        assertEquals(1, driveFiles(activity).getCount());
        // The next backup creates a new file and saves its id in place of the stale one.
        assertEquals(driveFiles(activity).get(0).getDriveId().encodeToString(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("reserve.drive.file.id", ""));
        assertTrue(driveEnabled(activity));
    }

    @Test
    public void driveRestoreMergesTheDriveFileIntoTheDiary() {
        addGoogleAccount();
        grantStorage();
        long porridge = addRow("2026-12-10", "Breakfast", "Oat porridge", 250, 220f);
        BackupActivity activity = openScreen();
        signIn(activity);
        driveBackup(activity);
        app().getUserDatabase().getDiaryTable().deleteLine(Long.toString(porridge));
        // Yoghurt is added after the backup, so the restore must merge rather than replace.
        addRow("2026-12-10", "Breakfast", "Yoghurt", 125, 80f);

        activity.findViewById(R.id.driveImportButton).performClick();
        idle();

        // Current rows come first, and the backed-up porridge is appended after them.
        assertEquals(Arrays.asList("Yoghurt", "Oat porridge"), rowNames("Breakfast", "2026-12-10"));
        assertTrue(driveEnabled(activity));
    }

    @Test
    public void withNoDriveFileRestoreOffersThePicker() {
        addGoogleAccount();
        BackupActivity activity = openScreen();
        signIn(activity);

        activity.findViewById(R.id.driveImportButton).performClick();
        idle();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With no linked file, restore offers to pick one.
        assertEquals(activity.getString(R.string.messageImportDrive), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming opens the Drive picker. The queue was cleared in signIn, so the picker is the
        // next start.
        assertEquals(DrivePickerActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(driveEnabled(activity));
    }

    @Test
    public void aFileLinkedThroughThePickerIsTheOneTheNextRestoreReads() throws Exception {
        addGoogleAccount();
        grantStorage();
        long rice = addRow("2026-12-09", "Dinner", "Rice", 200, 260f);
        BackupActivity activity = openScreen();
        signIn(activity);
        // This first backup creates the linked file, holding only Rice.
        driveBackup(activity);
        app().getUserDatabase().getDiaryTable().deleteLine(Long.toString(rice));
        long apple = addRow("2026-12-11", "Lunch", "Apple", 150, 78f);
        // a second backup file, as an older version of the app named it
        DriveResourceClient drive = Drive.getDriveResourceClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        DriveFile older = drive.createFile(drive.getRootFolder().getResult(), new MetadataChangeSet.Builder()
                .setTitle("UserReserve.db").setMimeType("application/x-sqlite3").build(), null).getResult();
        DriveContents contents = drive.openFile(older, DriveFile.MODE_WRITE_ONLY).getResult();
        // The second file gets a copy of the local User.db, which at this point holds Apple but
        // not Rice.
        Files.copy(activity.getDatabasePath("User.db").toPath(), contents.getOutputStream());
        drive.commitContents(contents, null);

        activity.findViewById(R.id.moreButton).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.backup_select_drive_file), menu.getListView().getAdapter().getItem(0).toString());
        // The first entry of the More menu is the Drive file choice; clicking it launches the
        // picker through an IntentSender.
        shadowOf(menu).clickOnItem(0);
        idle();
        // The request code of that IntentSender start is kept so the picker's answer reaches the
        // matching result handler.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        ListActivity picker = Robolectric.buildActivity(DrivePickerActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        ListView list = picker.getListView();
        // Both the first backup and the second file are listed.
        assertEquals(2, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Each row shows the title first, so a prefix match selects the second file whatever
            // order the list uses.
            if (list.getItemAtPosition(i).toString().startsWith("UserReserve.db")) shadowOf(list).performItemClick(i);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Picking a file relinks the backup to the chosen file's id.
        assertEquals(older.getDriveId().encodeToString(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("reserve.drive.file.id", ""));

        app().getUserDatabase().getDiaryTable().deleteLine(Long.toString(apple));
        activity.findViewById(R.id.driveImportButton).performClick();
        idle();
        assertEquals(Collections.singletonList("Apple"), rowNames("Lunch", "2026-12-11"));
        // Restore reads the picked file: Apple returns, while Rice, which only the first backup
        // holds, does not.
        assertTrue(rowNames("Dinner", "2026-12-09").isEmpty());
    }
}
