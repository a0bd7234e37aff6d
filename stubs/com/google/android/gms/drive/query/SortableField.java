// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see com.google.android.gms.drive.DriveStore). Plain replacement, not
// Google's code.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Date;

/**
 * Only two fields exist in this stub, fewer than the library offers.
 */
public final class SortableField {
    public static final SortableField MODIFIED_DATE = new SortableField(true);
    public static final SortableField CREATED_DATE = new SortableField(false);

    private final boolean modified;

    private SortableField(boolean modified) {
        this.modified = modified;
    }

    Date valueOf(Metadata m) {
        return modified ? m.getModifiedDate() : m.getCreatedDate();
    }
}
