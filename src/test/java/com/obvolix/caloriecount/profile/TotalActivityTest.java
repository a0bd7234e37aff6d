/*
 * Robolectric tests that open TotalActivity from an Intent of day totals and check the labels and
 * pie diagram it draws. start fixes weight, expense, norm, water and date, and each test varies
 * only protein, fat, uglevod and received calories. Each test then reads views from the returned
 * decor view.
 */
package com.obvolix.caloriecount.profile;

import android.content.Intent;
import android.view.View;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.TotalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import static com.obvolix.caloriecount.profile.Screen.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TotalActivityTest {

    private View start(float protein, float fat, float uglevod, float income) {
        // GregorianCalendar months are zero-based, so the month argument 2 is the third month,
        // which the date label shows as its middle field "03".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalActivity.class)
                .putExtra("weight.total", 450)
                .putExtra("protein.total", protein)
                .putExtra("fat.total", fat)
                .putExtra("uglevod.total", uglevod)
                .putExtra("polucheno.calorie", income)
                .putExtra("potracheno.calorie", 250f)
                .putExtra("norma.calorie", 1800f)
                .putExtra("water.total", 1300)
                .putExtra("time.in.milliseconds", new GregorianCalendar(2026, 2, 7).getTimeInMillis());
        // setup() takes the activity through create, start and resume, so the labels are filled
        // before the test reads them. The decor view is returned so that lookups reach the whole
        // window.
        return Robolectric.buildActivity(TotalActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    @Test
    public void showsTheFiguresItWasGiven() {
        // 25 g * 4 + 20 g * 9 + 55 g * 4 = 500 kcal of the 625 received: 16, 28.8, 35.2 %, 20 % other
        View screen = start(25, 20, 55, 625);
        assertEquals("07.03.2026", text(screen, R.id.totalDate));
        assertEquals("16.0 %", text(screen, R.id.ProteinPercentEnergy));
        assertEquals("28.8 %", text(screen, R.id.FatPercentEnergy));
        assertEquals("35.2 %", text(screen, R.id.UglevodPercentEnergy));
        // 625 received less the 500 kcal from nutrients leaves 125, and 125 / 625 gives the grey
        // share.
        assertEquals("20.0 %", text(screen, R.id.GreyPercentEnergy));
        assertEquals("20.0 g", text(screen, R.id.FatWeightEnergy));
        assertEquals("625 kcal", text(screen, R.id.totalIncome));
        assertEquals("250 kcal", text(screen, R.id.totalExpense));
        assertEquals("1800 kcal", text(screen, R.id.totalNorma));
        assertEquals("450 g", text(screen, R.id.totalWeight));
        // 1300 water is shown in litres with one decimal: 1300 / 1000 = 1.3.
        assertEquals("1.3 l", text(screen, R.id.totalWater));
        Recorder drawn = draw(screen.findViewById(R.id.diagramBGUenergy));
        // Sweeps are shares of 360 degrees: 16 % of 360 = 57.6 for protein first, and the grey 20
        // % at index 3 gives 72.
        assertEquals(57.6f, drawn.sweeps.get(0), 0.01f);
        assertEquals(72f, drawn.sweeps.get(3), 0.01f);
    }

    @Test
    public void nutrientsAboveTheIntakeLeaveNoGreyShare() {
        // 700 kcal from nutrients but 600 received: shares of the 700
        View screen = start(50, 0, 125, 600);
        // 50 g * 4 = 200 and 125 g * 4 = 500, so 700 in all: 200 / 700 = 28.57 rounds to 28.6, and
        // 500 / 700 = 71.43 rounds to 71.4.
        assertEquals("28.6 %", text(screen, R.id.ProteinPercentEnergy));
        assertEquals("71.4 %", text(screen, R.id.UglevodPercentEnergy));
        // 600 - 700 would be a negative remainder; the grey share stops at zero instead.
        assertEquals("0.0 %", text(screen, R.id.GreyPercentEnergy));
    }
}
