package com.obvolix.caloriecount.activities;

import android.os.Bundle;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.fragment.RecipeFragment;

/**
 * Hosts RecipeFragment, which works on the recipe in RecipeTemp and finishes this screen with
 * RESULT_OK and extra "Toast" when the recipe is saved. Results of its requests (the ingredient
 * search, request 7) reach it through FragmentActivity.onActivityResult.
 */
public class RecipeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        setToolbar(getString(R.string.food_title_recipe));
        // Only on a fresh start; after recreation the restored RecipeFragment is kept rather than
        // doubled.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, RecipeFragment.newInstance(), RecipeFragment.TAG)
                    .commit();
        }
    }
}
