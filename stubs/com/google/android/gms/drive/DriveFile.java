// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
    public static final int MODE_WRITE_ONLY = ParcelFileDescriptor.MODE_WRITE_ONLY;

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /** The listener (download progress) is not used: the contents are on the device already. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
        try {
            DriveStore.read(driveId);
            return DriveResults.of(Status.RESULT_SUCCESS, new DriveContents(driveId, mode));
        } catch (ApiException e) {
            return DriveResults.of(e.getStatus(), null);
        } catch (IOException e) {
            return DriveResults.of(Status.RESULT_INTERNAL_ERROR, null);
        }
    }
}
