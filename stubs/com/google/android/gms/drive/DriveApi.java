// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;

/** The old, client-based API: it works on the folder of the account that is signed in. */
public class DriveApi {
    DriveApi() {
    }

    private static File folder(GoogleApiClient client) {
        Context context = client.getContext();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return DriveStore.folder(context, account == null ? "" : account.getEmail());
    }

    /** The device folder is always current: there is nothing to sync. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return DriveResults.status(Status.RESULT_SUCCESS);
    }

    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        return DriveResults.of(Status.RESULT_SUCCESS, new MetadataBuffer(DriveStore.query(folder(client), query, null)));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            return DriveResults.of(Status.RESULT_SUCCESS, new DriveContents(folder(client)));
        } catch (IOException e) {
            return DriveResults.of(Status.RESULT_INTERNAL_ERROR, null);
        }
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        try {
            return DriveStore.root(folder(client));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
