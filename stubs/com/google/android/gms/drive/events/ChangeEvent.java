// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see com.google.android.gms.drive.DriveStore). Plain replacement, not
// Google's code.
package com.google.android.gms.drive.events;

/** A change to a resource; the replacement sends none, as nothing registers a listener. */
public final class ChangeEvent {
    private final boolean contentChanged;

    ChangeEvent(boolean contentChanged) {
        this.contentChanged = contentChanged;
    }

    public boolean hasContentChanged() {
        return contentChanged;
    }
}
