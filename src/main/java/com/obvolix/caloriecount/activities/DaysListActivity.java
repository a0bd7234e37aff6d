package com.obvolix.caloriecount.activities;

public class DaysListActivity extends BaseActivity {
}
