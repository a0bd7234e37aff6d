package com.obvolix.caloriecount.activities;

import android.os.Bundle;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.fragment.DaysListFragment;

/**
 * Day list: hosts DaysListFragment on the day passed in as "longDate" and owns the toolbar and the
 * scroll buttons that the fragment finds here. A tapped day comes back as "selected_date".
 */
public class DaysListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_days_list);
        setToolbar(getString(R.string.ActivityDaysListName));
        if (savedInstanceState == null) {
            DaysListFragment fragment = DaysListFragment.newInstance();
            if (getIntent().hasExtra("longDate")) {
                fragment.getArguments().putLong(DaysListFragment.BUNDLE_LONG_DATE,
                        getIntent().getLongExtra("longDate", 0));
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, DaysListFragment.TAG).commit();
        }
    }
}
