package com.obvolix.caloriecount.activities;

import android.os.Bundle;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.fragment.ExportDataFragment;

/**
 * Export screen: hosts ExportDataFragment once in CSV mode and once in HTML mode, passing the
 * "subscription" extra on to both.
 */
public class ExportDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_data);
        setToolbar(getString(R.string.export_title));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerCsv, newFragment(ExportDataFragment.FRAGMENT_MODE_CSV))
                    .add(R.id.containerHtml, newFragment(ExportDataFragment.FRAGMENT_MODE_HTML))
                    .commit();
        }
    }

    private ExportDataFragment newFragment(int mode) {
        ExportDataFragment fragment = ExportDataFragment.newInstance();
        fragment.getArguments().putBoolean(ExportDataFragment.BUNDLE_SUBSCRIPTION,
                getIntent().getBooleanExtra("subscription", false));
        fragment.getArguments().putInt(ExportDataFragment.BUNDLE_FRAGMENT_MODE, mode);
        return fragment;
    }
}
