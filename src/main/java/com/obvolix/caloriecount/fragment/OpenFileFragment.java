/*
 * Lets the user pick the folder used for import by browsing directories, starting from the path
 * saved under "import.path" or the public Downloads directory. onCreateView resolves the start
 * folder, fills fileList with its subdirectories and wires the buttons. Tapping a row or the up
 * button changes importFolder and calls updateFilesList, which refills the same list in place.
 * Save stores the chosen path only if the folder is writable, then notifies the hosting activity's
 * listener; cancel notifies it without saving.
 */
package com.obvolix.caloriecount.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.OpenFileListAdapter;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;

import java.io.File;
import java.util.ArrayList;

public class OpenFileFragment extends BaseFragment {
    public static final String TAG = "openFileFragment";

    private OpenFileListAdapter openFileAdapter;
    private ArrayList<File> fileList;
    private File importFolder;
    private View v;
    /**
     * Host callback; it is assigned in onAttach only when the context is an AppCompatActivity, and
     * both buttons call it.
     */
    private FreeCalorieDF.OnButtonClickListener listener;

    public OpenFileFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            try {
                listener = (FreeCalorieDF.OnButtonClickListener) context;
            } catch (ClassCastException e) {
                // Rethrown with a message naming the host, so a host without the interface fails
                // at attach time rather than on a button press.
                throw new ClassCastException(context.toString() + " must implement OnButtonClickListener");
            }
        }
    }

    public static OpenFileFragment newInstance() {
        OpenFileFragment fragment = new OpenFileFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_open_file, container, false);
        SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        importFolder = new File(shared_pref.getString("import.path", ""));
        // A missing preference returns the empty default, giving an empty path, so the Downloads
        // directory is used instead.
        if (importFolder.getPath().equals("")) {
            importFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!importFolder.exists()) importFolder.mkdirs();
        } else {
            if (!importFolder.exists()) {
                // If a stored folder no longer exists and cannot be recreated, browsing falls back
                // to Downloads rather than an unusable path.
                if (!importFolder.mkdirs()) {
                    importFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!importFolder.exists()) importFolder.mkdirs();
                }
            }
        }
        File importFile = new File(importFolder, "CalorieCountUser.db");
        fileList = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, so the list then stays
        // empty; plain files are skipped and only subdirectories can be entered.
        File[] fileArray = importFolder.listFiles();
        if (fileArray != null) {
            for (int i = 0; i < fileArray.length; i++)
                if (fileArray[i].isDirectory()) fileList.add(fileArray[i]);
        }
        ListView fileListView = (ListView) v.findViewById(R.id.list);

        // The adapter holds this same list object, so updateFilesList must clear and refill it
        // rather than assign a new list, or notifyDataSetChanged would show stale rows.
        openFileAdapter = new OpenFileListAdapter(getActivity(), fileList);
        fileListView.setAdapter(openFileAdapter);

        TextView fileName = (TextView) v.findViewById(R.id.path);
        TextView fileSize = (TextView) v.findViewById(R.id.parent);
        fileName.setText(importFolder.getAbsolutePath());
        fileName.setBackgroundColor(getInterfaceColor());

        ImageButton upFolderButton = (ImageButton) v.findViewById(R.id.upFolder);
        // The file system root has no parent, so the up button is hidden there.
        if (importFolder.getParent() != null) upFolderButton.setVisibility(View.VISIBLE);
        else upFolderButton.setVisibility(View.GONE);

        (upFolderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importFolder = importFolder.getParentFile();
                updateFilesList();
            }
        });

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes fileList directly because the adapter displays that list in
                // the same order.
                importFolder = fileList.get(position);
                updateFilesList();
            }
        });

        Button saveButton = (Button) v.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is saved only when the folder can be written; otherwise a toast is
                // shown and the picker stays open.
                if (!importFolder.canWrite()) {
                    String toastString = getResources().getString(R.string.ToastCantWriteFile);
                    Toast.makeText(getActivity(), toastString, Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sp.edit();
                    // apply writes the preference asynchronously, and the relative or absolute
                    // form of the path is kept as given.
                    editor.putString("import.path", importFolder.getPath());
                    editor.apply();
                    listener.onPositiveButtonClick(getTag());
                }
            }
        });

        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports through the same positive callback with this fragment's tag,
                // leaving the stored path unchanged.
                listener.onPositiveButtonClick(getTag());
            }
        });

        blockBackgroundClick(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the directory rows for the current importFolder and refreshes the path label and up
     * button; it reads the field v, so it only works after onCreateView has run.
     */
    private void updateFilesList() {
        fileList.clear();
        File[] fileArray = importFolder.listFiles();
        if (fileArray != null) {
            for (int i = 0; i < fileArray.length; i++)
                if (fileArray[i].isDirectory()) fileList.add(fileArray[i]);
        }
        TextView fileName = (TextView) v.findViewById(R.id.path);
        fileName.setText(importFolder.getAbsolutePath());
        ImageButton upFolderButton = (ImageButton) v.findViewById(R.id.upFolder);
        if (importFolder.getParent() != null) upFolderButton.setVisibility(View.VISIBLE);
        else upFolderButton.setVisibility(View.GONE);
        openFileAdapter.notifyDataSetChanged();
    }
}
