package com.obvolix.caloriecount.activities;

public class SettingsActivity extends BaseActivity {
}
