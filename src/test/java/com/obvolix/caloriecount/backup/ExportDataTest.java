/*
 * Checks the diary export screen, which has a CSV block and an HTML block, each with From and To
 * date fields. export fills two days of diary plus the day after them and picks that two-day range
 * in one block. It then presses that block's export button and reads the file named after the
 * range from the chosen folder. The tests check the CSV lines and the HTML norm figures. They also
 * check that crossed dates are swapped and that the HTML block needs the subscription extra.
 */
package com.obvolix.caloriecount.backup;

import static com.obvolix.caloriecount.backup.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.ExportDataActivity;
import com.obvolix.caloriecount.object.Diary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {

    private static String s(int id) {
        return app().getString(id);
    }

    /** Two days of diary (9 and 10 December 2026) and the day after them. */
    private static void fillDiary() {
        // Breakfast and lunch are built from the first and third Eatings entries. The same strings
        // go into the eatingsList preference and serve as the rows' eating below.
        String breakfast = app().getResources().getStringArray(R.array.Eatings)[0] + "#%#0";
        String lunch = app().getResources().getStringArray(R.array.Eatings)[2] + "#%#2";
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("eatingsList", breakfast + "#!#" + lunch + "#!#").commit();
        // Each day in the range gets a norm of 2000 calories with protein, fat and uglevod
        // figures, which the HTML export reports.
        for (String date : new String[]{"2026-12-09", "2026-12-10"}) {
            Diary norm = new Diary();
            norm.setDate(date);
            norm.setEating(s(R.string.CategoryDiaryNormaCalorie));
            norm.setUserCalorie(2000);
            norm.setProtein(20f);
            norm.setFat(30f);
            norm.setUglevod(50f);
            app().getUserDatabase().getDiaryTable().insertUserCalorieNorm(norm, true);
        }
        Diary porridge = new Diary();
        porridge.setDate("2026-12-09");
        porridge.setEating(breakfast);
        porridge.setName("Oat porridge");
        porridge.setProtein(8f);
        porridge.setFat(4.5f);
        porridge.setUglevod(36f);
        porridge.setWeight(250);
        porridge.setCalorie(220f);
        app().getUserDatabase().getDiaryTable().insertProduct(porridge);
        // The sport row counts as burned energy: the CSV shows it as -300 and the HTML adds 300 to
        // the deficit.
        addRow("2026-12-09", s(R.string.CategorySport), "Running", 30, 300f);
        Diary water = new Diary();
        water.setDate("2026-12-09");
        water.setEating(breakfast);
        water.setWeight(500);
        app().getUserDatabase().getDiaryTable().insertWater(water, false);
        Diary income = new Diary();
        income.setDate("2026-12-09");
        income.setEating(s(R.string.CategoryFreeIncomeCalorie));
        income.setCalorie(150f);
        // Free income is eaten energy with no product. It gives the CSV line that holds only 150,
        // and the extra 150 in the HTML eaten total.
        app().getUserDatabase().getDiaryTable().insertIncomeCalorie(income);
        addRow("2026-12-10", lunch, "Apple", 150, 78f);
        // Pear falls on the day after the range, so it must not appear in either export.
        addRow("2026-12-11", lunch, "Pear", 170, 97f);
    }

    /** Taps a date field of the given export block and sets the date in the date dialog. */
    private static void pickDate(View block, int field, int year, int month, int day) {
        block.findViewById(field).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the month 11 passed by callers is December.
        dialog.getDatePicker().updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String export(Intent intent, int container, String name) throws Exception {
        grantStorage();
        fillDiary();
        ExportDataActivity activity = Robolectric.buildActivity(ExportDataActivity.class, intent).setup().get();
        File folder = chooseFolder(activity, "Export");
        View block = activity.findViewById(container);
        pickDate(block, R.id.startDate, 2026, 11, 9);
        Thread.sleep(5); // To is picked later in the day than From
        pickDate(block, R.id.endDate, 2026, 11, 10);
        assertEquals("09.12.2026", ((TextView) block.findViewById(R.id.startDateValue)).getText().toString());
        // The file is read straight after the click with no idle, so the export must write it
        // during the click itself.
        block.findViewById(R.id.exportButton).performClick();
        byte[] bytes = Files.readAllBytes(new File(folder, "CalorieDiary_09.12.2026_10.12.2026" + name).toPath());
        // 0xEF is the first byte of a UTF-8 byte order mark. Decoding turns the mark into one
        // character, which substring(1) removes.
        assertEquals((byte) 0xEF, bytes[0]);
        return new String(bytes, StandardCharsets.UTF_8).substring(1);
    }

    @Test
    public void csvExportHoldsEachDayOfThePickedRange() throws Exception {
        String csv = export(new Intent(), R.id.containerCsv, ".csv");
        String n = System.getProperty("line.separator");
        // Numbers use a comma as the decimal mark, and each line ends with a semicolon. The sport
        // row shows negative calories and empty macros, the water row only its 500 and a 0, and
        // the income row only its 150.
        assertEquals("09.12.2026;Breakfast;Oat porridge;8,0;4,5;36,0;250;220,0;" + n
                + "09.12.2026;Training;Running;;;;30;-300,0;" + n
                + "09.12.2026;Water;;;;;500;0;" + n
                + "09.12.2026;Eaten;;;;;;150;" + n
                + "10.12.2026;Lunch;Apple;0,0;0,0;0,0;150;78,0;" + n, csv);
    }

    @Test
    public void htmlExportWritesTheNormFiguresUnderTheirHeaders() throws Exception {
        // Newlines are removed so the markup can be matched across lines.
        String html = export(new Intent().putExtra("subscription", true), R.id.containerHtml, ".html").replace("\n", "");
        String hint = "<td id=\"tdHint\"; class=\"centerText\">";
        String value = "</td><td id=\"tdNorm\" class=\"centerText\">";
        assertTrue(html.contains(hint + "Norm</td>" + hint + "Burned</td>" + hint + "Eaten</td>" + hint + "Deficit</td>"));
        // 9 December: norm 2000, burned 300 (running), eaten 220 + 150 by hand, deficit 1930
        assertTrue(html.contains(">2000" + value + "300" + value + "370</td><td id=\"tdNormGreen\" class=\"centerText\">1930<"));
        // The second day has the same norm, nothing burned and 78 eaten, so its deficit is 2000 −
        // 78 + 0 = 1922.
        assertTrue(html.contains(">2000" + value + "0" + value + "78</td><td id=\"tdNormGreen\" class=\"centerText\">1922<"));
        for (String part : new String[]{"09.12.2026", "Oat porridge", "Running", "Water, ml", ">500<", "10.12.2026", "Apple"}) {
            assertTrue(part, html.contains(part));
        }
        assertFalse(html.contains("Pear"));
    }

    @Test
    public void crossedDatesAreSwappedAndHtmlNeedsTheSubscription() {
        ExportDataActivity activity = Robolectric.buildActivity(ExportDataActivity.class).setup().get();
        View csv = activity.findViewById(R.id.containerCsv);
        pickDate(csv, R.id.startDate, 2026, 11, 9);
        pickDate(csv, R.id.endDate, 2026, 11, 20);
        // Setting From to a day after To swaps the two: From takes the old To, and To takes the
        // new day.
        pickDate(csv, R.id.startDate, 2026, 11, 25);
        assertEquals("20.12.2026", ((TextView) csv.findViewById(R.id.startDateValue)).getText().toString());
        assertEquals("25.12.2026", ((TextView) csv.findViewById(R.id.endDateValue)).getText().toString());
        // Without the subscription extra, only the HTML block shows the subscription message.
        assertEquals(View.GONE, csv.findViewById(R.id.subscriptionMessageLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerHtml)
                .findViewById(R.id.subscriptionMessageLayout).getVisibility());
    }
}
