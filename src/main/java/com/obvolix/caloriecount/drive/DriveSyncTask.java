/*
 * Uploads the local "User.db" database to a Drive folder, or downloads the newest copy into
 * "Import.db", using blocking await() calls of the Drive Android API on the worker thread.
 * doInBackground limits requestSync through a timestamp in preferences. It then finds or creates
 * the folder and runs the export or the import; after a successful export, other copies with the
 * same title are moved to trash. cleanTrashed is the shared clean-up step for every query, and it
 * spares the file whose id createFileOnDrive stored in newFileId. onPostExecute runs on the UI
 * thread, stores the sync time on export, shows a toast and notifies the OnDriveListener.
 */
package com.obvolix.caloriecount.drive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.obvolix.caloriecount.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class DriveSyncTask extends AsyncTask<DriveId, Boolean, Status> {
    private Context context;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Title of the folder created directly under the Drive root and looked up by getFolder.
     */
    private String driveFolderName ="Calorie Count";
    private DriveFolder folder=null;
    private String folderMime="application/vnd.google-apps.folder";
    public static final String DRIVE_FILE_NAME="UserReserve.db";
    private boolean export=true;
    private OnDriveListener listener;
    /**
     * Set only by createFileOnDrive. While it is null, cleanTrashed trashes every untrashed
     * non-folder item it is given.
     */
    private DriveId newFileId=null;


    /**
     * Milliseconds of the last requestSync or of the last finished export; both paths write it.
     */
    public static final String PREF_REQUEST_SYNC_TIME="request.sync.time";

    public DriveSyncTask(Context context, GoogleApiClient client, boolean export) {
        this.context = context;
        this.mGoogleApiClient = client;
        this.export=export;
    }


    public void setOnDriveListener(OnDriveListener listener){
        this.listener=listener;
    }


    @Override
    protected com.google.android.gms.common.api.Status doInBackground(DriveId... params) {


        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);

        // A default of 0 means the first run always requests a sync.
        long requstSyncTime=prefs.getLong(PREF_REQUEST_SYNC_TIME,0);;


        long time = Calendar.getInstance().getTimeInMillis();
        long timeScale=60;
        // The window is 60*2*1000 = 120000 ms. A run 90 s after the stored time skips requestSync;
        // a run 150 s after it calls requestSync.
        if(time-requstSyncTime>timeScale*2*1000) {
            Drive.DriveApi.requestSync(mGoogleApiClient).await();
            SharedPreferences.Editor e = prefs.edit();
            e.putLong(PREF_REQUEST_SYNC_TIME, time);
            e.commit();
        }
        Log.w("Drive", "requestSync.end");

        // getFolder may create the folder when none exists, so an import can also leave an empty
        // folder behind.
        folder=getFolder();


        // A null result is reported as a failure in onPostExecute: a failure toast on export, or a
        // restore of the controls on import.
        if(folder==null) return null;

        com.google.android.gms.common.api.Status status=null;
        if(export&&!isCancelled()) {
            // Called after a successful upload so that earlier copies of the file in this folder
            // go to trash, leaving the new file as the only untrashed copy.
            status=createFileOnDrive(folder);
            if(status!=null&&status.isSuccess()) checkIsFileExists(folder);
        }else if(!export&&!isCancelled()) {
            // Import writes only to "Import.db"; the live "User.db" is not touched here.
            status=readFileFromDrive(folder);
        }

        return status;

    }

    @Override
    protected void onPostExecute(com.google.android.gms.common.api.Status result) {
        super.onPostExecute(result);

        // The time is stored on export whether or not it succeeded, so a new run within two
        // minutes skips requestSync.
        if(export){
            SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
            long time = Calendar.getInstance().getTimeInMillis();
            SharedPreferences.Editor e = prefs.edit();
            e.putLong(PREF_REQUEST_SYNC_TIME, time);
            e.commit();
            // A null status, from a missing folder or a cancelled task, is shown as an export
            // failure.
            if(result==null||!result.isSuccess()){
                String throwStr=context.getString(R.string.toastDriveExportFail);
                Toast toast = Toast.makeText(context, throwStr, Toast.LENGTH_LONG);
                toast.show();
            }else{
                if(result.isSuccess()){
                    String throwStr=context.getString(R.string.toastDriveExportDone);
                    Toast toast = Toast.makeText(context, throwStr, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            // On export the listener is called for success and failure alike.
            if(listener!=null) listener.onFileExportFinished();
        }else if(listener!=null){
            // The import dialog opens only on a finished download; otherwise the controls come back.
            if(result!=null&&result.isSuccess()) listener.onFileDownloadFinished();
            else listener.onFileExportFinished();
        }
    }

    /**
     * Moves untrashed files, except the one just uploaded, to trash and permanently deletes items
     * that were already trashed.
     * Untrashed folders are left untouched. Returns how many items were untrashed when the query
     * ran, not how many remain now.
     */
    private int cleanTrashed(MetadataBuffer mdb){

        // Example: a buffer of 3 items with 1 already trashed returns 2. The trash and delete
        // calls return pending results that are never awaited, so they finish asynchronously on
        // the client.
        int trashedCount=0;
        int COUNT=mdb.getCount();
        for(int i=0;i<COUNT;i++){
            Metadata m = mdb.get(i);
            if(!mdb.get(i).isTrashed()){
                if(!m.isFolder()&&!m.getDriveId().equals(newFileId)) m.getDriveId().asDriveFile().trash(mGoogleApiClient);
            }else{
                trashedCount++;
                if(m.isFolder())m.getDriveId().asDriveFolder().delete(mGoogleApiClient);
                else m.getDriveId().asDriveFile().delete(mGoogleApiClient);
            }
        }
        return COUNT-trashedCount;
    }

    /**
     * Searches only the children of the given folder for DRIVE_FILE_NAME, cleans them through
     * cleanTrashed, and returns true if any were untrashed when queried.
     */
    private boolean checkIsFileExists(DriveFolder folder){

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, DRIVE_FILE_NAME))
                .build();
         DriveApi.MetadataBufferResult cont = folder.queryChildren(mGoogleApiClient, query).await();

        if(cont.getStatus().isSuccess()){
            MetadataBuffer mdb=cont.getMetadataBuffer();
            int contentsCount=cleanTrashed(mdb);
            if (contentsCount>0) return true;
        }
        return false;
    }

    /**
     * Unlike checkIsFileExists, this searches the whole Drive for the title, not just one folder;
     * it always returns false.
     */
    private boolean deleteIfFileExists(){

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, DRIVE_FILE_NAME))
                .build();
        DriveApi.MetadataBufferResult cont = Drive.DriveApi.query(mGoogleApiClient, query).await();

        if(cont.getStatus().isSuccess()){
            MetadataBuffer mdb=cont.getMetadataBuffer();
            cleanTrashed(mdb);
        }
        return false;

    }

    /**
     * Matches items titled DRIVE_FILE_NAME that have the folder MIME type, and cleans them as the
     * other queries do.
     */
    private boolean checkIsFolderExists(){

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, DRIVE_FILE_NAME))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, folderMime))
                .build();
        DriveApi.MetadataBufferResult cont = Drive.DriveApi.query(mGoogleApiClient, query).await();

        if(cont.getStatus().isSuccess()){
            MetadataBuffer mdb=cont.getMetadataBuffer();
            int contentsCount=cleanTrashed(mdb);
            if (contentsCount>0) return true;
        }
        return false;

    }

    /**
     * Copies the local database into fresh Drive contents in 1024-byte chunks, then creates the
     * file in the folder with the SQLite MIME type. The result is the status of a metadata fetch
     * on the new file, so success means the created file could be read back.
     */
    private com.google.android.gms.common.api.Status createFileOnDrive(DriveFolder folder){

        DriveApi.DriveContentsResult fileResult =
                Drive.DriveApi.newDriveContents(mGoogleApiClient).await();

        if (!fileResult.getStatus().isSuccess()) {
            return fileResult.getStatus();
        }else{
            DriveContents fileStr = fileResult.getDriveContents();
            // The cast assumes the contents stream is a FileOutputStream.
            FileOutputStream fileOS = ((FileOutputStream) fileStr.getOutputStream());
            try {
                File sdbFile = context.getDatabasePath("User.db");
                FileInputStream fis=new FileInputStream(sdbFile);
                byte[] string = new byte[1024];
                int read;
                // read returns -1 at end of file, which ends the loop.
                while ((read = fis.read(string)) > 0) {
                    fileOS.write(string, 0, read);
                }
                fileOS.flush();
                fileOS.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            MetadataChangeSet metaDataChangeSet = new MetadataChangeSet.Builder()
                    .setTitle(DRIVE_FILE_NAME)
                    .setMimeType("application/x-sqlite3")
                    .build();

            DriveFolder.DriveFileResult fileFolder =
                    folder.createFile(mGoogleApiClient, metaDataChangeSet, fileStr).await();
            if (!fileFolder.getStatus().isSuccess()) {
                return fileFolder.getStatus();
            }
            // Stored before the metadata fetch so that the clean-up after a successful export
            // keeps this file.
            newFileId=fileFolder.getDriveFile().getDriveId();
            DriveResource.MetadataResult md=fileFolder.getDriveFile().getMetadata(mGoogleApiClient).await();
            return md.getStatus();
        }
    }

    /**
     * Creates the folder in the root; returns null if creation fails, which makes doInBackground
     * return null.
     */
    private DriveFolder createFolderOnDrive() {

        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(driveFolderName)
                .setMimeType(folderMime)
                .build();
        DriveFolder.DriveFolderResult result=Drive.DriveApi.getRootFolder(mGoogleApiClient)
                .createFolder(mGoogleApiClient,changeSet).await();

        if (!result.getStatus().isSuccess()) {
            return null;
        }
        return result.getDriveFolder();
    }


    /**
     * Sorts newest first and cleans the results, which deletes same-named folders that are already
     * trashed. If any were untrashed, it uses the first buffer entry; otherwise it creates a new
     * folder. It returns null if the query fails.
     */
    private DriveFolder getFolder(){
        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.CREATED_DATE).build();
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, driveFolderName))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"))
                .setSortOrder(sortOrder)
                .build();
        DriveApi.MetadataBufferResult cont = Drive.DriveApi.query(mGoogleApiClient, query).await();
        if(cont.getStatus().isSuccess()){

            MetadataBuffer mdb=cont.getMetadataBuffer();
            int contentsCount=cleanTrashed(mdb);
            DriveFolder folder=null;
            if (contentsCount>0) {
                Metadata md = mdb.get(0);
                folder = md.getDriveId().asDriveFolder();
            }else{
                folder=createFolderOnDrive();
            }
            return folder;
        }
        return null;
    }


    /**
     * Picks the newest untrashed child titled DRIVE_FILE_NAME. It returns null when the query
     * fails or finds nothing, the open status when opening fails, and otherwise the open status
     * after the copy.
     */
    private com.google.android.gms.common.api.Status readFileFromDrive(DriveFolder folder){

        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.CREATED_DATE).build();
        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.eq(SearchableField.TITLE, DRIVE_FILE_NAME),
                        Filters.eq(SearchableField.TRASHED, false)))
                 .setSortOrder(sortOrder)
                .build();
        DriveApi.MetadataBufferResult cont = folder.queryChildren(mGoogleApiClient,query).await();
        if(!cont.getStatus().isSuccess()){
            return null;
        }else{
            if(cont.getMetadataBuffer().getCount()==0) return null;
            Metadata md = cont.getMetadataBuffer().get(0);
            md.getModifiedDate();
            DriveApi.DriveContentsResult fileResult = md.getDriveId().asDriveFile().open(
                    mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
            if (!fileResult.getStatus().isSuccess()) {
                return fileResult.getStatus();
            }
            InputStream fileIS=fileResult.getDriveContents().getInputStream();
            try {
                File sdbFile = context.getDatabasePath("Import.db");
                // Creates the databases directory if it is missing, so the FileOutputStream can be
                // opened.
                sdbFile.getParentFile().mkdirs();
                // append is false, so any earlier "Import.db" is overwritten.
                FileOutputStream fos=new FileOutputStream(sdbFile,false);
                byte[] string = new byte[1024];
                int read;
                while ((read = fileIS.read(string)) > 0) {
                    fos.write(string, 0, read);
                }
                fos.flush();
                fos.close();
                fileIS.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is deleted so that a broken "Import.db" is not left behind.
                context.getDatabasePath("Import.db").delete();
                return null;
            }
            // Success is reported only when the local copy completed without an IOException.
            return fileResult.getStatus();
        }
    }


    /**
     * Returns on a failed status and does nothing on success.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileCreationCallback = new
            ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    if (!result.getStatus().isSuccess()) {
                        return;
                    }
                }
            };

    /**
     * Logs change events for Drive resources.
     */
    private final ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onChange(ChangeEvent event) {
            Log.w("Drive", String.format("File change event: %s", event));
            event.hasContentChanged();
        }
    };




    /**
     * onFileExportFinished follows every export and every failed import; onFileDownloadFinished
     * follows only a successful import.
     */
    public interface OnDriveListener {
        void onFileExportFinished();
        void onFileDownloadFinished();
    }
}
