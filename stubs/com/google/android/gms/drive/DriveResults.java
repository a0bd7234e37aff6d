// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/** One result type for the old API's calls: a status and the value that the call gives; real PendingResults. */
final class DriveResults implements DriveApi.MetadataBufferResult, DriveApi.DriveContentsResult,
        DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult, DriveResource.MetadataResult {
    private final Status status;
    private final Object value;

    private DriveResults(Status status, Object value) {
        this.status = status;
        this.value = value;
    }

    static <R extends com.google.android.gms.common.api.Result> PendingResult<R> of(Status status, Object value) {
        @SuppressWarnings("unchecked")
        R result = (R) new DriveResults(status, value);
        return PendingResults.immediatePendingResult(result);
    }

    static PendingResult<Status> status(Status status) {
        return PendingResults.immediatePendingResult(status);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public MetadataBuffer getMetadataBuffer() {
        return (MetadataBuffer) value;
    }

    @Override
    public DriveContents getDriveContents() {
        return (DriveContents) value;
    }

    @Override
    public DriveFile getDriveFile() {
        return (DriveFile) value;
    }

    @Override
    public DriveFolder getDriveFolder() {
        return (DriveFolder) value;
    }
}
