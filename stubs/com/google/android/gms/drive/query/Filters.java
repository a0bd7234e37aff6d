// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see com.google.android.gms.drive.DriveStore). Plain replacement, not
// Google's code.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filters {
    public static Filter or(final Filter... filters) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                for (Filter f : filters) {
                    if (f.matches(metadata)) return true;
                }
                return false;
            }
        };
    }

    public static Filter and(final Filter... filters) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                for (Filter f : filters) {
                    if (!f.matches(metadata)) return false;
                }
                return true;
            }
        };
    }

    public static <T> Filter eq(final SearchableField<T> field, final T value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                return value.equals(field.valueOf(metadata));
            }
        };
    }
}
