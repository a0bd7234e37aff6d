/*
 * Builds the Food, Sport and SportPower tables of a main database by hand, then checks that
 * InfoDatabase turns them into its own product and sport tables. The hand-made file holds one row
 * per table and is opened through MainDBAdapter. A work InfoDatabase is opened, its three tables
 * are created, and each generate method copies rows from the main adapter for language "en". The
 * assertions then read the work tables through the normal search calls, so they cover both the
 * copy and how the copied rows are read back.
 */
package com.obvolix.caloriecount.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.database.info.table.ProductTable;
import com.obvolix.caloriecount.database.info.table.SportPowerTable;
import com.obvolix.caloriecount.database.info.table.SportStopwatchTable;
import com.obvolix.caloriecount.database.main.MainDBAdapter;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportPower;
import com.obvolix.caloriecount.object.SportStopwatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BuildInfoTablesTest {

    @Test
    public void infoTablesAreBuiltFromAMainDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases folder does not exist yet in a fresh test data folder, and
        // openOrCreateDatabase needs its parent directory in place.
        context.getDatabasePath(MainDBAdapter.mainEnDatabaseName).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(MainDBAdapter.mainEnDatabaseName), null);
        // The columns mirror what the generate methods read; Uglevod is the carbohydrate column
        // and NameSearch holds the text that searches match against.
        db.execSQL("CREATE TABLE Food (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Protein DOUBLE, Fat DOUBLE, Uglevod DOUBLE, Calorie DOUBLE, NameSearch TEXT)");
        db.execSQL("CREATE TABLE Sport (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Calorie DOUBLE, NameSearch TEXT)");
        db.execSQL("CREATE TABLE SportPower (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, NameSearch TEXT, Efficiency INTEGER, Length INTEGER, Weight INTEGER)");
        db.execSQL("INSERT INTO Food (Name, Protein, Fat, Uglevod, Calorie, NameSearch) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"Crème brûlée", 4.3, 22.4, 20.6, 300, "creme brulee"});
        db.execSQL("INSERT INTO Sport (Name, Calorie, NameSearch) VALUES (?, ?, ?)", new Object[]{"Rowing", 7.0, "rowing"});
        db.execSQL("INSERT INTO SportPower (Name, NameSearch, Efficiency, Length, Weight) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"Dips", "dips", 25, 40, 90});
        // The version is set to 20 before closing, so MainDBAdapter opens a file already stamped
        // with a version.
        db.setVersion(20);
        db.close();

        MainDBAdapter main = new MainDBAdapter(context, MainDBAdapter.mainEnDatabaseName);
        main.Open();
        InfoDatabase work = new InfoDatabase(context, InfoDatabase.WorkDatabaseName);
        // The work database is opened with openNotCopy, and its tables are then created explicitly
        // before any rows are generated into them.
        work.openNotCopy();
        work.getProductTable().createTable(ProductTable.tableName);
        work.getSportStopwatchTable().createTable(SportStopwatchTable.tableName);
        work.getSportPowerTable().createTable(SportPowerTable.tableName);
        // Each generate call copies from the open main adapter for language "en"; the main adapter
        // is closed only after all three have run.
        work.generateProductTable(main, "en", true);
        work.generateSportStopwatchTable(main, "en", true);
        work.generateSportPowerTable(main, "en", true);
        main.Close();

        // Searching "creme" returns the single row whose name is "Crème brûlée", so the copied
        // NameSearch is what the search uses.
        ArrayList<Product> products = work.getProductTable().getProduct("creme");
        assertEquals(1, products.size());
        assertEquals("Crème brûlée", products.get(0).getName());
        assertEquals(22.4f, products.get(0).getFat(), 0.01f);
        assertEquals(300f, products.get(0).getCalorie(), 0.01f);
        // The product carries "Info_en.db" as its database name, matching the "en" passed to
        // generateProductTable.
        assertEquals("Info_en.db", products.get(0).getDatabaseName());

        ArrayList<Sport> sports = work.getAllSport();
        // getAllSport returns both the stopwatch row and the power row, with the stopwatch sport
        // Rowing first.
        assertEquals(2, sports.size());
        assertEquals("Rowing", sports.get(0).getName());
        assertEquals(7.0f, ((SportStopwatch) sports.get(0)).getCalorie(), 0.001f);
        // The Dips row was inserted with Weight 90, and getUserPercent returns 90.
        assertEquals(90, ((SportPower) sports.get(1)).getUserPercent());
        work.close();
    }
}
