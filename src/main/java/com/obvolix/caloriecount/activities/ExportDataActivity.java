package com.obvolix.caloriecount.activities;

public class ExportDataActivity extends BaseActivity {
}
