/*
 * Pages through 61 consecutive days, one DayFragment per day, with the given date at index 30.
 * updateList picks the refresh mode: with fullChange false, getItemPosition tells each live
 * fragment to reload its data and keeps it; with fullChange true it returns POSITION_NONE, so the
 * pager drops the fragments and builds new ones through getItem.
 */
package com.obvolix.caloriecount.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.obvolix.caloriecount.fragment.DayFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class DayFragmentPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<Calendar> list = new ArrayList<>();
    boolean fullChange = false;

    public DayFragmentPagerAdapter(FragmentManager fragmentManager, Calendar date) {
        super(fragmentManager);
        createDaysList(date);
    }

    @Override
    public int getItemPosition(Object object){

        // notifyDataSetChanged calls this for each live fragment, so the fullChange flag set in
        // updateList decides how they refresh.
        if (!fullChange){
            //update only content of itemS
            ((DayFragment) object).setAllChanged(true);
            ((DayFragment) object).loadDataAsync();
            return POSITION_UNCHANGED;

        } else {
            //full reload all content
            return POSITION_NONE;
        }

    }

    @Override
    public Fragment getItem(int position) {

        DayFragment dayFragment = DayFragment.newInstance(list.get(position), position);

        Log.w("Position", Integer.toString(position));
        return dayFragment;

    }


    @Override
    public int getCount() {
        return list.size();
    }

    public ArrayList<Calendar> getList() {
        return list;
    }

    public void updateList(boolean fullChange){
        this.fullChange = fullChange;
        this.notifyDataSetChanged();
    }

    /**
     * The middle entry is the passed date; the neighbors are counted from that date.
     */
    public void createDaysList(Calendar current){
        // The passed Calendar itself is stored, not a clone, so later changes to it also change
        // this entry.
        list.clear();
        //add today
        list.add(current);
        // Days 1 to 30 after the date are appended in order, giving indexes 31 to 60 once the
        // earlier days are in.
        for (int i=0; i<30; i++){
            Calendar dat = (Calendar) current.clone();
            dat.add(Calendar.DAY_OF_MONTH, i+1);
            list.add(dat);
        }
        // Each earlier day is inserted at index 0, going one day further back each time, so the
        // list stays in ascending date order.
        for (int i=0; i<30; i++){
            Calendar dat = (Calendar) current.clone();
            dat.add(Calendar.DAY_OF_MONTH, (-i-1));
            list.add(0, dat);
        }
    }

}
