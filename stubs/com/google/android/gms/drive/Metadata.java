// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import java.util.Date;
import java.util.Properties;

public class Metadata {
    private final DriveId driveId;
    private final Properties properties;

    Metadata(DriveId driveId, Properties properties) {
        this.driveId = driveId;
        this.properties = properties;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return properties.getProperty(DriveStore.TITLE);
    }

    public String getMimeType() {
        return properties.getProperty(DriveStore.MIME_TYPE);
    }

    public boolean isTrashed() {
        return Boolean.parseBoolean(properties.getProperty(DriveStore.TRASHED));
    }

    public boolean isFolder() {
        return DriveFolder.MIME_TYPE.equals(getMimeType());
    }

    public Date getCreatedDate() {
        return new Date(Long.parseLong(properties.getProperty(DriveStore.CREATED)));
    }

    public Date getModifiedDate() {
        return new Date(Long.parseLong(properties.getProperty(DriveStore.MODIFIED)));
    }

    String getParent() {
        return properties.getProperty(DriveStore.PARENT, "");
    }
}
