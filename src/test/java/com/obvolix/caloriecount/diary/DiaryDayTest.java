/*
 * Works on one day of the diary through its water panel, comment dialog, free-calorie menus and
 * norm dialog, and checks both what the screen shows and what is stored. The shared base starts
 * the diary on today's page and supplies view, text, dialog, dial, press, pick and contextMenu.
 * Each tap is followed by idle, so UI work queued on the main looper has run before the next read.
 * The day's totals in these tests start from the 1400 kcal default norm.
 */
package com.obvolix.caloriecount.diary;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DiaryDayTest extends DiaryTestBase {

    /**
     * Clicking the water block opens its panel of portion, add, delete and tools buttons.
     */
    private void tapWater() {
        view(R.id.WaterLayout).performClick();
        idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void waterIsAddedFromPortionsAndDialogsEditedAndDeletedAndThePortionsEdited() {
        start();
        tapWater();
        tap(R.id.waterPortion2);
        // The second portion adds 0.2 l, and the third brings the total to 0.7 l, so that portion
        // is 0.5 l.
        assertEquals("0.2 l", text(R.id.WaterData));
        tapWater();
        tap(R.id.waterPortion3);
        assertEquals("0.7 l", text(R.id.WaterData));
        tapWater();
        tap(R.id.addButton);
        AlertDialog water = dialog();
        dial(water, 50);
        press(water, BUTTON_POSITIVE);
        // 50 ml dialled in the add dialog raises 0.7 l to 0.75 l.
        assertEquals("0.75 l", text(R.id.WaterData));
        // All three additions are kept in one water row for the day, not one row each.
        assertEquals(1, db().getDiaryTable().getAllWater(today(0)).size());

        contextMenu(view(R.id.WaterLayout), R.id.edit_m);
        water = dialog();
        // The edit dialog opens on the stored 750 ml, so its Handreds picker shows 7.
        assertEquals(7, picker(water, R.id.Handreds).getValue());
        dial(water, 1250);
        press(water, BUTTON_POSITIVE);
        // The edit replaces the total rather than adding to it: 1250 ml becomes "1.25 l".
        assertEquals("1.25 l", text(R.id.WaterData));

        tapWater();
        tap(R.id.deleteButton);
        assertEquals("0 l", text(R.id.WaterData));
        // Deleting empties the display and removes the day's water row.
        assertTrue(db().getDiaryTable().getAllWater(today(0)).isEmpty());

        tapWater();
        tap(R.id.toolsButton);
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.id.portion1)).setText("330");
        ((EditText) edit.findViewById(R.id.portion3)).setText("0");
        edit.findViewById(R.id.save).performClick();
        idle();
        assertEquals("330 ml", ((android.widget.TextView) activity.findViewById(R.id.waterPortion1)).getText().toString());
        assertEquals("500 ml", ((android.widget.TextView) activity.findViewById(R.id.waterPortion3)).getText().toString());
        tap(R.id.waterPortion1);
        assertEquals("0.33 l", text(R.id.WaterData));
        // The new first portion is stored in default preferences as 330 under
        // "pref.water.portion.one".
        assertEquals(330, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref.water.portion.one", 0));
    }

    @Test
    public void commentIsWrittenShownAndSurvivesDeletingTheWater() {
        start();
        contextMenu(view(R.id.DateText), R.id.diary_comment_m);
        AlertDialog comment = dialog();
        ((EditText) comment.findViewById(R.id.Comment)).setText("long walk, no snacks");
        press(comment, BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, view(R.id.Comment).getVisibility());
        // The stored comment differs from the text typed: it begins with a capital, the comma is
        // gone and a trailing space is added.
        assertEquals("Long walk no snacks ", text(R.id.Comment));

        tapWater();
        tap(R.id.waterPortion1);
        tapWater();
        tap(R.id.deleteButton);
        assertEquals("0 l", text(R.id.WaterData));
        // Deleting the day's water leaves the comment shown and stored under the diary-comment
        // category.
        assertEquals("Long walk no snacks ", text(R.id.Comment));
        assertEquals("Long walk no snacks ", db().getDiaryTable().getComment(string(R.string.CategoryDiaryComment), today(0)).getName());
        // After these steps the day also holds exactly one row in the diary-weight category.
        assertEquals(1, db().getDiaryTable().getDiaryCategory(string(R.string.CategoryDiaryWeight), today(0), today(0)).size());
    }

    /**
     * Opens the received or burned block's menu and picks an item; a negative calorie count stands
     * for items that open no number dialog, such as delete.
     */
    private void freeCalories(int layout, int item, int calories) {
        view(layout).performClick();
        idle();
        pick(item);
        if (calories < 0) return;
        AlertDialog dialog = dialog();
        dial(dialog, calories);
        press(dialog, BUTTON_POSITIVE);
    }

    private float stored(int category) {
        Diary diary = new Diary();
        diary.setDate(today(0));
        diary.setEating(string(category));
        // The lookup is keyed only by today's date and the category's string, and returns the
        // stored free-calorie row.
        return db().getDiaryTable().getIncomeCalorie(diary).getCalorie();
    }

    @Test
    public void freeCaloriesAreAddedEditedAndDeleted() {
        start();
        freeCalories(R.id.PoluchenoLayout, R.id.add_calorie_m, 300);
        freeCalories(R.id.PoluchenoLayout, R.id.add_calorie_m, 50);
        // Adding 300 and then 50 accumulates to 350.
        assertEquals("350", text(R.id.PoluchenoData));
        freeCalories(R.id.PoluchenoLayout, R.id.edit_calorie_m, 120);
        // Editing replaces the 350 with 120, both on screen and in storage.
        assertEquals("120", text(R.id.PoluchenoData));
        assertEquals(120f, stored(R.string.CategoryFreeIncomeCalorie), 0f);
        freeCalories(R.id.PotrachenoLayout, R.id.add_calorie_m, 200);
        assertEquals("200", text(R.id.PotrachenoData));
        // Remaining is norm minus received plus burned: 1400 − 120 + 200 = 1480.
        assertEquals("1480", text(R.id.OstatokData));
        freeCalories(R.id.PoluchenoLayout, R.id.delete_calorie_m, -1);
        assertEquals("0", text(R.id.PoluchenoData));
        assertEquals(0f, stored(R.string.CategoryFreeIncomeCalorie), 0f);
        // Deleting received calories clears only that category; the 200 burned stays stored.
        assertEquals(200f, stored(R.string.CategoryFreeExpenseCalorie), 0f);
    }

    @Test
    public void dayNormIsEditedAndANormBelow100IsRefused() {
        start();
        view(R.id.NormaLayout).performClick();
        idle();
        AlertDialog norm = dialog();
        dial(norm, 60);
        press(norm, BUTTON_POSITIVE);
        assertEquals("The norm cannot be below 100", ShadowToast.getTextOfLatestToast());
        // A 60 norm is rejected with a toast, and the shown norm stays 1400.
        assertEquals("1400", text(R.id.NormaData));

        view(R.id.NormaLayout).performClick();
        idle();
        norm = dialog();
        dial(norm, 1850);
        press(norm, BUTTON_POSITIVE);
        assertEquals("1850", text(R.id.NormaData));
        assertEquals(1850, db().getDiaryTable().getUserCalorieNormAdjust(string(R.string.CategoryDiaryNormaCalorie), today(0)).getUserCalorie());
        // The accepted 1850 is stored for today, and "delta" keeps its difference from the 1400
        // default: 1850 − 1400 = 450.
        assertEquals(450, PreferenceManager.getDefaultSharedPreferences(activity).getInt("delta", 0));
    }
}
