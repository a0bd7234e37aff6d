// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see com.google.android.gms.drive.DriveStore). Plain replacement, not
// Google's code.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class SearchableField<T> {
    public static final SearchableField<String> TITLE = new SearchableField<>(0);
    public static final SearchableField<String> MIME_TYPE = new SearchableField<>(1);
    public static final SearchableField<Boolean> TRASHED = new SearchableField<>(2);

    private final int field;

    private SearchableField(int field) {
        this.field = field;
    }

    Object valueOf(Metadata m) {
        switch (field) {
            case 0:
                return m.getTitle();
            case 1:
                return m.getMimeType();
            default:
                return m.isTrashed();
        }
    }
}
