/*
 * Lists the eatings saved as one separator-joined string in default shared preferences, and lets
 * the user move them up, move them down or delete them through a long-press context menu.
 * onCreateView parses the "eatingsList" and "eatingsInner" strings into lists and builds one row
 * per entry. Rows that also appear in "eatingsInner" are greyed out, and only the others get the
 * context menu. onCreateContextMenu records the pressed row; onContextItemSelected edits
 * eatingsIDList, writes it back to preferences, pushes new positions to the eating table and swaps
 * in a fresh instance to redraw. addEating appends an entry with a counter-based suffix but does
 * not redraw.
 */
package com.obvolix.caloriecount.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;

import java.util.ArrayList;

public class SettingsEatingsFragment extends Fragment {

    public static final String TAG = "settingsEatingsFragment";

    /**
     * Entries of "eatingsList" with empty pieces dropped; addEating writes them as name#%#number,
     * and the whole entry string is used as the row ID that is compared, stored and passed to the
     * eating table.
     */
    private String [] eatingsID;
    private ArrayList<String> eatingsIDList;
    /**
     * Display names, the text before the first "#%#" of each entry, read by the same index as
     * eatingsID when rows are built.
     */
    private String [] eatings;
    private ArrayList<String> eatingsNamesList;
    /**
     * Entries listed under "eatingsInner"; a row whose full ID equals one of these is shown greyed
     * and gets no move or delete menu.
     */
    private String [] eatingsInner;
    private ArrayList<String> eatingsInnerList;
    private SharedPreferences prefs;
    /**
     * Joins entries in the stored list; every save appends it after each entry, e.g. A#!#B#!#, so
     * the saved string always ends with a separator.
     */
    private String separator = "#!#";
    /**
     * Separates an entry's display name from its numeric suffix.
     */
    private String separatorIn = "#%#";
    /**
     * Row under the last long-press, set in onCreateContextMenu and read in onContextItemSelected,
     * so a menu choice acts on the row whose menu was opened.
     */
    private View selectedView;

    public SettingsEatingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String eatingsStr = prefs.getString("eatingsList", "");

        // An unset preference gives "", which splits into a single empty piece; the filter below
        // drops it, so an empty list yields no rows. Neither separator holds regex metacharacters,
        // so split matches them literally.
        eatingsID = eatingsStr.split(separator);
        eatingsIDList = new ArrayList<>();
        for (int i = 0; i < eatingsID.length; i++) {
            if (!eatingsID[i].isEmpty()) {
                eatingsIDList.add(eatingsID[i]);
            }
        }
        eatingsID = eatingsIDList.toArray(new String[eatingsIDList.size()]);

        eatingsNamesList = new ArrayList<>();
        for (int i = 0; i < eatingsID.length; i++) {
            if (!eatingsID[i].isEmpty()) {
                // Taking only the first piece makes the name everything before "#%#"; an entry
                // without that separator is used whole as its name.
                String [] tmp = eatingsID[i].split(separatorIn);
                if (tmp.length > 0) {
                    eatingsNamesList.add(tmp[0]);
                }
            }
        }
        eatings = eatingsNamesList.toArray(new String [eatingsNamesList.size()]);

        eatingsStr = prefs.getString("eatingsInner", "");
        eatingsInner = eatingsStr.split(separator);
        eatingsInnerList = new ArrayList<>();
        for (int i = 0; i < eatingsInner.length; i++) {
            if (!eatingsInner[i].isEmpty()) {
                eatingsInnerList.add(eatingsInner[i]);
            }
        }
        eatingsInner = eatingsInnerList.toArray(new String[eatingsInnerList.size()]);

        View v = inflater.inflate(R.layout.fragment_settings_eatings, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.SettingsEatings);

        for (int i = 0; i < eatingsID.length; i++) {
            View base = inflater.inflate(R.layout.settings_eating_item, null);
            TextView textView = (TextView) base.findViewById(R.id.EatingName);

            // Linear scan that needs exact string equality with the full entry, suffix included.
            boolean isInner = false;
            for (int j = 0; j < eatingsInner.length; j++) {
                if (eatingsInner[j].equals(eatingsID[i])) {
                    isInner = true;
                    break;
                }
            }

            textView.setText(eatings[i]);
            // Inner rows get the divider colour and are never registered for a context menu, so
            // they cannot be moved or deleted here.
            if (isInner) {
                textView.setTextColor(getResources().getColor(R.color.background_divider));
            } else {
                registerForContextMenu(base);
            }

            TextView textViewID = (TextView) base.findViewById(R.id.ItemID);
            textViewID.setText(eatingsID[i]);
            layout.addView(base);

            // Dividers go only between rows, so three entries get two dividers.
            if (i < eatings.length-1) {
                View divider = inflater.inflate(R.layout.divider_horizontal, null);
                layout.addView(divider);
            }
        }

        // Setting a listener, even an empty one, makes the root clickable, so taps on blank areas
        // stop at this view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        int id = v.getId();
        selectedView = v;

