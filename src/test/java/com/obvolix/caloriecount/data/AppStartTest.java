/*
 * Checks what the application sets up when it starts: the bundled Info.db and User.db copied into
 * the databases folder, User.db upgraded to schema version 27, the expected tables present, and
 * default preferences and measurements filled in. A second test shows that calling onCreate again
 * keeps diary rows the user already has. The static version helper reads a database's stored
 * version without going through the app's adapters, and other tests in this package reuse it.
 */
package com.obvolix.caloriecount.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static int version(Context context, String name) {
        // The file is opened read-only, so reading the version cannot trigger an upgrade or change
        // the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int version = db.getVersion();
        db.close();
        return version;
    }

    @Test
    public void freshInstallCopiesBothAssetsAndUpgradesUserDbToCurrentSchema() {
        // Robolectric has run CalorieCount.onCreate on an empty data folder.
        CalorieCount app = (CalorieCount) RuntimeEnvironment.getApplication();
        // Info.db is expected at 21 and User.db at 27; other tests set lower versions to force the
        // copy or upgrade paths.
        assertEquals(21, version(app, "Info.db"));
        assertEquals(27, version(app, "User.db"));

        List<String> tables = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("User.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master lists every schema object; filtering on type "table" leaves only table
        // names.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        // step 17 moved the profile defaults into Preferences
        cursor = db.rawQuery("SELECT Value FROM Preferences WHERE Name = ?", new String[]{"caloryNeed"});
        assertTrue(cursor.moveToFirst());
        // The default daily calorie need is stored as the text "1400" in the Value column.
        assertEquals("1400", cursor.getString(0));
        cursor.close();
        db.close();
        for (String table : new String[]{"Diary", "Product", "Recipe", "RecipeTemp", "Sport", "Eatings", "Measurement",
                "LastProduct", "FavoriteProduct", "LastSport", "FavoriteSport", "Language", "DeletedProduct",
                "EditedProduct", "Portion", "Changes", "Rating", "Notification", "CopyPaste", "Preferences", "CloudProduct"}) {
            // The table name is passed as the assertion message, so a failure names the missing
            // table.
            assertTrue(table, tables.contains(table));
        }

        String[] names = app.getResources().getStringArray(R.array.MeasurementNames);
        String[] colors = app.getResources().getStringArray(R.array.MeasurementColors);
        ArrayList<Measurement> measurements = app.getUserDatabase().getMeasurementTable().getAllMeasurements();
        // There is one measurement per entry of the MeasurementNames array, in the same order;
        // index 2 checks that name and colour come from the same position.
        assertEquals(names.length, measurements.size());
        assertEquals(names[2], measurements.get(2).getName());
        assertEquals(colors[2], measurements.get(2).getColor());
    }

    @Test
    public void secondStartKeepsTheUsersData() {
        CalorieCount app = (CalorieCount) RuntimeEnvironment.getApplication();
        Diary diary = new Diary();
        diary.setDate("2026-12-14");
        diary.setEating("Breakfast");
        diary.setName("Banana, raw");
        diary.setWeight(120);
        diary.setCalorie(106.8f);
        // A row written before the second start shows whether onCreate overwrites User.db.
        app.getUserDatabase().getDiaryTable().insertProduct(diary);

        // Calling onCreate again repeats the startup copy and upgrade logic on a data folder that
        // already has databases.
        app.onCreate();

        ArrayList<Diary> rows = app.getUserDatabase().getDiaryTable().getEating("Breakfast", "2026-12-14");
        assertEquals(1, rows.size());
        assertEquals("Banana, raw", rows.get(0).getName());
        assertEquals(120, rows.get(0).getWeight());
        // The version is still 27, so the second start neither copied an older asset over the file
        // nor left it un-upgraded.
        assertEquals(27, version(app, "User.db"));
    }
}
