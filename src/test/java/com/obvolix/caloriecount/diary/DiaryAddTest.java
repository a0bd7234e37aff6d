/*
 * Adds food and a training to today's diary through the search screens the diary starts, and
 * checks the totals the day then shows. The diary activity comes from the shared test base; open
 * takes the intent it started, checks the target class and today's date extra, and builds that
 * screen. After the user's steps, back hands the screen's result to the diary, just as Android
 * would. widgetUpdates counts update broadcasts sent to the home-screen widget, so a test can show
 * that adding food refreshes it.
 */
package com.obvolix.caloriecount.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.WidgetOneProvider;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.activities.SportSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryAddTest extends DiaryTestBase {

    /** Opens the screen the diary started, lets the user work in it and hands its result back. */
    private <T extends Activity> T open(Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, so each open call must match
        // exactly one button press.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every search screen is started with today's date as "sqlDate", so the added item lands
        // on the day being shown.
        assertEquals(today(0), intent.getStringExtra("sqlDate"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void back(Activity screen) {
        // The screen must already have finished itself; otherwise its result code and intent would
        // not be final yet.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The diary reloads in response to the result, so the main looper is drained before
        // anything is read.
        idle();
    }

    private static void tapRow(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    private int widgetUpdates() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only update broadcasts aimed at WidgetOneProvider are counted; other broadcasts the
            // app sends are ignored.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && WidgetOneProvider.class.getName().equals(sent.getComponent().getClassName())) count++;
        }
        return count;
    }

    @Test
    public void foodAddedInTheSearchScreenShowsInTheDay() {
        start();
        // The count before adding food; the last assertion only needs it to grow, whatever the
        // diary's startup already sent.
        int updates = widgetUpdates();
        view(R.id.ButtonAddFood).performClick();
        FoodSearchActivity food = open(FoodSearchActivity.class);
        ((SearchView) food.findViewById(R.id.ProductSearch)).setQuery("banana", false);
        idle();
        tapRow((ListView) food.findViewById(R.id.searchProductList).findViewById(R.id.list), 0);
        click(((android.support.v4.app.DialogFragment) food.getSupportFragmentManager()
                .findFragmentByTag("weight.and.place.keyboard.dialog")).getDialog(), R.id.one, R.id.five, R.id.zero, R.id.saveButton);
        back(food);

        assertEquals("Breakfast", text(R.id.EatingName));
        assertNotNull(find(page().getView(), "Banana, raw"));
        assertEquals("133", text(R.id.EatingCalorie));
        assertEquals("133", text(R.id.PoluchenoData));
        // The remaining figure is shown as 1266 beside 133 received against the 1400 default norm.
        assertEquals("1266", text(R.id.OstatokData));
        // The protein, fat and carbohydrate totals line becomes visible once the day has food.
        assertEquals(View.VISIBLE, view(R.id.totalBGULine).getVisibility());
        assertEquals("P 1.6 g", text(R.id.proteinTotal));
        assertTrue(widgetUpdates() > updates);
    }

    @Test
    public void sportAddedInTheSearchScreenShowsInTheDay() {
        start();
        view(R.id.ButtonAddSport).performClick();
        SportSearchActivity sport = open(SportSearchActivity.class);
        ((EditText) sport.findViewById(R.id.sportSearchText)).setText("Running, 8");
        idle();
        ListView found = sport.findViewById(R.id.searchSportList).findViewById(R.id.list);
        tapRow(found, 0);
        AlertDialog time = (AlertDialog) ((android.support.v4.app.DialogFragment) sport.getSupportFragmentManager()
                .findFragmentByTag("timeSportDF")).getDialog();
        // The time dialog is dialled to 30, which the day shows as "T 30 min".
        dial(time, 30);
        press(time, BUTTON_POSITIVE);
        back(sport);

        assertNotNull(find(page().getView(), "Running, 8 km/h"));
        assertEquals("T 30 min", text(R.id.SportTime));
        // 8.3 kcal per kg an hour for half an hour at the 67.8 kg default body weight
        assertEquals("281", text(R.id.PotrachenoData));
        // Burned calories are added to what remains: 1400 norm plus 281 burned gives 1681.
        assertEquals("1681", text(R.id.OstatokData));
    }
}
