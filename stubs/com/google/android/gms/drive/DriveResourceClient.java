// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

/** The work is done on the device folder at once; each call gives a finished Task. */
public class DriveResourceClient {
    private final File dir;

    DriveResourceClient(File dir) {
        this.dir = dir;
    }

    public Task<MetadataBuffer> query(Query query) {
        return Tasks.forResult(new MetadataBuffer(DriveStore.query(dir, query, null)));
    }

    public Task<DriveFolder> getRootFolder() {
        try {
            return Tasks.forResult(DriveStore.root(dir));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder folder, MetadataChangeSet changes, DriveContents contents) {
        try {
            File data = contents == null ? null : contents.close();
            return Tasks.forResult(DriveStore.create(folder.getDriveId(), changes, data).asDriveFile());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> openFile(DriveFile file, int mode) {
        try {
            DriveStore.read(file.getDriveId());
            return Tasks.forResult(new DriveContents(file.getDriveId(), mode));
        } catch (ApiException | IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changes) {
        try {
            contents.commit(changes);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            contents.discard();
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        try {
            return Tasks.forResult(DriveStore.read(resource.getDriveId()));
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }
}
