package com.obvolix.caloriecount.activities;

import android.os.Bundle;
import android.view.Menu;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.dialog.WeightRecipeSearchDF;
import com.obvolix.caloriecount.fragment.ProductListFragment;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Product;

/**
 * The product search in recipe mode, started by the recipe screen: a chosen product and weight
 * become an ingredient in RecipeTemp and the screen closes with RESULT_OK.
 */
public class FoodSearchActivityForRecipe extends FoodSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.food_title_recipe_search);
    }

    @Override
    protected int getListMode() {
        return ProductListFragment.MODE_RECIPE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A recipe is being built in RecipeTemp already.
        menu.removeItem(R.id.food_new_recipe_m);
        return true;
    }

    /**
     * Save of WeightRecipeSearchDF: the product in the weight chosen, as an ingredient.
     */
    public void WeightRecipePositiveClick() {
        WeightRecipeSearchDF dialog = (WeightRecipeSearchDF) getSupportFragmentManager()
                .findFragmentByTag(WeightRecipeSearchDF.TAG);
        int weight = dialog.getWeight();
        Product product = (Product) dialog.getArguments().getSerializable(WeightRecipeSearchDF.BUNDLE_PRODUCT);
        if (weight != 0) {
            float relation = weight / 100f;
            Ingredient ingredient = new Ingredient();
            ingredient.setName(product.getName());
            ingredient.setProtein(product.getProtein() * relation);
            ingredient.setFat(product.getFat() * relation);
            ingredient.setUglevod(product.getUglevod() * relation);
            ingredient.setCalorie(product.getCalorie() * relation);
            ingredient.setWeight(weight);
            userDb.getRecipeTempTable().insertRecipeTempProduct(ingredient);
        }
        setResult(RESULT_OK);
        finish();
    }
}
