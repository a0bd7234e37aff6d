package com.obvolix.caloriecount.settings;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: run the main looper, open a context menu and pick one of its items. */
final class Screens {
    private Screens() {}

    static void idle() {
        // Runs what is queued on the paused main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks itemId in the context menu that the last long press or tap opened. */
    static void pickContextItem(int itemId) {
        idle();
        // The context menu is the latest dialog, an AlertDialog whose list items are MenuItems.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = ((android.app.AlertDialog) menu).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // Clicks by position with no view, passing the position as the id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // A missing item fails the test and names its id.
        throw new AssertionError("menu item not offered: " + itemId);
    }

    /**
     * Only looks and clicks nothing, so the menu stays open.
     */
    static boolean offers(int itemId) {
        idle();
        ListAdapter adapter = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) return true;
        return false;
    }

    static void longPress(View v) {
        // Idle so the context menu is shown before the caller looks for it.
        v.performLongClick();
        idle();
    }
}
