/*
 * Robolectric tests of the two home-screen widgets. They seed diary rows and a daily norm, place
 * each widget with the info from its provider xml, send APPWIDGET_UPDATE straight to the provider,
 * and read today's received, spent and remaining calories and the colour of the remainder from the
 * widget views. addRow is also used by DaysListTest to seed diary rows.
 */
package com.obvolix.caloriecount.settings;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.res.XmlResourceParser;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.WidgetOneProvider;
import com.obvolix.caloriecount.WidgetTwoProvider;
import com.obvolix.caloriecount.database.user.table.DiaryTable;
import com.obvolix.caloriecount.object.Diary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import static com.obvolix.caloriecount.settings.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static so other tests can seed the diary. The eating string decides how a row counts: the
     * sport category string adds to spent calories, and the meal strings add to received ones.
     */
    static void addRow(String date, String eating, float calorie) {
        DiaryTable diary = ((CalorieCount) RuntimeEnvironment.getApplication()).getUserDatabase().getDiaryTable();
        Diary row = new Diary();
        row.setDate(date);
        row.setEating(eating);
        row.setName("item");
        row.setWeight(100);
        row.setCalorie(calorie);
        diary.insertProduct(row);
    }

    /** Places a widget as a launcher would, with the provider info its appwidget-provider xml gives. */
    private int place(ShadowAppWidgetManager widgets, Class<? extends AppWidgetProvider> provider, int xml) throws Exception {
        XmlResourceParser parser = app.getResources().getXml(xml);
        // Moves past the document start to the root appwidget-provider element, whose attributes
        // are read next.
        while (parser.next() != XmlPullParser.START_TAG) { }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // initialLayout is read in the android namespace, and 0 is returned if the attribute is
        // missing.
        info.initialLayout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        // createWidget inflates the layout for the new id, and putWidgetInfo registers the
        // provider info so the manager can report it for that id.
        int id = widgets.createWidget(provider, info.initialLayout);
        widgets.putWidgetInfo(id, info);
        return id;
    }

    /** Delivers APPWIDGET_UPDATE to this provider alone (Robolectric hands a broadcast to every
     * receiver whose filter matches, the explicit class notwithstanding). */
    private void update(AppWidgetProvider provider, int id) {
        // AppWidgetProvider.onReceive hands the id array from EXTRA_APPWIDGET_IDS to onUpdate, so
        // only this widget is refreshed.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void updateFillsBothWidgetsWithTodaysTotals() throws Exception {
        prefsNorm(2000);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int one = place(widgets, WidgetOneProvider.class, R.xml.widget_one_info);
        int two = place(widgets, WidgetTwoProvider.class, R.xml.widget_two_info);

        String today = new java.sql.Date(System.currentTimeMillis()).toString();
        addRow(today, "Breakfast#%#0", 1500);
        addRow(today, app.getString(R.string.CategorySport), 300);
        // A row dated on another day stays out of today's totals: received is 1500, not 1500 +
        // 999.
        addRow("2020-01-01", "Breakfast#%#0", 999);
        update(new WidgetOneProvider(), one);
        update(new WidgetTwoProvider(), two);

        for (int id : new int[]{one, two}) {
            View widget = widgets.getViewFor(id);
            assertEquals("+1500", text(widget, R.id.poluchenoData));
            assertEquals("-300", text(widget, R.id.potrachenoData));
            // Norm 2000 - 1500 + 300 left: a deficit of 800, in green.
            assertEquals("800", text(widget, R.id.deficitData));
            assertTrue(text(widget, R.id.date).startsWith(app.getResources().getStringArray(R.array.Days)[1]));
        }
        // Both widgets show green, but widget one uses its own widget variant of the colour
        // resource.
        assertEquals(app.getColor(R.color.text_norma_green_widget),
                ((TextView) widgets.getViewFor(one).findViewById(R.id.deficitData)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.text_norma_green),
                ((TextView) widgets.getViewFor(two).findViewById(R.id.deficitData)).getCurrentTextColor());
    }

    @Test
    public void anExcessShowsInRed() throws Exception {
        prefsNorm(1000);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        addRow(new java.sql.Date(System.currentTimeMillis()).toString(), "Lunch#%#2", 1250);
        // The row is added before the widget is placed; the totals are read only when update runs.
        int one = place(widgets, WidgetOneProvider.class, R.xml.widget_one_info);
        update(new WidgetOneProvider(), one);

        TextView deficit = widgets.getViewFor(one).findViewById(R.id.deficitData);
        // 1250 received against a norm of 1000 is an excess of 250, shown without a sign and in
        // red.
        assertEquals("250", deficit.getText().toString());
        assertEquals(app.getColor(R.color.text_norma_red_widget), deficit.getCurrentTextColor());
    }

    private void prefsNorm(int norm) {
        // "delta" is set to 0 so the expected remainders can be worked from "caloryNeed" alone.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("caloryNeed", norm).putInt("delta", 0).apply();
    }
}
