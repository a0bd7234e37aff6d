// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveResource {
    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        try {
            return DriveResults.of(Status.RESULT_SUCCESS, DriveStore.read(driveId));
        } catch (ApiException e) {
            return DriveResults.of(e.getStatus(), null);
        }
    }

    public PendingResult<Status> trash(GoogleApiClient client) {
        try {
            DriveStore.update(driveId, null, true);
            return DriveResults.status(Status.RESULT_SUCCESS);
        } catch (IOException e) {
            return DriveResults.status(new Status(DriveStore.RESOURCE_NOT_AVAILABLE));
        }
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        DriveStore.delete(driveId);
        return DriveResults.status(Status.RESULT_SUCCESS);
    }

    public interface MetadataResult extends Result {
    }
}
