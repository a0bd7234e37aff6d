package com.obvolix.caloriecount.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.fragment.BackupFragment;

/**
 * Backup and restore screen: hosts BackupFragment. It always returns RESULT_OK with an Intent, so
 * the diary reloads after a restore.
 */
public class BackupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_frame);
        setToolbar(getString(R.string.backup_title));
        setResult(RESULT_OK, new Intent());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new BackupFragment()).commit();
        }
    }
}
