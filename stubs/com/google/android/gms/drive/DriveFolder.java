// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;

/**
 * Works at once on DriveStore's device folder, never using the client, and returns finished
 * PendingResults; an IOException while creating becomes RESULT_INTERNAL_ERROR.
 */
public class DriveFolder extends DriveResource {
    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return DriveResults.of(Status.RESULT_SUCCESS, new MetadataBuffer(
                DriveStore.query(driveId.base.getParentFile(), query, driveId.base.getName())));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changes,
                                                     DriveContents contents) {
        try {
            return DriveResults.of(Status.RESULT_SUCCESS,
                    DriveStore.create(driveId, changes, contents == null ? null : contents.close()).asDriveFile());
        } catch (IOException e) {
            return DriveResults.of(Status.RESULT_INTERNAL_ERROR, null);
        }
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changes) {
        MetadataChangeSet folder = new MetadataChangeSet.Builder().setTitle(changes.title).setMimeType(MIME_TYPE).build();
        try {
            return DriveResults.of(Status.RESULT_SUCCESS, DriveStore.create(driveId, folder, null).asDriveFolder());
        } catch (IOException e) {
            return DriveResults.of(Status.RESULT_INTERNAL_ERROR, null);
        }
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }
}
