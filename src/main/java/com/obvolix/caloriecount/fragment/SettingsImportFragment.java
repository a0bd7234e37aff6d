/*
 * Shows the folder used for importing and lets the user choose another through OpenFileActivity.
 * The path comes from the "import.path" preference and falls back to the Downloads folder on
 * external storage when none is saved. Tapping the edit button first checks that
 * WRITE_EXTERNAL_STORAGE is granted; only then is the picker started for a result. On a successful
 * return, the label is refreshed by reading the preference again.
 */
package com.obvolix.caloriecount.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.OpenFileActivity;

import java.io.File;
import java.util.ArrayList;

public class SettingsImportFragment extends Fragment {

    public static final String TAG = "settingsImportFragment";

    private String [] eatingsID;
    private ArrayList<String> eatingsIDList;
    private String [] eatings;
    private ArrayList<String> eatingsNamesList;
    private String [] eatingsInner;
    private ArrayList<String> eatingsInnerList;
    private SharedPreferences prefs;
    private String separator1 = "#%#";
    private String separator2 = "#!#";
    private View selectedView;

    /**
     * Request code given to startActivityForResult and checked in onActivityResult to recognise
     * the picker's return.
     */
    private static final int REQUEST_OPEN_FILE_ACTIVITY = 10;
    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 10;

    private String importPath = "";
    /**
     * Preference key for the chosen import folder; a missing or empty value means the default
     * folder is shown.
     */
    public static final String PREFS_PATH = "import.path";

    public SettingsImportFragment() {
        // Required empty public constructor
    }

    /**
     * Builds an instance with an empty argument bundle; no arguments are read here.
     */
    public static SettingsImportFragment newInstance() {
        SettingsImportFragment fragment = new SettingsImportFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        importPath = prefs.getString(PREFS_PATH, "");
        // An empty stored path is replaced by the external storage root joined with the Downloads
        // directory name, e.g. /storage/emulated/0 gives /storage/emulated/0/Download.
        if (importPath.equals("")) {
            File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            importPath = path.getPath();
        }

        View v = inflater.inflate(R.layout.fragment_settings_import, null);

        TextView tw = (TextView) v.findViewById(R.id.importPath);
        tw.setText(importPath);

        v.findViewById(R.id.editPath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int permissionStatus;

                permissionStatus = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Without the permission the picker is not opened. The user either sees an
                // explanation dialog whose OK button requests it, or is asked directly, and must
                // tap again once it is granted because of the return below.
                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.needPermissionWrite))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(
                                                getActivity(),
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
                                    }
                                })
                                .setNegativeButton(getString(R.string.Cancel), null)
                                .create();
                        alertDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
                    }

                    return;
                }

                Intent newActivity = new Intent(getActivity(), OpenFileActivity.class);
                startActivityForResult(newActivity, REQUEST_OPEN_FILE_ACTIVITY);
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_OPEN_FILE_ACTIVITY) {
                // The path is re-read from preferences rather than taken from the result intent,
                // with the same fallback as onCreateView.
                importPath = prefs.getString(PREFS_PATH, "");
                if (importPath.equals("")) {
                    File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
                    importPath = path.getPath();
                }

                // getView() returns the root built in onCreateView, where the importPath label
                // lives.
                TextView textView = (TextView) getView().findViewById(R.id.importPath);
                textView.setText(importPath);
            }
        }
    }


}
