package com.obvolix.caloriecount.activities;

public class NotificationActivity extends BaseActivity {
}
