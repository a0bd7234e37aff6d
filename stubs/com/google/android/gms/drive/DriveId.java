// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/** Names one resource: its contents are in base + ".data", its metadata in base + ".properties". */
public class DriveId implements Parcelable {
    private static final String PREFIX = "DriveId:";
    final File base;

    DriveId(File base) {
        this.base = base;
    }

    File dataFile() {
        return new File(base.getPath() + ".data");
    }

    File propertiesFile() {
        return new File(base.getPath() + ".properties");
    }

    public String encodeToString() {
        return PREFIX + base.getPath();
    }

    public static DriveId decodeFromString(String s) {
        if (!s.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Not a DriveId: " + s);
        }
        return new DriveId(new File(s.substring(PREFIX.length())));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DriveId && ((DriveId) other).base.equals(base);
    }

    @Override
    public int hashCode() {
        return base.hashCode();
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(base.getPath());
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(new File(source.readString()));
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
