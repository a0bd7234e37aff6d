package com.obvolix.caloriecount.activities;

public class SportSearchActivity extends BaseActivity {
}
