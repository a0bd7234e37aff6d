/*
 * Shared Robolectric helpers that act on the food screens through their real views and then run
 * idle(), which runs queued main-looper work so that lists, fragments and dialogs exist before the
 * next lookup. Tests open a screen with start() or search(), act with type(), tap(), menu(),
 * click() and pickers(), and reach dialog fragments by tag through dialog() and positive(). They
 * check results through db(), the application's user database. The @Before method seeds the meal
 * list in default preferences before every test.
 */
package com.obvolix.caloriecount.food;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.database.user.UserDBAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the food screens as a user would: search box, list rows, context menus, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class FoodTestBase {

    static final String DATE = "2026-12-14";
    /**
     * Meal keys written to the "eatingsList" preference; LUNCH comes second, so it matches spinner
     * position 1 and is the key the diary is queried with.
     */
    static final String BREAKFAST = "Breakfast#%#0", LUNCH = "Lunch#%#1";

    @Before
    public void eatings() {
        // commit() writes synchronously, so the list is stored before any activity in the test
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("eatingsList", BREAKFAST + "#!#" + LUNCH + "#!#").commit();
    }

    static UserDBAdapter db() {
        return ((CalorieCount) RuntimeEnvironment.getApplication()).getUserDatabase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        // A null intent gets one aimed at c; a given intent, such as a copy of one an activity
        // recorded as started, has its component reset to c either way.
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), c);
        intent.setClass(RuntimeEnvironment.getApplication(), c);
        // setup() takes the activity through create, start and resume; the idle afterwards runs
        // work posted during those steps.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    static FoodSearchActivity search() {
        return start(FoodSearchActivity.class, new Intent().putExtra("sqlDate", DATE));
    }

    static void type(Activity a, String text) {
        ((SearchView) a.findViewById(R.id.ProductSearch)).setQuery(text, false);
        idle();
    }

    static ListView list(Activity a, int listId) {
        idle();
        return (ListView) a.findViewById(listId).findViewById(R.id.list);
    }

    /** Products in a list, the footer left out. */
    static int count(Activity a, int listId) {
        // For example, an adapter count of 2 means one product row, and an empty result still
        // counts 1.
        return list(a, listId).getAdapter().getCount() - 1;
    }

    static void tap(ListView list, int position) {
        // Uses the laid-out child when the row is on screen, otherwise builds a row view from the
        // adapter, so the item listener still gets the right position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** Long-taps the view (a list row by position, or any registered view) and picks the item. */
    static void menu(View view, int itemId) {
        // The context menu shows as an AlertDialog whose list items are the MenuItems; the one
        // with the matching id is clicked by position, and a missing id fails the test.
        view.showContextMenu();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    static void menu(ListView list, int position, int itemId) {
        // The row must be laid out on screen, or the child lookup gives null.
        menu(list.getChildAt(position - list.getFirstVisiblePosition()), itemId);
    }

    static View dialog(FragmentActivity a, String tag) {
        idle();
        DialogFragment df = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return df.getDialog().getWindow().getDecorView();
    }

    static void click(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
            idle();
        }
    }

    static void pickers(View root, int thousands, int hundreds, int tens, int units) {
        // Wheels run from thousands down to units; a dialog lacking one of them skips that digit,
        // so dialogs with fewer wheels work too.
        int[] ids = {R.id.Thousands, R.id.Handreds, R.id.Tens, R.id.Units};
        int[] digits = {thousands, hundreds, tens, units};
        for (int i = 0; i < ids.length; i++) {
            NumberPicker picker = (NumberPicker) root.findViewById(ids[i]);
            if (picker != null) picker.setValue(digits[i]);
        }
    }

    static void positive(FragmentActivity a, String tag) {
        idle();
        DialogFragment df = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) df.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
