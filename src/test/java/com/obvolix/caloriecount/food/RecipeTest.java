/*
 * Tests recipes across three screens: the food search screen opens the recipe screen, which opens
 * a recipe search screen for each ingredient and takes the pick back as an activity result.
 * Robolectric only records started activities, so each hop is made by hand: the recorded intent is
 * copied into a new activity, and its result is passed back with receiveResult. The test saves a
 * recipe, then finds, views and edits it, and bases a new recipe on it.
 */
package com.obvolix.caloriecount.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.activities.FoodSearchActivityForRecipe;
import com.obvolix.caloriecount.activities.RecipeActivity;
import com.obvolix.caloriecount.object.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecipeTest extends FoodTestBase {

    /** The recipe screen's add button, then the product and weight picked in the search. */
    static void addIngredient(RecipeActivity r, String name, int... digits) {
        click(r.getWindow().getDecorView(), R.id.ButtonAddProduct);
        Intent started = shadowOf(r).getNextStartedActivity();
        // start() resets the component, so this copy of the recorded intent keeps its extras and
        // opens the search screen.
        FoodSearchActivityForRecipe s = start(FoodSearchActivityForRecipe.class, new Intent(started));
        type(s, name);
        tap(list(s, R.id.searchProductList), 0);
        View d = dialog(s, "weight.and.place.keyboard.dialog");
        // Each digit indexes the keypad ids zero to five, so only digits 0 to 5 can be typed; 2,
        // 0, 0 enters 200 g.
        for (int digit : digits) click(d, new int[]{R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five}[digit]);
        click(d, R.id.saveButton);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Hands the search screen's result to the recipe screen under the intent it started, so it
        // lands as the answer to that request.
        shadowOf(r).receiveResult(started, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        idle();
    }

    static RecipeActivity recipeScreen(Activity from) {
        // getNextStartedActivity takes the intent off the recorded queue, so each call uses up one
        // start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), started.getComponent().getClassName());
        return start(RecipeActivity.class, new Intent(started));
    }

    static Product found(FoodSearchActivity a, String name) {
        type(a, name);
        assertEquals(1, count(a, R.id.searchProductList));
        return (Product) list(a, R.id.searchProductList).getAdapter().getItem(0);
    }

    @Test
    public void newRecipeSaveFindViewEditAndBaseAnother() {
        FoodSearchActivity a = search();
        shadowOf(a).clickMenuItem(R.id.food_new_recipe_m);
        // peek leaves the intent queued for recipeScreen while keeping it for the later
        // receiveResult.
        Intent recipeIntent = shadowOf(a).peekNextStartedActivity();
        RecipeActivity r = recipeScreen(a);
        click(r.getWindow().getDecorView(), R.id.ButtonSaveRecipe);   // no name
        assertEquals(r.getString(R.string.ToastNoName), ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());

        ((EditText) r.findViewById(R.id.ProductName)).setText("Fruit salad");
        addIngredient(r, "apple", 2, 0, 0);
        addIngredient(r, "banana", 1, 0, 0);
        LinearLayout rows = (LinearLayout) r.findViewById(R.id.ProductList);
        assertEquals(3, rows.getChildCount());   // output weight and two ingredients
        click(rows.getChildAt(0), R.id.outputWeight);
        // Sets the recipe's output weight to 250 g, which the calorie figure checked next depends
        // on.
        click(dialog(r, "weight.and.place.keyboard.dialog"), R.id.two, R.id.five, R.id.zero, R.id.saveButton);
        assertEquals("77.2", ((TextView) r.findViewById(R.id.CalorieData)).getText().toString());
        click(r.getWindow().getDecorView(), R.id.ButtonSaveRecipe);
        assertTrue(r.isFinishing());
        // The recipe screen's result goes back to the search screen, which reports the save in a
        // toast.
        shadowOf(a).receiveResult(recipeIntent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        idle();
        assertEquals("Recipe <Fruit salad> saved", ShadowToast.getTextOfLatestToast());

        Product salad = found(a, "fruit salad");
        assertTrue(salad.isHaveRecipe());
        assertEquals(77.2, salad.getCalorie(), 0.01);
        menu(list(a, R.id.searchProductList), 0, R.id.view_recipe_m);
        assertEquals(2, ((LinearLayout) dialog(a, "viewRecipeDF").findViewById(R.id.ListLayout)).getChildCount());

        menu(list(a, R.id.searchProductList), 0, R.id.edit_recipe_m);
        recipeIntent = shadowOf(a).peekNextStartedActivity();
        // Editing passes the product id, so the recipe screen loads the saved recipe and its name.
        assertEquals(salad.getId(), recipeIntent.getIntExtra("RecipeActivity.product.id", 0));
        r = recipeScreen(a);
        assertEquals("Fruit salad", ((EditText) r.findViewById(R.id.ProductName)).getText().toString());
        rows = (LinearLayout) r.findViewById(R.id.ProductList);
        menu(rows.getChildAt(1), R.id.edit_m);   // apple, 200 g -> 100 g
        click(dialog(r, "weight.and.place.keyboard.dialog"), R.id.one, R.id.zero, R.id.zero, R.id.saveButton);
        menu(rows.getChildAt(2), R.id.delete_m);   // banana
        click(r.getWindow().getDecorView(), R.id.ButtonSaveRecipe);
        assertTrue(r.isFinishing());
        shadowOf(a).receiveResult(recipeIntent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        idle();
        salad = found(a, "fruit salad");
        assertEquals(20.8, salad.getCalorie(), 0.01);
        // Editing keeps a single product instead of saving a copy.
        assertEquals(1, db().getProductTable().getAllProducts().size());

        // A recipe based on this one starts with an empty name but keeps the calorie value, and
        // saving it adds a second product.
        menu(list(a, R.id.searchProductList), 0, R.id.new_recipe_base_m);
        r = recipeScreen(a);
        assertEquals("", ((EditText) r.findViewById(R.id.ProductName)).getText().toString());
        ((EditText) r.findViewById(R.id.ProductName)).setText("Apple mash");
        click(r.getWindow().getDecorView(), R.id.ButtonSaveRecipe);
        assertTrue(r.isFinishing());
        Product mash = db().getProductTable().getProduct("apple mash").get(0);
        assertEquals(20.8, mash.getCalorie(), 0.01);
        assertEquals(2, db().getRecipeTable().getRecipeIngredients(mash).size());
        assertEquals(2, db().getProductTable().getAllProducts().size());
    }
}
