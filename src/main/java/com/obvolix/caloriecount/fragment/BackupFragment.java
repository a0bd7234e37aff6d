/*
 * Backs up and restores the app's user database in two places: a folder on device storage, and a
 * file on Google Drive. On the device side, the folder path comes from preferences under
 * PREFS_PATH and defaults to Downloads; import first copies the backup into a private Import.db
 * and then shows ImportDF. On the Drive side, a silent sign-in in onStart creates the Drive
 * clients; import and export request a sync, then find the file by a saved id or by a title query,
 * and copy User.db up or download into Import.db. When either ImportDF returns, onActivityResult
 * adds a calorie-norm diary record for today. The shared state is the preferences, the cached
 * write-permission result, fileExists and the Drive clients, and the UI refresh steps depend on
 * that state being set in order.
 */
package com.obvolix.caloriecount.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.OpenFileActivity;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.ImportDF;
import com.obvolix.caloriecount.drive.DriveSyncTask;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.view.ColoredImageButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One onClick switch handles every button, and one onActivityResult switch handles every started
 * activity and dialog. The two OnDriveListener callbacks are also called directly by the Drive
 * copy code in this class to restore the controls.
 */
public class BackupFragment extends BaseFragment implements View.OnClickListener, DriveSyncTask.OnDriveListener{
    private SharedPreferences prefs;
    /**
     * Request codes for activities started from this fragment. They share the onActivityResult
     * switch with the two ImportDF codes, so they must stay distinct from each other and from 107
     * and 108. The permission code is delivered to onRequestPermissionsResult instead.
     */
    private static final int REQUEST_PERMISSION_WRITE_STORAGE = 1;
    private static final int REQUEST_OPEN_FILE_ACTIVITY = 2;
    private static final int REQUEST_ACCOUNT_PICKER=4;
    private static final int REQUEST_OPEN_DRIVE_FILE = 10;
    private static final int REQUEST_SELECT_DRIVE_FILE = 12;

    /**
     * Starts as GRANTED and is replaced by the real check in setDeviceIcon, which onResume calls.
     * The device-storage branches of onClick read this cached value rather than asking the system
     * again, so it is only as fresh as the last onResume or permission result.
     */
    private int hasWriteStoragePermission = PackageManager.PERMISSION_GRANTED;

    /**
     * Folder shown in the filePath view. When PREFS_PATH is missing or empty, it falls back to the
     * Downloads directory on external storage.
     */
    private String importPath = "";
    /**
     * Written by setMessageLine and by the export branch of onClick, and read by setButtons to
     * keep the device import button disabled when no backup file is in the folder.
     */
    private boolean fileExists = false;
    /**
     * Preference key holding the chosen device folder. This class only reads it and never writes
     * it.
     */
    public static final String PREFS_PATH = "import.path";
    /**
     * Target-fragment request codes given to ImportDF for device and Drive imports. Both land in
     * the same onActivityResult branch.
     */
    public static final int REQUEST_IMPORT_DIALOG=107;
    public static final int REQUEST_IMPORT_DRIVE_DIALOG=108;
    public static final String BUNDLE_IMPORTED = "imported";
    /**
     * Name of the backup file looked for and checked in the chosen device folder.
     */
    String fileName = "CalorieCountUser.db";
    /**
     * The Drive queries and the file picker accept either driveFileNameOld or driveFileNameNew as
     * the title, while a newly created Drive file always gets driveFileNameNew.
     */
    String driveFileNameOld = "UserReserve.db";
    public static final String DRIVE_FILE_NAME = "UserReserve.db";
    String driveFileNameNew = "CalorieCountUser.db";
    private String driveFolderName = "Calorie Count";
    private DriveFolder folder = null;
    private String folderMime = "application/vnd.google-apps.folder";
    /**
     * MIME type required by the Drive queries and set on a Drive file created by
     * findAndExportDriveFile.
     */
    private String fileMime = "application/x-sqlite3";

    /**
     * Both Drive clients stay null until a silent or interactive sign-in succeeds. The Drive
     * buttons are enabled only after that, by updateDriveLayout.
     */
    private   DriveResourceClient mDriveResourceClient;
    private DriveClient mDriveClient;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Kept as fields so that asynchronous Drive callbacks can re-enable the controls through
     * onFileExportFinished after the view was inflated.
     */
    private Button driveImportButton;
    private Button driveExportButton;
    private ColoredImageButton moreButton;

    private DriveSyncTask driveSyncTask = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests the Drive file scope on top of the default sign-in. The client is rebuilt on every
     * onStart.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .build();
        return GoogleSignIn.getClient(getActivity(), signInOptions);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_backup, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        importPath = prefs.getString(PREFS_PATH,"");
        // An empty string is the default returned when no folder was ever chosen, and it triggers
        // the Downloads fallback.
        if (importPath.equals("")) {
            File path = Environment.getExternalStorageDirectory();
            path = new File(path, Environment.DIRECTORY_DOWNLOADS);
            importPath = path.getPath();
        }
        ((TextView)v.findViewById(R.id.filePath)).setText(importPath);

