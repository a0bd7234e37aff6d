package com.obvolix.caloriecount.activities;

public class TotalActivity extends BaseActivity {
}
