/*
 * Searches the bundled Info.db through the app's InfoDatabase for products and sports by name
 * fragment. The product test checks that the stored nutrient values and source database name come
 * back unchanged. The sport test inserts a German-locale stopwatch sport next to the bundled
 * English one. It shows that getSport puts sports of the current app language first and reorders
 * them after Localizer.setLocale switches to "de".
 */
package com.obvolix.caloriecount.data;

import static org.junit.Assert.assertEquals;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.object.Localizer;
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
public class InfoSearchTest {

    private final CalorieCount app = (CalorieCount) RuntimeEnvironment.getApplication();

    @Test
    public void nameFragmentFindsProductsWithRealValues() {
        // "chicken" matches exactly one bundled product.
        ArrayList<Product> found = app.getInfoDatabase().getProductTable().getProduct("chicken");
        assertEquals(1, found.size());
        Product chicken = found.get(0);
        assertEquals("Chicken breast, roasted", chicken.getName());
        assertEquals(31.0f, chicken.getProtein(), 0.01f);
        assertEquals(3.6f, chicken.getFat(), 0.01f);
        assertEquals(0f, chicken.getUglevod(), 0.01f);
        assertEquals(165f, chicken.getCalorie(), 0.01f);
        assertEquals("Info_en.db", chicken.getDatabaseName());
        // A product without a barcode returns an empty string rather than null.
        assertEquals("", chicken.getBarcode());
    }

    @Test
    public void currentLanguageSportsComeFirst() {
        InfoDatabase info = app.getInfoDatabase();
        SportStopwatch german = new SportStopwatch();
        german.setName("Nordic Walking");
        german.setCalorie(4.8f);
        german.setLocale("de");
        // The inserted sport is tagged with locale "de"; it comes back with database name
        // "Info_de.db".
        info.getSportStopwatchTable().insert(german);

        ArrayList<Sport> sports = info.getSport("walking");
        // Both walking sports match "walking"; with the default English locale the English one is
        // listed first.
        assertEquals(2, sports.size());
        assertEquals("Walking, 5 km/h", sports.get(0).getName());
        assertEquals(3.5f, ((SportStopwatch) sports.get(0)).getCalorie(), 0.001f);
        assertEquals("Info_de.db", sports.get(1).getDatabaseName());

        // After the locale changes to "de", the same search lists the German sport first.
        Localizer.setLocale(app, "de");
        sports = info.getSport("walking");
        assertEquals("Nordic Walking", sports.get(0).getName());
        assertEquals("Walking, 5 km/h", sports.get(1).getName());

        SportPower pushUps = (SportPower) info.getSport("push").get(0);
        assertEquals(25, pushUps.getEfficiency());
        assertEquals(30, pushUps.getLength());
        // The push-up strength sport returns efficiency 25, length 30 and user percent 65 from the
        // bundled data.
        assertEquals(65, pushUps.getUserPercent());
    }
}
