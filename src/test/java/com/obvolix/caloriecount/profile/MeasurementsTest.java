/*
 * Tests the profile's measurements: choosing which ones to track from a checklist dialog and
 * entering a value for one. Each choice and each entered value is expected to show in the profile
 * rows, in the measurement table and as today's diary row in the measurement category.
 */
package com.obvolix.caloriecount.profile;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.ProfileActivity;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.Date;
import java.util.ArrayList;

import static com.obvolix.caloriecount.profile.Screen.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {
    /**
     * JUnit builds these fields for each test, so each test gets a fresh profile screen and its
     * application's database.
     */
    private final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    private final UserDBAdapter db = ((CalorieCount) activity.getApplication()).getUserDatabase();
    /**
     * java.sql.Date prints as yyyy-mm-dd; todayRows uses it as both ends of the diary range.
     */
    private final String today = new Date(System.currentTimeMillis()).toString();
    private final String category = activity.getString(R.string.CategoryMeasurement);

    private ViewGroup shownRows() {
        idle();
        return (ViewGroup) activity.findViewById(R.id.VerticalLinearLayout);
    }

    private ArrayList<Diary> todayRows(Measurement m) {
        return db.getDiaryTable().getMeasurement(category, m.getId(), today, today);
    }

    @Test
    public void chooseTwoThenEnterAValue() {
        activity.findViewById(R.id.measurementsRow).performClick();
        ViewGroup list = (ViewGroup) dialog().findViewById(R.id.List);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.CheckBox)).setChecked(true);  // rows and
        ((CheckBox) list.getChildAt(4).findViewById(R.id.CheckBox)).setChecked(true);  // dividers
        save();

        ArrayList<Measurement> used = db.getMeasurementTable().getUsedMeasurements();
        assertEquals(2, used.size());
        // Checked children 0 and 4 are the first and third measurements, so the second one in use
        // is Waist.
        Measurement waist = used.get(1);
        assertEquals("Waist", waist.getName());
        // Choosing a measurement writes a diary row for today whose calorie field holds the
        // measurement's value.
        assertEquals(waist.getValue(), todayRows(waist).get(0).getCalorie(), 0.001f);
        ViewGroup rows = shownRows();
        assertEquals(3, rows.getChildCount());                 // two rows and a divider
        assertEquals("Waist, cm", text(rows.getChildAt(2), R.id.ItemName));

        rows.getChildAt(2).performClick();
        // Wheels 0, 8, 1, 5 read as 081.5.
        pick(new int[]{R.id.Handreds, R.id.Tens, R.id.Units, R.id.Tenth}, 0, 8, 1, 5);
        save();

        assertEquals(81.5f, db.getMeasurementTable().getMeasurementById(waist.getId()).getValue(), 0.001f);
        // Still one row for today: the new value replaces the day's entry rather than adding one.
        assertEquals(1, todayRows(waist).size());
        assertEquals(81.5f, todayRows(waist).get(0).getCalorie(), 0.001f);
        assertEquals("81.5", text(shownRows().getChildAt(2), R.id.ItemData));
    }

    @Test
    public void cancelChangesNoChoice() {
        activity.findViewById(R.id.measurementsRow).performClick();
        ViewGroup list = (ViewGroup) dialog().findViewById(R.id.List);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.CheckBox)).setChecked(true);
        // Cancel discards the checked box, so nothing is marked used and no row is shown.
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db.getMeasurementTable().getUsedMeasurements().size());
        assertEquals(0, shownRows().getChildCount());
    }
}
