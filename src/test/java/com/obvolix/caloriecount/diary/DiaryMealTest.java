/*
 * Copies meals and trainings between days, pastes them into other meals, sets a meal time, and
 * checks what the meal header's menu offers on each day. The diary's pager shows yesterday at item
 * 29, today at 30 and tomorrow at 31, so tests move between days with setCurrentItem and then
 * idle. Rows come from the base's addRow, and each check reads counts from the diary table or
 * figures from the shown day. The copy-and-paste screen opens from the options menu and closes
 * with the back button.
 */
package com.obvolix.caloriecount.diary;

import android.app.TimePickerDialog;
import android.view.MenuItem;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.obvolix.caloriecount.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryMealTest extends DiaryTestBase {

    private void breakfastYesterday() {
        // Two rows are added yesterday with 350 and 104 kcal as the final arguments; the day
        // therefore shows 454 received.
        addRow(today(-1), BREAKFAST, "Oats", 12f, 6f, 60f, 100, 350f);
        addRow(today(-1), BREAKFAST, "Milk", 6f, 5f, 9.6f, 200, 104f);
        start();
        // Page 29 is yesterday, so the header actions below work on yesterday's breakfast.
        pager().setCurrentItem(29);
        idle();
    }

    private int rows(String date, String eating) {
        return db().getDiaryTable().getEating(eating, date).size();
    }

    @Test
    public void mealIsCopiedToTodayAndTomorrowAndGetsATime() {
        breakfastYesterday();
        assertEquals("454", text(R.id.PoluchenoData));
        contextMenu(view(R.id.EatingHeader), R.id.copy_in_today_m);
        assertEquals("Copied to today", ShadowToast.getTextOfLatestToast());
        // Both rows are copied into today's breakfast.
        assertEquals(2, rows(today(0), BREAKFAST));
        contextMenu(view(R.id.EatingHeader), R.id.copy_in_tomorrow_m);
        assertEquals(2, rows(today(1), BREAKFAST));

        contextMenu(view(R.id.EatingHeader), R.id.set_eating_time_m);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 5);
        press(time, BUTTON_POSITIVE);
        // The chosen time appears in the meal name, and the received total is unchanged.
        assertEquals("Breakfast at 08:05", text(R.id.EatingName));
        assertEquals("454", text(R.id.PoluchenoData));

        pager().setCurrentItem(30);
        idle();
        // Today's page shows the same 454 from the two copied rows.
        assertEquals("454", text(R.id.PoluchenoData));
    }

    @Test
    public void copiedMealIsPastedIntoAnotherMealAndTheGroupDeleted() {
        breakfastYesterday();
        contextMenu(view(R.id.EatingHeader), R.id.copy);
        // Copying the header stores one group in the copy-paste table, whatever the number of rows
        // in the meal.
        assertEquals(1, db().getCopyPasteTable().getGroups().size());

        pager().setCurrentItem(30);
        idle();
        optionsMenu(R.id.copypaste_m);
        assertEquals("Breakfast", ((android.widget.TextView) activity.findViewById(R.id.groupName)).getText().toString());
        activity.findViewById(R.id.pasteButton).performClick();
        idle();
        ListView meals = dialog().findViewById(R.id.list);
        // Position 2 of the meal list is Lunch, so the group is pasted there.
        shadowOf(meals).performItemClick(2);
        idle();
        assertEquals("Pasted: Lunch", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(today(0), LUNCH));
        assertEquals("454", text(R.id.PoluchenoData));

        activity.findViewById(R.id.deleteButton).performClick();
        idle();
        // The delete button on the paste screen removes the stored group.
        assertTrue(db().getCopyPasteTable().getGroups().isEmpty());
    }

    private String headerMenu() {
        // A long click opens the header menu as a dialog; its list items are read as MenuItem
        // objects.
        view(R.id.EatingHeader).performLongClick();
        idle();
        ListView list = dialog().getListView();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Resource entry names are used so the assertions can name menu items by id,
            // independent of their text.
            ids.append(activity.getResources().getResourceEntryName(((MenuItem) list.getAdapter().getItem(i)).getItemId())).append(' ');
        }
        // The dialog is dismissed so the next long click builds a fresh one.
        dialog().dismiss();
        return ids.toString();
    }

    @Test
    public void headerMenuOffersCopiesOnlyIntoLaterDays() {
        addRow(today(0), BREAKFAST, "Oats", 12f, 6f, 60f, 100, 350f);
        addRow(today(1), BREAKFAST, "Oats", 12f, 6f, 60f, 100, 350f);
        start();
        // On today the header offers a copy into tomorrow but none into today.
        assertEquals("copy_in_tomorrow_m set_eating_time_m copy ", headerMenu());
        pager().setCurrentItem(31);
        idle();
        // On tomorrow's page no copy-into item appears, since today and tomorrow are not later
        // days.
        assertEquals("set_eating_time_m copy ", headerMenu());
    }

    @Test
    public void copiedTrainingIsPastedIntoAnotherDayAndBackClosesThePasteScreen() {
        String sport = string(R.string.CategorySport);
        // A 300 kcal training yesterday; after pasting, today shows 300 burned.
        addRow(today(-1), sport, "Running", 0, 0, 0, 30, 300f);
        start();
        pager().setCurrentItem(29);
        idle();
        contextMenu(view(R.id.SportHeader), R.id.copy);
        pager().setCurrentItem(30);
        idle();
        optionsMenu(R.id.copypaste_m);
        assertEquals("Paste", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        activity.findViewById(R.id.pasteButton).performClick();
        idle();
        // Pasting a training needs no meal choice, and the toast names the sport category.
        assertEquals("Pasted: " + string(R.string.SportName), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(today(0), sport));
        assertEquals("300", text(R.id.PotrachenoData));

        activity.onBackPressed();
        idle();
        // The first back press removes the "copyPasteFragment" and restores the "Diary" title
        // without leaving the activity.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("copyPasteFragment"));
        assertEquals("Diary", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        activity.onBackPressed();
        // The second back press finishes the diary.
        assertTrue(activity.isFinishing());
    }
}
