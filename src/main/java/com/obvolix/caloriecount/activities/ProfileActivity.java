package com.obvolix.caloriecount.activities;

public class ProfileActivity extends BaseActivity {
}
