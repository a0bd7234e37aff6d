// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriveClient {
    private final Context context;
    private final File dir;

    DriveClient(Context context, File dir) {
        this.context = context.getApplicationContext();
        this.dir = dir;
    }

    /** The device folder is always current: there is nothing to sync. */
    public Task<Void> requestSync() {
        return Tasks.forResult(null);
    }

    /** Opens DrivePickerActivity on the files that the options' filter selects, newest first. */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Query.Builder builder = new Query.Builder();
        if (options.filter != null) builder.addFilter(options.filter);
        builder.setSortOrder(new SortOrder.Builder().addSortDescending(SortableField.MODIFIED_DATE).build());
        List<Metadata> found = DriveStore.query(dir, builder.build(), null);
        ArrayList<DriveId> ids = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (Metadata m : found) {
            ids.add(m.getDriveId());
            titles.add(m.getTitle() + "  " + android.text.format.DateFormat.getDateFormat(context).format(m.getModifiedDate())
                    + " " + android.text.format.DateFormat.getTimeFormat(context).format(m.getModifiedDate()));
        }
        Intent intent = new Intent(context, DrivePickerActivity.class)
                .putParcelableArrayListExtra(DrivePickerActivity.EXTRA_IDS, ids)
                .putStringArrayListExtra(DrivePickerActivity.EXTRA_TITLES, titles);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return Tasks.forResult(pendingIntent.getIntentSender());
    }
}
