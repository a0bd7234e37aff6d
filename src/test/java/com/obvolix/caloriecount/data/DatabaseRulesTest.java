/*
 * Checks two rules for when the app's databases are replaced or upgraded. Info.db is copied again
 * from the bundled asset only when its stored version differs from 21. An emptied Product table
 * shows whether the copy happened: 0 rows means the file was kept, 40 rows means it was replaced.
 * User.db stamped back to version 26 is upgraded to 27 on open, and a user-added sport survives
 * that step.
 */
package com.obvolix.caloriecount.data;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportStopwatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    private final CalorieCount app = (CalorieCount) RuntimeEnvironment.getApplication();

    /**
     * The app's own Info.db handle is closed before the file is edited, then the Product rows are
     * removed so that any refill can only come from the asset.
     */
    private void setInfoVersion(int version) {
        app.getInfoDatabase().close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Info.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM Product");
        db.setVersion(version);
        db.close();
    }

    @Test
    public void infoDbIsReplacedByTheAssetOnlyWhenItsVersionDiffers() {
        setInfoVersion(21);
        InfoDatabase info = new InfoDatabase(app, "Info.db");
        info.open();
        // With version 21 the emptied file is kept, so an empty search finds no products.
        assertEquals(0, info.getProductTable().getProduct("").size());
        info.close();

        setInfoVersion(20);
        info = new InfoDatabase(app, "Info.db");
        info.open();
        // With version 20 the asset is copied back, restoring its 40 products.
        assertEquals(40, info.getProductTable().getProduct("").size());
        info.close();
    }

    @Test
    public void upgradeFromVersion26RewritesTheUsersSports() {
        UserDBAdapter user = app.getUserDatabase();
        SportStopwatch sport = new SportStopwatch();
        sport.setName("Skating");
        sport.setCalorie(7.5f);
        user.getSportTable().insertNewSport(sport);
        // The adapter is closed before the version is changed, so the next open sees version 26
        // and runs the upgrade.
        user.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("User.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(26);
        db.close();

        user = new UserDBAdapter(app, "User.db");
        user.open();
        ArrayList<Sport> sports = user.getSportTable().getAllSport();
        assertEquals(1, sports.size());
        assertEquals("Skating", sports.get(0).getName());
        // The sport keeps its name and its 7.5 calorie value through the upgrade, and the file
        // ends at version 27.
        assertEquals(7.5f, ((SportStopwatch) sports.get(0)).getCalorie(), 0.0001f);
        assertEquals(27, AppStartTest.version(app, "User.db"));
        user.close();
    }
}
