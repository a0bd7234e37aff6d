/*
 * Tests product portions: creating them in the portion fragment, adding a number of them to a meal
 * in the diary from the food search screen, and adding them as a recipe ingredient from the recipe
 * search screen. Quantities are raised by touch events on a row's plus button.
 */
package com.obvolix.caloriecount.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.activities.FoodSearchActivityForRecipe;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Portion;
import com.obvolix.caloriecount.object.Product;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

public class PortionTest extends FoodTestBase {

    static void newPortion(FoodSearchActivity a, View portions, String name, int weight) {
        click(portions, R.id.button1);
        View d = dialog(a, "createPortionDF");
        ((EditText) d.findViewById(R.id.portionName)).setText(name);
        // Splits the weight into the four digit wheels: 500 gives 0, 5, 0, 0 and 30 gives 0, 0, 3,
        // 0.
        pickers(d, weight / 1000, weight / 100 % 10, weight / 10 % 10, weight % 10);
        positive(a, "createPortionDF");
    }

    /**
     * Delivers a down and up touch pair at one instant, so the button's touch handling runs rather
     * than only a click listener.
     */
    static void press(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void createPortionsAddTwoToLunchDeleteOne() {
        FoodSearchActivity a = search();
        type(a, "bread, white");
        menu(list(a, R.id.searchProductList), 0, R.id.portion_m);
        View portions = a.getSupportFragmentManager().findFragmentByTag("portionFragment").getView();
        assertEquals(a.getString(R.string.titlePortionFragment), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());

        newPortion(a, portions, "nothing", 0);   // weight 0: not stored
        newPortion(a, portions, "slice", 30);
        newPortion(a, portions, "loaf", 500);
        ListView list = (ListView) portions.findViewById(android.R.id.list);
        // Two rows, slice and loaf, since the zero-weight portion was refused.
        assertEquals(2, list.getAdapter().getCount());

        // Deleting row 1 removes loaf from the database, leaving only slice for this product.
        menu(list, 1, R.id.portion_delete_m);
        Product bread = (Product) list(a, R.id.searchProductList).getAdapter().getItem(0);
        ArrayList<Portion> left = db().getPortionTable().getPortions(bread);
        assertEquals(1, left.size());
        assertEquals("slice", left.get(0).getName());

        tap(list, 0);
        // Advances the main looper clock by 500 ms so work the tap posted with a delay runs before
        // the plus button is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View plus = list.getChildAt(0).findViewById(R.id.plus);
        press(plus);
        // Two presses on the 30 g slice make 60 g.
        press(plus);
        ((Spinner) portions.findViewById(R.id.eatingSpinner)).setSelection(1);
        click(portions, R.id.button2);

        Diary row = db().getDiaryTable().getEating(LUNCH, DATE).get(0);
        assertEquals(60, row.getWeight());
        // 159 kcal for 60 g is 265 kcal per 100 g; the recipe test below expects 79.5 for 30 g at
        // the same rate.
        assertEquals(159, row.getCalorie(), 0.01);
        assertEquals(1, db().getEatingTable().getAllEatings().get(0).getWeight());   // the meal's position
        assertTrue(a.isFinishing());
    }

    @Test
    public void portionsInRecipeSearchBecomeAnIngredient() {
        FoodSearchActivityForRecipe a = start(FoodSearchActivityForRecipe.class, null);
        type(a, "bread, white");
        menu(list(a, R.id.searchProductList), 0, R.id.portion_m);
        View portions = a.getSupportFragmentManager().findFragmentByTag("portionFragment").getView();
        // Recipe search picks no meal, so the meal spinner is hidden.
        assertEquals(View.GONE, portions.findViewById(R.id.eatingSpinner).getVisibility());
        newPortion(a, portions, "slice", 30);
        ListView list = (ListView) portions.findViewById(android.R.id.list);
        tap(list, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        press(list.getChildAt(0).findViewById(R.id.plus));
        click(portions, R.id.button2);
        // The portion goes to the temporary recipe ingredients with RESULT_OK for the caller, and
        // nothing is written to the diary.
        Ingredient ingredient = db().getRecipeTempTable().getRecipeTempIngredients().get(0);
        assertEquals("Bread, white", ingredient.getName());
        assertEquals(30, ingredient.getWeight());
        assertEquals(79.5, ingredient.getCalorie(), 0.01);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(db().getDiaryTable().getAllDiary().isEmpty());
    }
}
