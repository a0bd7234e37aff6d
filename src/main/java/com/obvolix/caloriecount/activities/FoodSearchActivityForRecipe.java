package com.obvolix.caloriecount.activities;

public class FoodSearchActivityForRecipe extends BaseActivity {
}