        // The menu is inflated only for an EatingItem row and only while more than one entry
        // exists, so a lone eating offers no menu.
        if (id == R.id.EatingItem && eatingsIDList.size() > 1) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.settings_eatings_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.moveup_m) {
            // The full entry ID comes from the row's ItemID text, not from its displayed name.
            String id = ((TextView)selectedView.findViewById(R.id.ItemID)).getText().toString();

            for (int i = 0; i < eatingsIDList.size(); i++) {
                String idListItem = eatingsIDList.get(i);

                // The first entry cannot go up, hence i > 0; for [A,B,C], moving B (i=1) removes
                // it, drops i to 0 and reinserts it, giving [B,A,C].
                if (id.equals(idListItem) && i > 0) {
                    eatingsIDList.remove(i);
                    i--;
                    eatingsIDList.add(i, id);

                    // The whole list is rewritten so the saved order matches the new one.
                    SharedPreferences.Editor editor = prefs.edit();

                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < eatingsIDList.size(); j++) {
                        builder.append(eatingsIDList.get(j));
                        builder.append(separator);
                    }

                    editor.putString("eatingsList", builder.toString());
                    // After saving, the two entries at i and i+1, the pair that swapped, are given
                    // those positions in the eating table.
                    editor.apply();

                    ((CalorieCount)getActivity().getApplication()).getUserDatabase()
                            .getEatingTable().updadeEatingIndex(eatingsIDList.get(i), i);
                    ((CalorieCount)getActivity().getApplication()).getUserDatabase()
                            .getEatingTable().updadeEatingIndex(eatingsIDList.get(i + 1), i + 1);

                    // A new instance replaces this one in containerEatings, so onCreateView
                    // re-reads the saved string and draws the new order.
                    SettingsEatingsFragment fragment = new SettingsEatingsFragment();

                    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.containerEatings, fragment);
                    transaction.commit();

                    // Stops after one swap, because i was changed inside the loop and the moved ID
                    // is still in the list.
                    break;
                }
            }

            return true;
        }

        if (item.getItemId() == R.id.movedown_m) {
            String id = ((TextView)selectedView.findViewById(R.id.ItemID)).getText().toString();

            for (int i = 0; i < eatingsIDList.size(); i++) {
                String idListItem = eatingsIDList.get(i);

                // The last entry cannot go down; for [A,B,C], moving B removes it to give [A,C],
                // inserts it at i=2 to give [A,C,B], then writes positions for i and i-1.
                if (id.equals(idListItem) && i < eatingsIDList.size()-1) {
                    eatingsIDList.remove(i);
                    i++;
                    eatingsIDList.add(i, id);

                    SharedPreferences.Editor editor = prefs.edit();

                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < eatingsIDList.size(); j++) {
                        builder.append(eatingsIDList.get(j));
                        builder.append(separator);
                    }

                    editor.putString("eatingsList", builder.toString());
                    editor.apply();

                    ((CalorieCount)getActivity().getApplication()).getUserDatabase()
                            .getEatingTable().updadeEatingIndex(eatingsIDList.get(i), i);
                    ((CalorieCount)getActivity().getApplication()).getUserDatabase()
                            .getEatingTable().updadeEatingIndex(eatingsIDList.get(i - 1), i - 1);

                    SettingsEatingsFragment fragment = new SettingsEatingsFragment();

                    final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.containerEatings, fragment);
                    transaction.commit();

                    break;
                }
            }

            return true;
        }

        if (item.getItemId() == R.id.delete_m) {
            String id = ((TextView)selectedView.findViewById(R.id.ItemID)).getText().toString();

            // Removes by value, dropping the first entry equal to the row's ID.
            eatingsIDList.remove(id);

            SharedPreferences.Editor editor = prefs.edit();

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < eatingsIDList.size(); i++) {
                builder.append(eatingsIDList.get(i));
                builder.append(separator);
            }

            editor.putString("eatingsList", builder.toString());
            editor.apply();

            // Removal shifts every later entry up by one, so each remaining non-inner entry has
            // its position written again; inner entries are skipped.
            for (int i = 0; i < eatingsIDList.size(); i++) {
                String idListItem = eatingsIDList.get(i);
                if (!eatingsInnerList.contains(idListItem)) {
                    ((CalorieCount) getActivity().getApplication()).getUserDatabase().getEatingTable()
                            .updadeEatingIndex(idListItem, eatingsIDList.indexOf(idListItem));
                }
            }

            SettingsEatingsFragment fragment = new SettingsEatingsFragment();

            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.containerEatings, fragment);
            transaction.commit();

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Needs prefs, so it must run after onCreateView. The suffix comes from the "eatingID"
     * counter, which starts at 100 when unset and is bumped in the same write; adding "Snack"
     * first stores "Snack#%#100" and sets the counter to 101. The view is not rebuilt here.
     */
    public void addEating(String text) {
        int id = prefs.getInt("eatingID", 100);

        eatingsIDList.add(text+separatorIn+id);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < eatingsIDList.size(); i++) {
            builder.append(eatingsIDList.get(i));
            builder.append(separator);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("eatingsList", builder.toString());
        id++;
        editor.putInt("eatingID", id);
        editor.apply();
    }
}
