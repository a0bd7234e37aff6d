/*
 * Checks four rules of the food search screen: how the weight keyboard builds a number, that a new
 * product needs calories, that a product once added ranks higher in later searches, and that
 * deleting a recipe deletes its ingredients. Each test opens the screen with search(), acts
 * through its lists, menus and dialogs, and checks the view text, a toast or the user database.
 */
package com.obvolix.caloriecount.food;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class FoodRulesTest extends FoodTestBase {

    @Test
    public void keyboardIgnoresLeadingZeroAndFifthDigitAndDoublesZeroOnlyBelow100() {
        FoodSearchActivity a = search();
        type(a, "egg");
        tap(list(a, R.id.searchProductList), 0);
        View d = dialog(a, "weight.and.place.keyboard.dialog");
        TextView weight = (TextView) d.findViewById(R.id.weightValue);
        // The leading 0 is dropped, 4 and 5 give 45, and double zero at 45, which is below 100,
        // makes 4500.
        click(d, R.id.zero, R.id.four, R.id.five, R.id.doubleZero);
        assertEquals("4500", weight.getText().toString());
        // At 4500, double zero is ignored, and so is a fifth digit.
        click(d, R.id.doubleZero, R.id.one);
        assertEquals("4500", weight.getText().toString());
        // Reset clears the value, so 7 starts a new number.
        click(d, R.id.reset, R.id.seven);
        assertEquals("7", weight.getText().toString());
    }

    @Test
    public void productWithZeroCaloriesIsRefused() {
        FoodSearchActivity a = search();
        org.robolectric.Shadows.shadowOf(a).clickMenuItem(R.id.food_new_product_m);
        View d = dialog(a, "createNewProductDF");
        ((EditText) d.findViewById(R.id.ProductName)).setText("Air");
        ((EditText) d.findViewById(R.id.CalorieData)).setText("0");
        click(d, R.id.save);
        // Saving is refused with a toast, and no product is written.
        assertEquals(a.getString(R.string.toastFoodCreateCalorieRequirements), ShadowToast.getTextOfLatestToast());
        assertTrue(db().getProductTable().getAllProducts().isEmpty());
    }

    @Test
    public void usedProductMovesUpTheSearch() {
        FoodSearchActivity a = search();
        type(a, "bread");
        ListView list = list(a, R.id.searchProductList);
        // Before any use, white bread comes first.
        assertEquals("Bread, white", ((Product) list.getAdapter().getItem(0)).getName());
        // After the second match is added at 50 g, a new search lists whole wheat bread first.
        tap(list, 1);
        click(dialog(a, "weight.and.place.keyboard.dialog"), R.id.five, R.id.zero, R.id.saveButton);
        a = search();
        type(a, "bread");
        assertEquals("Bread, whole wheat", ((Product) list(a, R.id.searchProductList).getAdapter().getItem(0)).getName());
    }

    @Test
    public void deletingOwnRecipeRemovesItsIngredients() {
        Product soup = new Product();
        soup.setName("Soup");
        soup.setCalorie(40);
        Ingredient carrot = new Ingredient();
        carrot.setName("Carrot, raw");
        carrot.setWeight(200);
        ArrayList<Ingredient> ingredients = new ArrayList<>();
        ingredients.add(carrot);
        // The recipe and its single ingredient are saved directly, so the search finds Soup among
        // the products.
        db().getRecipeTable().saveRecipe(soup, ingredients);
        FoodSearchActivity a = search();
        type(a, "soup");
        menu(list(a, R.id.searchProductList), 0, R.id.delete_m);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete dialog and idling lets the delete run, after which both the
        // product and its ingredients are gone.
        idle();
        assertTrue(db().getProductTable().getAllProducts().isEmpty());
        assertTrue(db().getRecipeTable().getRecipeIngredients(soup).isEmpty());
    }
}
