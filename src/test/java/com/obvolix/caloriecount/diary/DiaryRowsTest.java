/*
 * Drives the diary day page through the long-press menus of a product row and three sport rows.
 * After each dialog it checks the stored row, read back by id, and the totals on the page. Rows
 * are inserted straight into the user database before start(), so the page loads them when it
 * opens. Each step then opens a dialog fragment by its tag, types or dials a value and saves, and
 * the next step works on the result of the one before.
 */
package com.obvolix.caloriecount.diary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;

import org.junit.Test;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryRowsTest extends DiaryTestBase {

    /**
     * Tag under which the weight keyboard dialog fragment is found; the food search tests look it
     * up under the same tag.
     */
    private static final String KEYBOARD = "weight.and.place.keyboard.dialog";

    /**
     * The table's lookup takes the id as a string, so the long returned by addRow is converted.
     */
    private Diary row(long id) {
        return db().getDiaryTable().getLine(Long.toString(id));
    }

    @Test
    public void productRowIsEditedIntoAnotherMealAddedToSubtractedFromAndDeleted() {
        // Oats start at 100 g with 350 kcal and 12 g protein, so every later figure is these
        // values scaled by the new weight.
        long id = addRow(today(0), BREAKFAST, "Oats", 12f, 6f, 60f, 100, 350f);
        start();
        contextMenu(view(R.id.ProductLine), R.id.edit_m);
        Dialog keyboard = shown(KEYBOARD);
        // Typing 1, 5 and 0 gives 150 g before the meal list is opened.
        click(keyboard, R.id.one, R.id.five, R.id.zero, R.id.eatingLayout);
        // Position 2 of the meal list is the meal stored as LUNCH.
        shadowOf((ListView) dialog().findViewById(R.id.list)).performItemClick(2);
        idle();
        click(keyboard, R.id.saveButton);
        assertEquals(LUNCH, row(id).getEating());
        assertEquals(150, row(id).getWeight());
        // 350 kcal × 150 / 100 = 525.
        assertEquals(525f, row(id).getCalorie(), 0.01f);
        assertEquals("Lunch", text(R.id.EatingName));
        assertEquals("525", text(R.id.PoluchenoData));

        contextMenu(view(R.id.ProductLine), R.id.add_m);
        click(shown(KEYBOARD), R.id.five, R.id.zero, R.id.saveButton);
        // Adding 50 to 150 gives 200.
        assertEquals(200, row(id).getWeight());
        contextMenu(view(R.id.ProductLine), R.id.minus_m);
        click(shown(KEYBOARD), R.id.three, R.id.zero, R.id.saveButton);
        assertEquals(170, row(id).getWeight());
        // 200 - 30 = 170 g, and protein scales with it: 12 × 1.7 = 20.4.
        assertEquals(20.4f, row(id).getProtein(), 0.01f);
        // taking off more than the row holds leaves it as it was
        contextMenu(view(R.id.ProductLine), R.id.minus_m);
        click(shown(KEYBOARD), R.id.five, R.id.zero, R.id.zero, R.id.saveButton);
        assertEquals(170, row(id).getWeight());
        // The eaten total is still the 170 g figure: 350 × 1.7 = 595.
        assertEquals("595", text(R.id.PoluchenoData));
        // a 0 typed first keeps the weight shown, so the row moves with its 170 g
        contextMenu(view(R.id.ProductLine), R.id.edit_m);
        keyboard = shown(KEYBOARD);
        click(keyboard, R.id.zero, R.id.eatingLayout);
        // Position 0 of the meal list is Breakfast.
        shadowOf((ListView) dialog().findViewById(R.id.list)).performItemClick(0);
        idle();
        click(keyboard, R.id.saveButton);
        assertEquals(BREAKFAST, row(id).getEating());
        assertEquals(170, row(id).getWeight());

        // Deleting needs no confirmation: the row leaves the table, the page and the eaten total
        // at once.
        contextMenu(view(R.id.ProductLine), R.id.delete_m);
        assertTrue(db().getDiaryTable().getEating(BREAKFAST, today(0)).isEmpty());
        assertEquals(null, find(page().getView(), "Oats"));
        assertEquals("0", text(R.id.PoluchenoData));
    }

    @Test
    public void sportRowsAreEditedAddedToAndDeleted() {
        // Running is stored as 30 minutes for 300 kcal, which is 10 kcal a minute, and Steps as
        // 3000 for 63 kcal, which is 0.021 kcal a step.
        long run = addRow(today(0), string(R.string.CategorySport), "Running", 0, 0, 0, 30, 300f);
        long squats = addRow(today(0), string(R.string.CategoryPowerSport), "Squats", 25050f, 70f, 20f, 30012, 53.6256f);
        long steps = addRow(today(0), string(R.string.CategorySportStep), "Steps", 1, 1, 1, 3000, 63f);
        start();
        // The spent total rounds 300 + 53.6256 + 63 = 416.6 to 417.
        assertEquals("417", text(R.id.PotrachenoData));

        contextMenu(find(page().getView(), "Running"), R.id.edit_m);
        AlertDialog time = (AlertDialog) shown("timeSportDF");
        // The time is dialled digit by digit on the pickers: 45 minutes gives 450 kcal at 10 a
        // minute.
        dial(time, 45);
        press(time, BUTTON_POSITIVE);
        assertEquals(45, row(run).getWeight());
        assertEquals(450f, row(run).getCalorie(), 0.01f);
        contextMenu(find(page().getView(), "Running"), R.id.add_m);
        time = (AlertDialog) shown("timeSportDF");
        // Adding 15 minutes to 45 gives 60, so 600 kcal.
        dial(time, 15);
        press(time, BUTTON_POSITIVE);
        assertEquals(60, row(run).getWeight());
        assertEquals(600f, row(run).getCalorie(), 0.01f);

        contextMenu(find(page().getView(), "Squats"), R.id.edit_m);
        AlertDialog power = (AlertDialog) shown("PowerSportDF");
        ((EditText) power.findViewById(R.id.editRepeats)).setText("24");
        // Changing only the repeats, to 24, changes only the low part of the stored weight, from
        // 30012 to 30024.
        press(power, BUTTON_POSITIVE);
        assertEquals(30024, row(squats).getWeight());
        // (20 kg + 70 % of the 67.8 kg default body weight) x 9.8 x 0.5 m x 72 lifts x 100 / 25 / 1000
        assertEquals(95.1996f, row(squats).getCalorie(), 0.01f);

        contextMenu(find(page().getView(), "Steps"), R.id.edit_m);
        // Steps are typed on their own keyboard: 4000 × 0.021 = 84 kcal.
        click(shown("step.dialog.fragment"), R.id.four, R.id.zero, R.id.zero, R.id.zero, R.id.save);
        assertEquals(4000, row(steps).getWeight());
        assertEquals(84f, row(steps).getCalorie(), 0.01f);
        // The new spent total is 600 + 95.1996 + 84 = 779.2, shown as 779.
        assertEquals("779", text(R.id.PotrachenoData));

        // Deleting all three sport rows brings the spent total back to 0.
        contextMenu(find(page().getView(), "Running"), R.id.delete_m);
        contextMenu(find(page().getView(), "Squats"), R.id.delete_m);
        contextMenu(find(page().getView(), "Steps"), R.id.delete_m);
        assertEquals("0", text(R.id.PotrachenoData));
        assertEquals(null, find(page().getView(), "Steps"));
    }
}
