package com.obvolix.caloriecount.activities;

public class BarcodeCaptureActivity extends BaseActivity {
}
