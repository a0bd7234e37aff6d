package com.obvolix.caloriecount.activities;

import com.obvolix.caloriecount.R;

import java.sql.Date;

/**
 * Own sports (DayFragment menu mysport_m): the user's sport list with create, edit, delete and
 * add to favourites. No date comes with the menu, so a sport logged here goes to today.
 */
public class SportEditActivity extends SportSearchActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_sport_edit;
    }

    @Override
    protected int getFirstList() {
        return R.id.userSportList;
    }

    /**
     * java.sql.Date prints "yyyy-mm-dd" in the device time zone, the form the lists read as
     * "sql.date".
     */
    @Override
    protected String getSqlDate() {
        return new Date(System.currentTimeMillis()).toString();
    }
}
