package com.obvolix.caloriecount.activities;

public class BackupActivity extends BaseActivity {
}
