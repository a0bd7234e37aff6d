package com.obvolix.caloriecount.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the folder chooser: the folder names of the list that OpenFileFragment shares and
 * refills in place.
 */
public class OpenFileListAdapter extends ArrayAdapter<File> {

    public OpenFileListAdapter(Context context, ArrayList<File> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class first binds File.toString, the full path, and this overwrites it.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Only the last path element is shown. The list is refilled in place, so the adapter shows
        // whatever it now holds.
        view.setText(getItem(position).getName());
        return view;
    }
}
