/*
 * Covers adding a found food to the diary through the keyboard or the picker dialog, search
 * matching, and the lists of last and favourite products. Tapping a search result opens a weight
 * dialog. Saving writes a diary row for DATE, scaled from the product's values per 100 g, sets the
 * result for the caller and finishes the screen. The keyboard or picker choice is stored in
 * preferences and used by the next search.
 */
package com.obvolix.caloriecount.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Product;

import org.junit.Test;

import java.util.ArrayList;

public class FoodSearchTest extends FoodTestBase {

    /**
     * Fragment tags of the two weight dialogs.
     */
    static final String KEYBOARD = "weight.and.place.keyboard.dialog", PICKER = "weight.and.place.picker.dialog";

    @Test
    public void searchAndAddThroughKeyboardToChosenMeal() {
        FoodSearchActivity a = search();
        type(a, "banana");
        ListView list = list(a, R.id.searchProductList);
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchProductList).getVisibility());
        tap(list, 0);
        click(dialog(a, KEYBOARD), R.id.saveButton);   // weight 0: nothing is saved
        assertFalse(a.isFinishing());
        // Saving at 0 g writes no row and keeps the screen open.
        assertTrue(db().getDiaryTable().getAllDiary().isEmpty());

        tap(list, 0);
        View d = dialog(a, KEYBOARD);
        click(d, R.id.eatingLayout);
        ListView meals = dialog(a, "eating.dialog.fragment").findViewById(R.id.list);
        // Position 1 of this meal list is Lunch.
        meals.performItemClick(null, 1, 0);
        idle();
        assertEquals("Lunch", ((TextView) d.findViewById(R.id.eatingValue)).getText().toString());
        // 150 g of banana gives 133.5 kcal, 1.65 g protein and 34.2 g carbs, which is 89, 1.1 and
        // 22.8 per 100 g.
        click(d, R.id.one, R.id.five, R.id.zero, R.id.saveButton);

        ArrayList<Diary> rows = db().getDiaryTable().getEating(LUNCH, DATE);
        assertEquals(1, rows.size());
        assertEquals("Banana, raw", rows.get(0).getName());
        assertEquals(150, rows.get(0).getWeight());
        assertEquals(133.5, rows.get(0).getCalorie(), 0.01);
        assertEquals(1.65, rows.get(0).getProtein(), 0.01);
        assertEquals(34.2, rows.get(0).getUglevod(), 0.01);
        // The result tells the caller which meal to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(LUNCH, shadowOf(a).getResultIntent().getStringExtra("eating.to.update"));
        assertTrue(a.isFinishing());
        // The product just used heads the last products list.
        assertEquals("Banana, raw", db().getLastProductTable().getAllLastProducts().get(0).getName());
    }

    @Test
    public void addThroughPickerDialog() {
        FoodSearchActivity a = search();
        type(a, "apple");
        tap(list(a, R.id.searchProductList), 0);
        click(dialog(a, KEYBOARD), R.id.one, R.id.two, R.id.pickerButton);   // switch, keeping 12 g
        View d = dialog(a, PICKER);
        // The 12 g typed is carried over, so Units reads 2.
        assertEquals(2, ((NumberPicker) d.findViewById(R.id.Units)).getValue());
        // Switching stores picker mode as 0, while the value read when none is stored is 1.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(a).getInt("dialogMode.picker.weight.and.place", 1));
        // Dials 0, 2, 0, 0, which is 200 g.
        pickers(d, 0, 2, 0, 0);
        click(d, R.id.saveButton);
        Diary row = db().getDiaryTable().getEating(BREAKFAST, DATE).get(0);
        assertEquals("Apple, raw", row.getName());
        assertEquals(200, row.getWeight());
        // 200 g of apple gives 104 kcal, 52 per 100 g, and with no meal chosen the row goes to
        // Breakfast.
        assertEquals(104, row.getCalorie(), 0.01);
        assertEquals(BREAKFAST, shadowOf(a).getResultIntent().getStringExtra("eating.to.update"));

        a = search();
        type(a, "apple");
        tap(list(a, R.id.searchProductList), 0);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(PICKER));   // the choice is kept
    }

    @Test
    public void searchIgnoresCaseAndDiacritics() {
        FoodSearchActivity a = search();
        type(a, "JALAPENO");
        assertEquals(1, count(a, R.id.searchProductList));
        assertEquals("Jalapeño pepper, raw", ((Product) list(a, R.id.searchProductList).getAdapter().getItem(0)).getName());
    }

    @Test
    public void favouritesAddListDeleteAndLastProductsDelete() {
        Product tomato = new Product();
        tomato.setId(8);
        tomato.setName("Tomato, raw");
        tomato.setDatabaseName("Info_en.db");
        Product milk = tomato.copy();
        milk.setId(26);
        milk.setName("Milk, whole, 3.25%");
        // Milk is given the later of the two dates, so it leads the last products list.
        db().getLastProductTable().insertLastProduct(tomato, "2026-12-10");
        db().getLastProductTable().insertLastProduct(milk, "2026-12-12");
        FoodSearchActivity a = search();
        ListView last = list(a, R.id.lastProductList);
        assertEquals(2, count(a, R.id.lastProductList));
        assertEquals("Milk, whole, 3.25%", ((Product) last.getAdapter().getItem(0)).getName());
        // Deleting the first entry leaves only the tomato, both in the list and in the table.
        menu(last, 0, R.id.delete_m);
        assertEquals(1, count(a, R.id.lastProductList));
        assertEquals("Tomato, raw", db().getLastProductTable().getAllLastProducts().get(0).getName());

        type(a, "orange, raw");
        // The first match for orange is added to favourites from its menu.
        menu(list(a, R.id.searchProductList), 0, R.id.add_to_favorite_m);
        // The favourite button switches the screen to the favourite list.
        click(a.getWindow().getDecorView(), R.id.buttonFavoriteList);
        ListView favourites = list(a, R.id.favoriteProductList);
        assertEquals(1, count(a, R.id.favoriteProductList));
        assertEquals("Orange, raw", ((Product) favourites.getAdapter().getItem(0)).getName());
        menu(favourites, 0, R.id.delete_m);
        assertEquals(0, count(a, R.id.favoriteProductList));
        // Deleting from that list empties both the list and the favourites table.
        assertTrue(db().getFavoriteProductTable().getFavoriteProducts().isEmpty());
    }
}
