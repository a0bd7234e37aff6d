// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see com.google.android.gms.drive.DriveStore). Plain replacement, not
// Google's code.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** The items that every filter accepts, in the sort order (used by the device-folder replacement). */
    public List<Metadata> select(List<Metadata> items) {
        List<Metadata> out = new ArrayList<>();
        for (Metadata m : items) {
            if (Filters.and(filters.toArray(new Filter[0])).matches(m)) out.add(m);
        }
        if (sortOrder != null) Collections.sort(out, sortOrder);
        return out;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
