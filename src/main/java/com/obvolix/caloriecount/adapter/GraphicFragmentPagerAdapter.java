/*
 * Serves one chart page per Graphic in a pager, creating a point, diagram or bar fragment from the
 * Graphic's type, its start and end times and its id. It keeps its own copy of the list given to
 * the constructor; changes to that copy show after updateList, which notifies the pager, and
 * getItemPosition makes every page rebuild on each notification.
 */
package com.obvolix.caloriecount.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvolix.caloriecount.fragment.BarGraphicFragment;
import com.obvolix.caloriecount.fragment.DiagramGraphicFragment;
import com.obvolix.caloriecount.fragment.PointGraphicFragment;
import com.obvolix.caloriecount.object.Graphic;

import java.util.ArrayList;

public class GraphicFragmentPagerAdapter extends FragmentStatePagerAdapter {

    boolean fullChange = false;
    ArrayList<Graphic> list = new ArrayList<>();

    public GraphicFragmentPagerAdapter(FragmentManager fm, ArrayList<Graphic> graphicList) {
        super(fm);
        list.addAll(graphicList);
    }

    @Override
    public Fragment getItem(int position) {
        Graphic graphic = list.get(position);
        // A plain empty Fragment remains the result when the type matches none of the three
        // branches.
        Fragment fragment = new Fragment();

        if (graphic.getType() == Graphic.TYPE_POINT){
            fragment = PointGraphicFragment.newInstance(graphic.getStartTime(), graphic.getEndTime(), graphic.getGraphicId());
        }
        else if (graphic.getType() == Graphic.TYPE_DIAGRAM){
            int mode = graphic.getMode();
            fragment = DiagramGraphicFragment.newInstance(graphic.getStartTime(), graphic.getEndTime(), graphic.getGraphicId(), mode);
        }
        else if (graphic.getType() == Graphic.TYPE_BAR){
            fragment = BarGraphicFragment.newInstance(graphic.getStartTime(), graphic.getEndTime(), graphic.getGraphicId());
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the internal copy, so edits through it change what the pager shows after the next
     * updateList.
     */
    public ArrayList<Graphic> getList() {return list;}

    /**
     * Stores the flag, then notifies the pager of the data change.
     */
    public void updateList(boolean fullChange){
        this.fullChange = fullChange;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on each data change instead
        // of keeping existing fragments.
        return POSITION_NONE;
    }
}
