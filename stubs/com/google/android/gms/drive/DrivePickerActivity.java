// Stand-in for Google Drive (play-services-drive is not served): a small working replacement that keeps files and
// their metadata in a folder on the device (see DriveStore). Plain replacement, not Google's code.
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** The Drive file picker: lists the files it is given; a tap hands the chosen file's DriveId back. */
public class DrivePickerActivity extends ListActivity {
    static final String EXTRA_IDS = "drive.ids";
    static final String EXTRA_TITLES = "drive.titles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getIntent().getStringArrayListExtra(EXTRA_TITLES)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<DriveId> ids = getIntent().getParcelableArrayListExtra(EXTRA_IDS);
        setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, ids.get(position)));
        finish();
    }
}