        driveImportButton = (Button) v.findViewById(R.id.driveImportButton);
        driveExportButton = (Button) v.findViewById(R.id.driveExportButton);
        driveImportButton.setEnabled(false);
        driveExportButton.setEnabled(false);
        moreButton = (ColoredImageButton) v.findViewById(R.id.moreButton);
        // Wires the sign-in, sign-out, Drive and more buttons to this fragment and registers the
        // more button for the context menu.
        setDriveButtons(v);

        TextView textView = ((TextView)v.findViewById(R.id.deviceFolderName));
        textView.setTextColor(getInterfaceColor());
        textView = ((TextView)v.findViewById(R.id.driveBackupName));
        textView.setTextColor(getInterfaceColor());

        v.findViewById(R.id.fragmentContainer).setBackgroundColor(
                ContextCompat.getColor(getContext(),R.color.almost_white));

        blockBackgroundClick(v);

        return v;
    }
//------------------------------- Device ----------------------------------------------------------------
    private void setDeviceIcon (View v){
        ImageView iv = (ImageView) v.findViewById(R.id.sdcardIcon);
        hasWriteStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            iv.setImageResource(R.drawable.ic_sdcard_lock);
            v.findViewById(R.id.headerLayout).setOnClickListener(this);
        }
        else {
            iv.setImageResource(R.drawable.ic_sdcard);
        }
    }
    /**
     * Reads fileExists, so setMessageLine must run first to refresh it. For example, with
     * permission granted but no CalorieCountUser.db in the folder, export and folder stay enabled
     * while import is disabled.
     */
    private void setButtons(View v) {
        Button importButton = (Button) v.findViewById(R.id.importButton);
        Button exportButton = (Button) v.findViewById(R.id.exportButton);
        Button folderButton = (Button) v.findViewById(R.id.folderButton);

        importButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);

        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            importButton.setEnabled(false);
            exportButton.setEnabled(false);
            folderButton.setEnabled(false);
        } else {
            importButton.setEnabled(true);
            exportButton.setEnabled(true);
            folderButton.setEnabled(true);
            if (!fileExists) importButton.setEnabled(false);
        }
    }
    /**
     * Recomputes fileExists from the preference path, falling back to importPath when the key is
     * missing. The not-found message is shown only when permission is granted and the file is
     * absent.
     */
    private void setMessageLine(View v) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String path = prefs.getString(PREFS_PATH,importPath);
        File fDir = new File(path);
        File fFile = new File (fDir,fileName);
        fileExists = fFile.exists();

        TextView messageView = (TextView) v.findViewById(R.id.fileMessage);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            messageView.setVisibility(View.GONE);
        } else {
            if (!fileExists) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.toastFileNotFound));
            }
            else {
                messageView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Each device-storage case asks for permission instead of acting while
        // hasWriteStoragePermission is not GRANTED.
        switch (view.getId()){
            case R.id.folderButton: // Выбор папки в телефоне для записи копии базы данных
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionWriteStorage();
                }
                else {
                    // OpenFileActivity returns to onActivityResult with
                    // REQUEST_OPEN_FILE_ACTIVITY, and that branch re-reads the folder path.
                    Intent fIntent = new Intent(getContext(), OpenFileActivity.class);
                    startActivityForResult(fIntent,REQUEST_OPEN_FILE_ACTIVITY);
                }
                break;
            case R.id.exportButton: // Сохранение базы данных в телефоне
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionWriteStorage();
                } else {
                    // Выясним наличие файла для экспорта БД
                    String path = prefs.getString(PREFS_PATH, importPath);
                    File fDir = new File(path);
                    File fFile = new File(fDir, fileName);
                    fileExists = fFile.exists();
                    // Before exporting, an existing backup in the folder is copied into Import.db
                    // so that its oldest diary date can be compared. If copyDatabaseFromDevice
                    // fails or finds no file, it shows its own toast and the else branch exports
                    // without asking.
                    UserDBAdapter dbAdapter = ((CalorieCount) getActivity().getApplication()).getUserDatabase();

                    // Перед экспортом проверяем даты старейших записей
                    if (copyDatabaseFromDevice()) {

                        // Есть файл для чтения
                        UserDBAdapter importDBAdapter = new UserDBAdapter(getContext(), "Import.db");
                        // Opens the temporary copy so its diary table can be queried separately
                        // from the main user database.
                        importDBAdapter.open();
                        // Both oldest dates are millisecond values fed into
                        // Calendar.setTimeInMillis for comparison.
                        long fileDate = importDBAdapter.getDiaryTable().getOldestDate(); // дата старейшей записи в файле
                        long dbDate = dbAdapter.getDiaryTable().getOldestDate(); // дата старейшей записи в основной базе
                        Calendar ccFile = Calendar.getInstance();
                        ccFile.setTimeInMillis(fileDate);
                        Calendar ccNow = Calendar.getInstance();
                        ccNow.setTimeInMillis(dbDate);
                        // A file whose oldest record is earlier than the database's holds history
                        // the export would overwrite, so the user must confirm. For example, file
                        // 01.01 against database 01.03 shows the dialog. Equal dates make before
                        // false, and the export runs silently.
                        if (ccFile.before(ccNow)) {
                            SimpleDateFormat dateFormat =  new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                            String separator = System.getProperty("line.separator");
                            String message1 = getString(R.string.fileBigger1) + " " + dateFormat.format(ccFile.getTime()) + separator + separator;
                            String message2 = getString(R.string.fileBigger2) + " " +dateFormat.format(ccNow.getTime()) + separator;
                            String message = message1 + message2;
                            // Запрос на замену базы
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.titleExportAlert)
                                    .setMessage(message)
                                    .setPositiveButton(getString(R.string.overwriteButton), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {


                                            // The database is fetched again from the application
                                            // inside the click callback because the dialog
                                            // outlives this onClick call.
                                            String toast =  ((CalorieCount)getActivity().getApplication()).getUserDatabase().exportDatabase();
                                            Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();

                                            View v = getView();
                                            // The view may be gone by the time the dialog button
                                            // is pressed, so the UI refresh is skipped in that
                                            // case.
                                            if (v == null) return;
                                            setMessageLine(v);
                                            setButtons(v);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.Cancel),null)
                                    .create().show();

                        } else {
                            String toast =  dbAdapter.exportDatabase();
                            Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();

                            View v = getView();
                            if (v == null) return;
                            setMessageLine(v);
                            setButtons(v);
                        }
                        // Import.db is closed as soon as the dates are read, without waiting for
                        // the dialog. The confirmation callback only uses the main database.
                        importDBAdapter.close();
                    }
                    else{
                        String toast =  dbAdapter.exportDatabase();
                        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();

                        View v = getView();
                        if (v == null) return;
                        setMessageLine(v);
                        setButtons(v);

                    } // не прошло копирование

                }
                break;
            case R.id.importButton: // Импорт базы данных из телефона
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionWriteStorage();
                } else {
                    // The device import goes through Import.db as well. ImportDF targets this
                    // fragment with REQUEST_IMPORT_DIALOG, and its result comes back in
                    // onActivityResult.
                    if(copyDatabaseFromDevice()){
                        // Создаем DialogFragment
                        ImportDF dfImport = ImportDF.newInstance();
                        dfImport.setTargetFragment(this, REQUEST_IMPORT_DIALOG);
                        dfImport.show(getFragmentManager(), "importDF");
                    }
                }
                break;
            case R.id.headerLayout:
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionWriteStorage();
                }
                break;
            case R.id.signInButton:
                // The button stays disabled until updateDriveLayout runs, which re-enables it
                // whether sign-in succeeded or not.
                signIn();
                view.setEnabled(false);
                break;
            case R.id.signOutButton:
                signOut();
                break;
            case R.id.driveImportButton:
                // The Drive controls are disabled before the asynchronous work so a second tap
                // cannot start a parallel transfer. onFileExportFinished re-enables them on most
                // exits.
                driveImportButton.setEnabled(false);
                driveExportButton.setEnabled(false);
                moreButton.setVisibility(View.INVISIBLE);
                // The listener is onComplete, not onSuccess, so the import proceeds even when the
                // sync request fails.
                mDriveClient.requestSync()
                        .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                importDriveFile();
                            }
                        });
                break;
            case R.id.driveExportButton:
                // Exporting overwrites the Drive copy, so it runs only after the OK press. Cancel
                // leaves the controls untouched.
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.alertDriveFileRewrite))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                driveImportButton.setEnabled(false);
                                driveExportButton.setEnabled(false);
                                moreButton.setVisibility(View.INVISIBLE);
                                mDriveClient.requestSync()
                                        .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                exportDriveFile();
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(getString(R.string.Cancel),null)
                        .create()
                        .show();
                break;
            case R.id.moreButton:
                // The context menu exists because setDriveButtons registered this button for it.
                // Its items arrive in onContextItemSelected.
                view.showContextMenu();
                break;
            default:
                break;
        }
    }
    /**
     * When shouldShowRequestPermissionRationale is true, an explanation dialog comes first and the
     * system request runs only after OK. Either way, the outcome arrives in
     * onRequestPermissionsResult with REQUEST_PERMISSION_WRITE_STORAGE.
     */
    private void requestPermissionWriteStorage() {
        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.needPermissionWrite))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_WRITE_STORAGE);
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel),null)
                    .create()
                    .show();

        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_WRITE_STORAGE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The path is re-read regardless of resultCode, with the same Downloads fallback as
            // onCreateView. The message line and the buttons are then refreshed in the required
            // order.
            case REQUEST_OPEN_FILE_ACTIVITY:
                importPath = prefs.getString(PREFS_PATH,"");

                if (importPath.equals("")) {
                    File path = Environment.getExternalStorageDirectory();
                    path = new File(path, Environment.DIRECTORY_DOWNLOADS);
                    importPath = path.getPath();
                }

                View v = getView();
                if (v == null) return;
                TextView tv = (TextView)v.findViewById(R.id.filePath);
                tv.setText(importPath);
                setMessageLine(v);
                setButtons(v);
                break;
            // Runs for both the device and the Drive ImportDF, whatever the resultCode. Today's
            // calorie norm is caloryNeed plus delta, defaulting to 1234 and 0. For example, 2000
            // plus -300 gives 1700.
            case REQUEST_IMPORT_DIALOG:
            case REQUEST_IMPORT_DRIVE_DIALOG:
                // Добавить норму калорий в записи

                // Получим калорийность
                int calori = prefs.getInt("caloryNeed",1234) +
                        prefs.getInt("delta",0);

                // The diary category for a norm record comes from a string resource, and the date
                // is today in java.sql.Date's yyyy-MM-dd text form.
                String typeEat = getString(R.string.CategoryDiaryNormaCalorie);
                java.sql.Date toDay = new java.sql.Date(Calendar.getInstance().getTimeInMillis());


                // The record also carries the macronutrient percentages from preferences. The
                // defaults are 20, 30 and 50, which add up to 100.
                Diary d = new Diary();

                d.setUserCalorie(calori);
                d.setEating(typeEat);
                d.setDate(toDay.toString());

                float protein, fat, uglevod;
                protein = prefs.getFloat("protein.percent",20f);
                fat = prefs.getFloat("fat.percent",30f);
                uglevod = prefs.getFloat("uglevod.percent",50f);
                d.setProtein(protein);
                d.setFat(fat);
                d.setUglevod(uglevod);

                ((CalorieCount) getActivity().getApplication())
                        .getUserDatabase().getDiaryTable().insertUserCalorieNorm(d, true);

                break;
            // handleSignInResult updates the layout for both outcomes. A status code of 7
            // additionally shows the toastDriveExportInternet text.
            case REQUEST_ACCOUNT_PICKER:
                GoogleSignInResult result1 =
                        Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result1);
                if (result1.getStatus().getStatusCode()==7){
                    String toastString = getContext().getString(R.string.toastDriveExportInternet);
                    Toast.makeText(getContext(),toastString, Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_OPEN_DRIVE_FILE:
                // A file picked in the Drive picker becomes the remembered file, so later imports
                // and exports go straight to it, and it is imported immediately.
                if (resultCode == Activity.RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    DriveFile f = driveId.asDriveFile();
                    saveDriveFileId(driveId.encodeToString());
                    importContents(f);
                }
                break;

            case REQUEST_SELECT_DRIVE_FILE:
                // Selecting from the context menu only remembers the file's id and starts no
                // transfer.
                if (resultCode == Activity.RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    saveDriveFileId(driveId.encodeToString());
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant changes state here. A denial leaves hasWriteStoragePermission and the UI as
        // they were. The loop is bounded by both array lengths so that mismatched arrays cannot
        // overrun.
        if (requestCode == REQUEST_PERMISSION_WRITE_STORAGE) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        hasWriteStoragePermission = result;
                        View v = getView();
                        // This return also ends the loop when the view is already gone.
                        if (v == null) return;
                        ImageView iv = (ImageView) v.findViewById(R.id.sdcardIcon);
                        iv.setImageResource(R.drawable.ic_sdcard);
                        setMessageLine(v);
                        setButtons(v);
                    }
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Silent sign-in runs on each start. On success the Drive clients are created before
        // updateDriveLayout enables the buttons that use them. On failure the layout shows the
        // sign-in button and an empty account name.
        mGoogleSignInClient = buildGoogleSignInClient();
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                getActivity(),
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        String accountName = "";
                        boolean signInStatus = false;
                        if (task.isSuccessful()) {
                            GoogleSignInAccount signInAccount = task.getResult();
                            accountName = signInAccount.getEmail();
                            // This is always true inside this branch, so signInStatus follows the
                            // task's success.
                            signInStatus = task.isSuccessful();
                            mDriveClient = Drive.getDriveClient(getActivity(),signInAccount);
                            mDriveResourceClient = Drive.getDriveResourceClient(getActivity(),signInAccount);
                        }
                        updateDriveLayout(signInStatus, accountName);
                    }
                });
    }

    /**
     * The permission can change while the fragment is in the background, so it is checked again on
     * every resume. The order matters: setDeviceIcon sets the permission field, setMessageLine
     * reads it and sets fileExists, and setButtons reads both.
     */
    public void onResume() {
        super.onResume();
        View v = getView();
        if (v == null) return;
        setDeviceIcon(v);
        setMessageLine(v);
        setButtons(v);
    }
    public void onPause() {
        super.onPause();
    }
    public void onStop() {
        super.onStop();
    }
    /**
     * cancel(false) marks a running task as cancelled without interrupting its thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driveSyncTask != null && driveSyncTask.getStatus()==AsyncTask.Status.RUNNING) {
            driveSyncTask.cancel(false);
        }
    }
    private void signIn() {
        // The chosen account comes back through onActivityResult as REQUEST_ACCOUNT_PICKER.
        Intent intent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(intent,REQUEST_ACCOUNT_PICKER);
    }
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // After sign-out the layout hides the Drive actions and clears the account
                        // name. The Drive client fields keep their previous values.
                        updateDriveLayout(false,"");
                    }
                });
    }
    /**
     * Follows the same sequence as the onStart callback: clients first, then layout, so the
     * enabled buttons never see null clients from this path.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("Drive","handleSignInResult:"+result.isSuccess());
        String accountName = "";
        boolean signInStatus = false;
        if (result.isSuccess()) {
            GoogleSignInAccount signInAccount = result.getSignInAccount();
            mDriveClient = Drive.getDriveClient(getActivity(),signInAccount);
            mDriveResourceClient = Drive.getDriveResourceClient(getActivity(),signInAccount);
            accountName = signInAccount.getEmail();
            signInStatus = result.isSuccess();
        }
        updateDriveLayout(signInStatus,accountName);
    }
    /**
     * Both branches re-enable the sign-in button because the signInButton click disabled it, and
     * they show or hide it by visibility instead. The account field gets the email on success and
     * an empty string otherwise.
     */
    private void updateDriveLayout(boolean signInStatus, String accountName){
        View v = getView();
        if (v == null) return;
        if (signInStatus) {
            ((TextView)v.findViewById(R.id.accountName)).setText(accountName);
            Button signInButton = (Button) v.findViewById(R.id.signInButton);
            Button signOutButton = (Button) v.findViewById(R.id.signOutButton);
            signInButton.setVisibility(View.INVISIBLE);
            signInButton.setEnabled(true);
            signOutButton.setVisibility(View.VISIBLE);

            ((Button)v.findViewById(R.id.driveImportButton)).setEnabled(true);
            ((Button)v.findViewById(R.id.driveExportButton)).setEnabled(true);
            ((ColoredImageButton)v.findViewById(R.id.moreButton)).setVisibility(View.VISIBLE);
        } else {
            ((TextView)v.findViewById(R.id.accountName)).setText(accountName);
            Button signInButton = (Button) v.findViewById(R.id.signInButton);
            Button signOutButton = (Button) v.findViewById(R.id.signOutButton);
            signInButton.setVisibility(View.VISIBLE);
            signInButton.setEnabled(true);
            signOutButton.setVisibility(View.INVISIBLE);

            ((Button)v.findViewById(R.id.driveImportButton)).setEnabled(false);
            ((Button)v.findViewById(R.id.driveExportButton)).setEnabled(false);
            ((ColoredImageButton)v.findViewById(R.id.moreButton)).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The more button's icon takes the export button's default text colour so it matches the other
     * Drive controls. All four Drive buttons and the more button route to this fragment's onClick.
     */
    private void setDriveButtons(View v){
        Button signInButton = (Button) v.findViewById(R.id.signInButton);
        Button signOutButton = (Button) v.findViewById(R.id.signOutButton);
        Button driveImportButton = (Button) v.findViewById(R.id.driveImportButton);
        Button driveExportButton = (Button) v.findViewById(R.id.driveExportButton);

        int almost_white = ContextCompat.getColor(getContext(),R.color.almost_white);
        int background_norma1 = ContextCompat.getColor(getContext(),R.color.background_norma1);
        ColorStateList csl = driveExportButton.getTextColors();
        int textColor = csl.getDefaultColor();

        ColoredImageButton cib;
        cib = (ColoredImageButton) v.findViewById(R.id.moreButton);
        cib.setButtonColors(almost_white,background_norma1,0.5f);
        cib.setImageColor(textColor);
        cib.setOnClickListener(this);
        registerForContextMenu(cib);

        signInButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        driveImportButton.setOnClickListener(this);
        driveExportButton.setOnClickListener(this);


    }
    /**
     * Reached once Import.db holds the downloaded copy. ImportDF is targeted with
     * REQUEST_IMPORT_DRIVE_DIALOG so its result adds the calorie norm like a device import, and
     * then the Drive controls are restored.
     */
    @Override
    public void onFileDownloadFinished() {
        // Создаем DialogFragment
        ImportDF dfImport = ImportDF.newInstance();
        dfImport.setTargetFragment(this, REQUEST_IMPORT_DRIVE_DIALOG);
        dfImport.show(getFragmentManager(), "importDF");

        onFileExportFinished();
    }

    /**
     * Despite the name, this is the common exit for most Drive operations, including imports,
     * errors, missing network and files not found. It re-enables both Drive buttons and shows the
     * more button.
     */
    @Override
    public void onFileExportFinished() {
        driveImportButton.setEnabled(true);
        driveExportButton.setEnabled(true);
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the controls before the error toast so the user can retry.
     */
    private void showDriveError() {
        onFileExportFinished();
        String str = "Ошибка копирования.";
        Toast.makeText(getContext(),str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies CalorieCountUser.db from the export folder over the app's private Import.db, in
     * 1024-byte chunks until read returns -1. It returns true only after the whole copy is closed.
     * An unreadable folder, a missing file or an IOException each show a toast and return false.
     */
    private boolean copyDatabaseFromDevice() {
        boolean res  = false;
        try {
            File exportFolder = getDeviceExportFolder();
            if(exportFolder.canRead()) { // Проверяется доступность папки
                File fromFile = new File(exportFolder,fileName);
                if (fromFile.exists()) {
                    //Открываем считываемый файл
                    FileInputStream fileIS = new FileInputStream(fromFile);

                    // Путь к БД новой, в которой располагается резервная копия
                    String newDBName = "Import.db";
                    // getDatabasePath places Import.db in the app's own database directory, where
                    // UserDBAdapter opens it by name.
                    File newDatabaseFile = getContext().getDatabasePath(newDBName);
                    // Создаем необходимую структуру
                    newDatabaseFile.getParentFile().mkdirs();
                    // The output stream is opened with append false, so any Import.db left by an
                    // earlier import or export check is replaced rather than extended.
                    File newDatabaseQueryFile =  newDatabaseFile;
                    //Открываем поток. Это и есть мостик от старой базы к новой.
                    OutputStream newOS = new FileOutputStream(newDatabaseQueryFile,false);
                    byte[] buffer = new byte[1024];   //Определяем размер нашего буфера
                    int length;                 //Длина буфера
                    //Переносим содержимое одной базы в другую
                    while ((length = fileIS.read(buffer)) > 0){
                        newOS.write(buffer, 0, length);
                    }
                    //Закрываем поток
                    newOS.flush();
                    newOS.close();
                    fileIS.close();
                    res = true;
                } else {
                    String path = exportFolder.getPath();
                    String str = "Отсутствует файл в папке " + path;
                    Toast.makeText(getContext(),str, Toast.LENGTH_LONG).show();
                }
            } else {
                String path = exportFolder.getPath();
                String str = "Нет доступа к папке " + path;
                Toast.makeText(getContext(),str, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            String str = "Ошибка копирования.";
            Toast.makeText(getContext(),str, Toast.LENGTH_SHORT).show();
        }
        return res;
    }
    /**
     * Resolves the folder from preferences, or the public Downloads directory when the key is
     * empty. A missing folder is created, and if creation fails the result falls back to
     * Downloads. The returned folder can still be unreadable, which copyDatabaseFromDevice checks.
     */
    private File getDeviceExportFolder(){
        String path = prefs.getString(BackupFragment.PREFS_PATH,"");

        File importFile;
        if (path.equals("")) {
            importFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        else {
            importFile = new File(path);
        }
        // Проверка, существует ли такая папка
        if (!importFile.exists()) {
            if (!importFile.mkdirs()) {
                importFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                importFile.mkdirs();
            }
        }

        return importFile;
    }
//---------------------------- Drive ---------------------------------------------------------

    private void findAndExportDriveFile(){
        // The saved id is cleared first so that a stale id is not reused. A fresh id is saved once
        // a file is found or created.
        saveDriveFileId("");
        // Sorting by modification date, newest first, makes index 0 the most recently changed
        // match when both an old-name and a new-name file exist.
        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.MODIFIED_DATE)
                .build();
        // A match needs one of the two titles, the SQLite MIME type, and must not be in the trash.
        Filter bothFileNames = Filters.or(
                Filters.and(
                        Filters.eq(SearchableField.TITLE, driveFileNameOld),
                        Filters.eq(SearchableField.MIME_TYPE, fileMime),
                        Filters.eq(SearchableField.TRASHED, false)
                ),
                Filters.and(
                Filters.eq(SearchableField.TITLE,driveFileNameNew),
                Filters.eq(SearchableField.MIME_TYPE,fileMime),
                Filters.eq(SearchableField.TRASHED,false)
                )
        );
        Query query = new Query.Builder()
                .addFilter(bothFileNames)
                .setSortOrder(sortOrder)
                .build();
        mDriveResourceClient.query(query)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {
                        if (metadataBuffer.getCount()>0){
                            // Были найдены файлы
                            Metadata metadata = metadataBuffer.get(0);
                            // The newest match becomes the remembered file and receives the
                            // export.
                            DriveId driveId = metadata.getDriveId();
                            saveDriveFileId(driveId.encodeToString());
                            DriveFile f = driveId.asDriveFile();
                            exportContents(f);
                        }
                        else {
                            // Файлы не найдены
                            mDriveResourceClient.getRootFolder()
                                    .continueWithTask(new Continuation<DriveFolder, Task<DriveFile>>() {
                                        // With no match, an empty file titled driveFileNameNew is
                                        // created in the Drive root. Null contents mean the file
                                        // starts empty until exportContents writes to it.
                                        @Override
                                        public Task<DriveFile> then(@NonNull Task<DriveFolder> task) throws Exception {
                                            DriveFolder driveFolder = task.getResult();

                                            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                                    .setTitle(driveFileNameNew)
                                                    .setMimeType(fileMime)
                                                    .build();
                                            return mDriveResourceClient.createFile(driveFolder,metadataChangeSet,null);
                                        }
                                    })
                                    .addOnSuccessListener(getActivity(), new OnSuccessListener<DriveFile>() {
                                        @Override
                                        public void onSuccess(DriveFile driveFile) {

                                            // The new file's id is saved before writing so the
                                            // next export finds it through the saved id instead of
                                            // another query.
                                            saveDriveFileId(driveFile.getDriveId().encodeToString());
                                            exportContents(driveFile);

                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Сохранить идентификатор файла в настройках
     * @param driveId идентификатор файла
     */
    private void saveDriveFileId(String driveId){
        // commit writes synchronously, so the next prefs read sees the new id. An empty string
        // means no remembered file, which exportDriveFile and importDriveFile test with isEmpty.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reserve.drive.file.id",driveId);
        editor.commit();
    }

    /**
     * Uses the same query as the export search but keeps the saved id until a match is found.
     * Unlike the export, it never creates a file.
     */
    private void findAndImportDriveFile(){
        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.MODIFIED_DATE)
                .build();
        Filter bothFileNames = Filters.or(
                Filters.and(
                        Filters.eq(SearchableField.TITLE, driveFileNameOld),
                        Filters.eq(SearchableField.MIME_TYPE, fileMime),
                        Filters.eq(SearchableField.TRASHED, false)
                ),
                Filters.and(
                        Filters.eq(SearchableField.TITLE,driveFileNameNew),
                        Filters.eq(SearchableField.MIME_TYPE,fileMime),
                        Filters.eq(SearchableField.TRASHED,false)
                )
        );
        Query query = new Query.Builder()
                .addFilter(bothFileNames)
                .setSortOrder(sortOrder)
                .build();

        mDriveResourceClient.query(query)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {
                        if (metadataBuffer.getCount()>0){
                            // Были найдены файлы
                            Metadata metadata = metadataBuffer.get(0);
                            DriveId driveId = metadata.getDriveId();
                            saveDriveFileId(driveId.encodeToString());
                            DriveFile f = driveId.asDriveFile();
                            importContents(f);
                        }
                        else {
                            // Файлы не найдены
                            onFileExportFinished();
                            // With no candidate on Drive, the controls are restored and the user
                            // is offered the Drive picker.
                            alertNeedOpenFile();
                        }
                    }
                });
    }

    private void exportDriveFile(){
        String fileIdEnc = prefs.getString("reserve.drive.file.id", "");


        // The network check runs only when no file is remembered, because only that path queries
        // and may create a file. A remembered id goes straight to writeConnectedDriveFile.
        if(fileIdEnc.isEmpty()){
            ConnectivityManager  connectivityManager =
                    (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo==null || !networkInfo.isConnected()) {
                String toastString = getContext().getString(R.string.toastDriveExportInternet);
                Toast.makeText(getContext(),toastString, Toast.LENGTH_LONG).show();
                onFileExportFinished();
                return;
            }
            findAndExportDriveFile();
        } else {
            writeConnectedDriveFile(fileIdEnc);
        }
    }
    private void importDriveFile(){
        ConnectivityManager  connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Import always checks the network first, before choosing between the saved id and a
        // search.
        if (networkInfo==null || !networkInfo.isConnected()) {
            String toastString = getContext().getString(R.string.toastDriveExportInternet);
            Toast.makeText(getContext(),toastString, Toast.LENGTH_LONG).show();
            onFileExportFinished();
            return;
        }

        String fileIdEnc = prefs.getString("reserve.drive.file.id", "");

        if(fileIdEnc.isEmpty()){
            findAndImportDriveFile();
        } else {
            readConnectedDriveFile(fileIdEnc);
        }
    }
    private void exportContents(DriveFile f){
        // Opens the Drive file write-only and copies the local User.db into it. An IOException
        // discards the open contents and is rethrown, so the chained task fails and the failure
        // listener calls showDriveError.
        Task<DriveContents> openTask =
                mDriveResourceClient.openFile(f,DriveFile.MODE_WRITE_ONLY);

        openTask.continueWithTask(new Continuation<DriveContents, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                DriveContents driveContents = task.getResult();
                FileOutputStream os = (FileOutputStream) driveContents.getOutputStream();

                FileInputStream fileIS;
                try {
                    File fromFile = getContext().getDatabasePath("User.db");
                    fileIS = new FileInputStream(fromFile);
                    byte[] buffer = new byte[1024];   //Определяем размер нашего буфера
                    int length;                 //Длина буфера
                    //Переносим содержимое базы в файл на Drive
                    while ((length = fileIS.read(buffer)) > 0){
                        os.write(buffer, 0, length);
                    }
                    //Закрываем поток
                    os.flush();
                    os.close();
                    fileIS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    mDriveResourceClient.discardContents(driveContents);
                    throw e;
                }
                // The success toast is shown before commitContents runs, so it does not prove the
                // upload finished.
                String toastString = getContext().getString(R.string.toastDriveExportDone);
                Toast.makeText(getContext(),toastString, Toast.LENGTH_LONG).show();
                // commitContents with null metadata changes saves the new bytes and leaves the
                // file's title and type as they were.
                return mDriveResourceClient.commitContents(driveContents, null);
            }
        }).addOnSuccessListener(getActivity(), new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The controls come back only after the commit succeeds.
                onFileExportFinished();
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showDriveError();
            }
        });
    }

    /**
     * Opens the Drive file read-only and copies it over Import.db. The import dialog appears via
     * onFileDownloadFinished, and the read-only contents are then released with discardContents. A
     * failed copy discards the contents, rethrows, and ends in showDriveError.
     */
    private void importContents(final DriveFile f){
        Task<DriveContents> openTask =
                mDriveResourceClient.openFile(f,DriveFile.MODE_READ_ONLY);
        openTask.continueWithTask(new Continuation<DriveContents, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                DriveContents driveContents = task.getResult();
                InputStream is = driveContents.getInputStream();

                try {
                    // Путь к БД новой, в которой располагается резервная копия
                    String newDBName = "Import.db";
                    File fromFile = getContext().getDatabasePath(newDBName);

                    // Создаем необходимую структуру
                    fromFile.getParentFile().mkdirs();
                    // The stream is opened with append false, so a previous Import.db is replaced
                    // by the download.
                    OutputStream os = new FileOutputStream(fromFile, false);
                    byte[] buffer = new byte[1024];   //Определяем размер нашего буфера
                    int length;                 //Длина буфера
                    while ((length = is.read(buffer))>0) {
                        os.write(buffer,0,length);
                    }
                    os.flush();
                    os.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    mDriveResourceClient.discardContents(driveContents);
                    throw e;
                }

                // This is reached only when the copy above finished.
                onFileDownloadFinished();
                return mDriveResourceClient.discardContents(driveContents);
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showDriveError();
            }
        });
    }
    /**
     * getMetadata checks that the saved file is still reachable before writing. A 1502 status,
     * described in the comment below, leads to a fresh search or file creation. Any other failure
     * ends in showDriveError.
     */
    private void writeConnectedDriveFile(String fileIdEnc){
        DriveId driveId = DriveId.decodeFromString(fileIdEnc);
        DriveFile f = driveId.asDriveFile();
        mDriveResourceClient.getMetadata(f).addOnSuccessListener(getActivity(), new OnSuccessListener<Metadata>() {
            @Override
            public void onSuccess(Metadata metadata) {
                DriveFile f = metadata.getDriveId().asDriveFile();
                exportContents(f);
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ApiException apiException = (ApiException) e;
                // Сохранённый файл больше не доступен на Drive
                if (apiException.getStatusCode() == 1502) {
                    findAndExportDriveFile();
                } else {
                    showDriveError();
                }
            }
        });
    }

    /**
     * Works like writeConnectedDriveFile, except that a 1502 status restores the controls and
     * offers the picker instead of searching, since importing cannot create a file.
     */
    private void readConnectedDriveFile(String fileIdEnc){
        DriveId driveId = DriveId.decodeFromString(fileIdEnc);
        DriveFile f = driveId.asDriveFile();
        mDriveResourceClient.getMetadata(f).addOnSuccessListener(getActivity(), new OnSuccessListener<Metadata>() {
            @Override
            public void onSuccess(Metadata metadata) {
                DriveFile f = metadata.getDriveId().asDriveFile();
                importContents(f);
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ApiException apiException = (ApiException) e;
                // Сохранённый файл больше не доступен на Drive
                if (apiException.getStatusCode() == 1502) {
                    onFileExportFinished();
                    alertNeedOpenFile();
                } else {
                    showDriveError();
                }
            }
        });
    }

    /**
     * The picker filter matches on either title alone, without the MIME or trash conditions used
     * by the queries. The chosen file comes back in onActivityResult under the requestCode given
     * here: 10 imports it, and 12 only remembers it.
     */
    private void  openDriveFileWithActivity(final int requestCode){
        Filter bothFileNames = Filters.or(
                Filters.and(
                        Filters.eq(SearchableField.TITLE, driveFileNameOld)
                ),
                Filters.and(
                        Filters.eq(SearchableField.TITLE,driveFileNameNew)
                )
        );
        OpenFileActivityOptions openFileActivityOptions = new OpenFileActivityOptions.Builder()
                .setSelectionFilter(bothFileNames)
                .build();
        mDriveClient.newOpenFileActivityIntentSender(openFileActivityOptions)
                .continueWith(new Continuation<IntentSender, Void>() {
                    @Override
                    public Void then(@NonNull Task<IntentSender> task) throws Exception {
                        // Launches the picker through the fragment so the result is delivered to
                        // this fragment's onActivityResult.
                        startIntentSenderForResult(task.getResult(),requestCode,null,0,0,0,null);
                        return null;
                    }
                });
    }
    /**
     * Callers restore the Drive controls before showing this dialog, so Cancel needs no action.
     * The positive button opens the picker with REQUEST_OPEN_DRIVE_FILE, so the chosen file is
     * imported at once.
     */
    private void alertNeedOpenFile(){
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.messageImportDrive))
                .setPositiveButton("Найти", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openDriveFileWithActivity(REQUEST_OPEN_DRIVE_FILE);
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create().show();
    }
    @Override
    public void  onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the more button has a context menu, and it is inflated from
        // context_menu_drive_file.
        switch (v.getId()){
            case R.id.moreButton:
                MenuInflater menuInflater = getActivity().getMenuInflater();
                menuInflater.inflate(R.menu.context_menu_drive_file, menu);
                break;
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_file_m:
                // A sync is requested before the picker opens so it lists current Drive files. The
                // picker opens whether or not the sync succeeded.
                mDriveClient.requestSync()
                        .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                openDriveFileWithActivity(REQUEST_SELECT_DRIVE_FILE);
                            }
                        });
        }
        // The result for every item, including select_file_m, is left to the superclass.
        return super.onContextItemSelected(item);
    }
}
