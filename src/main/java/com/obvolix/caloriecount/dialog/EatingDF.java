/*
 * Shows a list of meal names and returns the chosen entry to a target fragment. The arguments must
 * hold a string array under BUNDLE_EATINGS_LIST, where each entry starts with a name followed by
 * "#%#" and further fields. Tapping a row sends the whole raw entry, the shown name and the
 * BUNDLE_SELECTED_POSITION argument to the target's onActivityResult with RESULT_OK, then
 * dismisses the dialog.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvolix.caloriecount.R;

import java.util.ArrayList;

public class EatingDF extends DialogFragment {

    public static final String TAG = "eating.dialog.fragment";
    public static final String EXTRA_EATING_ID = "eating.id";
    public static final String EXTRA_EATING_NAME = "eating.name";
    public static final String EXTRA_SELECTED_POSITION = "extra.selected.position";
    public static final String BUNDLE_EATINGS_LIST = "eatings.list";
    public static final String BUNDLE_SELECTED_POSITION = "bundle.selected.position";

    private String[] eatingIds;

    public static EatingDF newInstance() {

        Bundle args = new Bundle();

        EatingDF fragment = new EatingDF();
        fragment.setArguments(args);

        return fragment;
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().
                inflate(R.layout.fragment_eating_list, null);
        adb.setView(view);

        ListView list = view.findViewById(R.id.list);

        // The loop below iterates this array directly, so the arguments must contain it.
        eatingIds = getArguments().getStringArray(BUNDLE_EATINGS_LIST);
        ArrayList<String> listName = new ArrayList<>();
        ArrayList<String> listIds = new ArrayList<>();

        for (String stringArray: eatingIds){
            // The separator has no regex metacharacters, so it matches literally, e.g.
            // "Breakfast#%#3" gives name "Breakfast".
            String[] array = stringArray.split("#%#");
            // Entries with an empty name are skipped; the kept raw entries are tracked alongside
            // so list positions match eatingIds indexes.
            if(array.length>0 && !array[0].isEmpty()) {
                listName.add(array[0]);
                listIds.add(stringArray);
            }
        }

        String[] eatingNames = listName.toArray(new String[listName.size()]);
        // Replaces the raw array with only the kept entries, so the click handler can index it by
        // list position.
        eatingIds = listIds.toArray(new String[listIds.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.eatings_spinner_item, eatingNames);
        adapter.setDropDownViewResource(R.layout.eatings_spinner_item);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_EATING_ID, eatingIds[i]);
                // The position from the arguments is passed back unchanged, defaulting to 0 if
                // absent, so the target can tell which slot it opened the dialog for.
                intent.putExtra(EXTRA_SELECTED_POSITION, getArguments().getInt(BUNDLE_SELECTED_POSITION));

                // The adapter item at position i is the same name kept in listName.
                String itemSelected = (String)adapterView.getAdapter().getItem(i);
                intent.putExtra(EXTRA_EATING_NAME, itemSelected);

                getTargetFragment().
                        onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });

        Dialog dialog = adb.create();
        // The window can be null, so the dim amount is set only when it exists.
        if(dialog.getWindow() != null) {dialog.getWindow().setDimAmount(0.12f);}

        return dialog;
    }
}
