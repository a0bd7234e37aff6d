// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * The device folder behind the replacement: files/drive/<account>/ holds, for each file or folder, "<id>.data"
 * (the contents) and "<id>.properties" (title, mimeType, trashed, created, modified, parent).
 */
final class DriveStore {
    /** Status code of a resource that is no longer there. */
    static final int RESOURCE_NOT_AVAILABLE = 1502;
    static final String TITLE = "title";
    static final String MIME_TYPE = "mimeType";
    static final String TRASHED = "trashed";
    static final String CREATED = "created";
    static final String MODIFIED = "modified";
    static final String PARENT = "parent";
    private static final String ROOT = "root";

    private DriveStore() {
    }

    static File folder(Context context, String account) {
        File dir = new File(context.getFilesDir(), "drive/" + account);
        dir.mkdirs();
        return dir;
    }

    static DriveFolder root(File dir) throws IOException {
        DriveId id = new DriveId(new File(dir, ROOT));
        if (!id.propertiesFile().exists()) {
            MetadataChangeSet changes = new MetadataChangeSet.Builder()
                    .setTitle("My Drive").setMimeType(DriveFolder.MIME_TYPE).build();
            write(id, newProperties(changes, ""));
        }
        return id.asDriveFolder();
    }

    static Metadata read(DriveId id) throws ApiException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(id.propertiesFile())) {
            p.load(in);
        } catch (IOException e) {
            throw new ApiException(new Status(RESOURCE_NOT_AVAILABLE, id.encodeToString()));
        }
        return new Metadata(id, p);
    }

    static void write(DriveId id, Properties p) throws IOException {
        try (OutputStream out = new FileOutputStream(id.propertiesFile())) {
            p.store(out, null);
        }
    }

    /** Creates a file or folder in the parent's folder; contents, when given, is moved in as its data. */
    static DriveId create(DriveId parent, MetadataChangeSet changes, File contents) throws IOException {
        DriveId id = new DriveId(new File(parent.base.getParentFile(), UUID.randomUUID().toString()));
        if (contents != null) {
            if (!contents.renameTo(id.dataFile())) throw new IOException("Cannot move " + contents);
        } else if (!DriveFolder.MIME_TYPE.equals(changes.mimeType)) {
            id.dataFile().createNewFile();
        }
        write(id, newProperties(changes, parent.base.getName()));
        return id;
    }

    private static Properties newProperties(MetadataChangeSet changes, String parent) {
        String now = Long.toString(System.currentTimeMillis());
        Properties p = new Properties();
        p.setProperty(TITLE, changes.title == null ? "" : changes.title);
        p.setProperty(MIME_TYPE, changes.mimeType == null ? "application/octet-stream" : changes.mimeType);
        p.setProperty(TRASHED, "false");
        p.setProperty(CREATED, now);
        p.setProperty(MODIFIED, now);
        p.setProperty(PARENT, parent);
        return p;
    }

    /** Applies changes and the new modified date to a resource's metadata. */
    static void update(DriveId id, MetadataChangeSet changes, boolean trashed) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(id.propertiesFile())) {
            p.load(in);
        }
        if (changes != null && changes.title != null) p.setProperty(TITLE, changes.title);
        if (changes != null && changes.mimeType != null) p.setProperty(MIME_TYPE, changes.mimeType);
        if (trashed) p.setProperty(TRASHED, "true");
        p.setProperty(MODIFIED, Long.toString(System.currentTimeMillis()));
        write(id, p);
    }

    /** Removes a resource and, for a folder, everything in it. */
    static void delete(DriveId id) {
        File dir = id.base.getParentFile();
        for (Metadata m : query(dir, new Query.Builder().build(), id.base.getName())) {
            delete(m.getDriveId());
        }
        id.dataFile().delete();
        id.propertiesFile().delete();
    }

    /** Every file and folder but the root (or only the children of parent when given) that the query selects. */
    static List<Metadata> query(File dir, Query query, String parent) {
        List<Metadata> all = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (!name.endsWith(".properties") || name.equals(ROOT + ".properties")) continue;
                try {
                    Metadata m = read(new DriveId(new File(dir, name.substring(0, name.length() - 11))));
                    if (parent == null || parent.equals(m.getParent())) all.add(m);
                } catch (ApiException e) {
                    // removed while listing
                }
            }
        }
        return query.select(all);
    }
}
