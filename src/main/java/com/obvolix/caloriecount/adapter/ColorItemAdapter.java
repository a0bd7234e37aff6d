/*
 * Adapter for the interface colour grid that turns each colour string in the list into a sample
 * cell. It reuses recycled cells and only resets their colour, and it uses the position as both
 * item id and index into the list.
 */
package com.obvolix.caloriecount.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.view.ColorSampleView;

import java.util.ArrayList;

/**
 * Cells of the interface colour grid: one colour circle for each Color.parseColor string. The
 * grid's single choice marks the checked cell through its activated background.
 */
public class ColorItemAdapter extends BaseAdapter {

    private FragmentActivity context;
    private ArrayList<String> list;

    public ColorItemAdapter(FragmentActivity context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new cell is inflated only when no recycled view is given; a recycled cell just
            // gets its colour reset.
            convertView = context.getLayoutInflater().inflate(R.layout.color_item, parent, false);
        }
        ColorSampleView sample = (ColorSampleView) convertView.findViewById(R.id.colorSample);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        sample.setColor(Color.parseColor(list.get(position)));
        return convertView;
    }
}
