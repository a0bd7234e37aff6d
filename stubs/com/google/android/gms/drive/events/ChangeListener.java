// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see com.google.android.gms.drive.DriveStore). Plain replacement, not
// Google's code.
package com.google.android.gms.drive.events;

public interface ChangeListener {
    void onChange(ChangeEvent event);
}
