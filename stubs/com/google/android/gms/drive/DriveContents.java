// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Read-only contents read the file's data; write-only contents write a side file that commit moves in place. */
public class DriveContents {
    private final DriveId driveId;
    private final File file;
    private InputStream in;
    private FileOutputStream out;

    DriveContents(DriveId driveId, int mode) throws IOException {
        this.driveId = driveId;
        if (mode == DriveFile.MODE_READ_ONLY) {
            file = driveId.dataFile();
            in = new FileInputStream(file);
        } else {
            file = new File(driveId.base.getPath() + ".new");
            out = new FileOutputStream(file, false);
        }
    }

    /** New contents, not yet in any file (the old API's newDriveContents). */
    DriveContents(File dir) throws IOException {
        driveId = null;
        file = File.createTempFile("contents", ".new", dir);
        out = new FileOutputStream(file, false);
    }

    /**
     * Null unless opened read-only, where Google's class throws IllegalStateException; the same
     * goes for getOutputStream on read-only contents.
     */
    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /** Closes the streams and returns the file behind them. */
    File close() throws IOException {
        if (in != null) in.close();
        if (out != null) out.close();
        return file;
    }

    void commit(MetadataChangeSet changes) throws IOException {
        close();
        if (out != null && !file.renameTo(driveId.dataFile())) throw new IOException("Cannot commit " + file);
        DriveStore.update(driveId, changes, false);
    }

    void discard() throws IOException {
        close();
        if (out != null) file.delete();
    }
}
