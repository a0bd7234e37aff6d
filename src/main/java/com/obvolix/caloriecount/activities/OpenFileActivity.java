package com.obvolix.caloriecount.activities;

public class OpenFileActivity extends BaseActivity {
}
