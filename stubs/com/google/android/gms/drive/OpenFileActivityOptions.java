// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

public class OpenFileActivityOptions {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";
    final Filter filter;

    private OpenFileActivityOptions(Filter filter) {
        this.filter = filter;
    }

    /**
     * Sets only the filter, unlike the library's Builder.
     */
    public static class Builder {
        private Filter filter;

        public Builder setSelectionFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(filter);
        }
    }
}
