package com.obvolix.caloriecount.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;
import com.obvolix.caloriecount.fragment.OpenFileFragment;

/**
 * Folder chooser: hosts OpenFileFragment, which saves "import.path" itself. Save and Cancel both
 * end here with RESULT_OK; the callers read the preference back.
 */
public class OpenFileActivity extends BaseActivity implements FreeCalorieDF.OnButtonClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_frame);
        setToolbar(getString(R.string.settings_title_open_file));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, OpenFileFragment.newInstance(), OpenFileFragment.TAG).commit();
        }
    }

    /**
     * Both buttons of the fragment's dialog end here.
     */
    @Override
    public void onPositiveButtonClick(String tag) {
        // The chosen folder travels through "import.path", not the Intent, so an empty Intent
        // serves Save and Cancel alike.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
