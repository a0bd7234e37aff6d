// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see com.google.android.gms.drive.DriveStore). Plain replacement, not
// Google's code.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SortOrder implements Comparator<Metadata> {
    private final List<SortableField> fields;
    private final List<Boolean> descending;

    private SortOrder(List<SortableField> fields, List<Boolean> descending) {
        this.fields = fields;
        this.descending = descending;
    }

    @Override
    public int compare(Metadata a, Metadata b) {
        for (int i = 0; i < fields.size(); i++) {
            int c = fields.get(i).valueOf(a).compareTo(fields.get(i).valueOf(b));
            if (c != 0) return descending.get(i) ? -c : c;
        }
        return 0;
    }

    public static class Builder {
        private final List<SortableField> fields = new ArrayList<>();
        private final List<Boolean> descending = new ArrayList<>();

        /**
         * Only descending order can be added in this stub; the library's Builder also has
         * addSortAscending.
         */
        public Builder addSortDescending(SortableField field) {
            fields.add(field);
            descending.add(true);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(fields, descending);
        }
    }
}
