package com.obvolix.caloriecount.activities;

public class SportEditActivity extends BaseActivity {
}
