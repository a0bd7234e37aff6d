package com.obvolix.caloriecount.activities;

public class GraphicActivity extends BaseActivity {
}
