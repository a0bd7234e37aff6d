package com.obvolix.caloriecount.activities;

public class RecipeActivity extends BaseActivity {
}
