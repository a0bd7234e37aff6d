/*
 * Tests the profile screen's value dialogs for weight, height, birth date and the fat and protein
 * norms. Each value is set on the dialog's wheels, confirmed or cancelled, then checked in the
 * default shared preferences and in the text its row shows.
 */
package com.obvolix.caloriecount.profile;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.obvolix.caloriecount.profile.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private static final int[] DIGITS = {R.id.Handreds, R.id.Tens, R.id.Units, R.id.Tenth};

    /**
     * Built per test, so each test starts from a freshly created profile screen.
     */
    private final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void weightHeightBirthdateAndNormsAreSavedAndShown() {
        activity.findViewById(R.id.weightRow).performClick();
        pick(DIGITS, 1, 0, 4, 5);          // odd hundreds wheel: 100 + 04.5
        save();
        activity.findViewById(R.id.heightRow).performClick();
        // Height uses three wheels; 3, 8, 2 is expected to give 182 cm.
        pick(new int[]{R.id.Handreds, R.id.Tens, R.id.Units}, 3, 8, 2);
        save();
        activity.findViewById(R.id.birthdateRow).performClick();
        ((DatePickerDialog) dialog()).updateDate(1990, 4, 15);
        save();
        activity.findViewById(R.id.fatRow).performClick();   // norm 1400 kcal, 30 % = 46.7 g
        pick(DIGITS, 0, 3, 8, 9);          // 38.9 g * 9 kcal = 350 kcal, 25 %
        save();

        assertEquals(104.5f, prefs.getFloat("weightFloat", 0), 0.001f);
        assertEquals(182, prefs.getInt("heightInt", 0));
        assertEquals("15.05.1990", prefs.getString("birthdate", ""));
        // The fat norm is kept as a percentage, 25, and its row shows the grams beside it.
        assertEquals(25.0f, prefs.getFloat("fat.percent", 0), 0.01f);
        assertEquals("104.5 kg", text(activity.getWindow().getDecorView(), R.id.weightValue));
        assertEquals("182 cm", text(activity.getWindow().getDecorView(), R.id.heightValue));
        assertEquals("15.05.1990", text(activity.getWindow().getDecorView(), R.id.birthdateValue));
        assertEquals("25.0 % (38.9 g)", text(activity.getWindow().getDecorView(), R.id.fatValue));
    }

    @Test
    public void normOutsideItsRangeSnapsToTheLimit() {
        activity.findViewById(R.id.proteinRow).performClick();   // 20 % of 1400 = 70 g
        NumberPicker hundreds = (NumberPicker) dialog().findViewById(R.id.Handreds);
        hundreds.setValue(3);                                      // 370 g: far above the maximum
        // setValue does not call the change listener, so it is called by hand to run the dialog's
        // range check.
        shadowOf(hundreds).getOnValueChangeListener().onValueChange(hundreds, 0, 3);
        save();

        // The maximum is compared with the stored percentage, so it is a limit in percent of the
        // norm.
        float max = activity.getResources().getInteger(R.integer.protein_max);
        // The limit is cut to tenths of a gram, so the share lands just below it
        assertEquals(max, prefs.getFloat("protein.percent", 0), 0.1f);
    }

    @Test
    public void cancelKeepsTheWeight() {
        activity.findViewById(R.id.weightRow).performClick();
        pick(DIGITS, 0, 5, 0, 0);
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves the weight that was shown before the dialog opened.
        assertEquals("67.8 kg", text(activity.getWindow().getDecorView(), R.id.weightValue));
    }
}
