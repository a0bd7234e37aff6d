/*
 * Tests the food search screen's handling of products the user makes or changes: creating one in
 * the product dialog, finding, editing and deleting it, editing and hiding a product not in the
 * user's own table, and filling a barcode from a scan. Dialogs are reached by fragment tag, and
 * each outcome is checked both in the shown lists and in the user database tables.
 */
package com.obvolix.caloriecount.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.BarcodeCaptureActivity;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.object.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class OwnProductTest extends FoodTestBase {

    static final String PRODUCT_DF = "createNewProductDF";

    static void fill(View d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static Product own(String name) {
        // getProduct matches part of the name, as "granola" finds "My granola"; the first match is
        // returned, or null when nothing matches, which the delete check relies on.
        ArrayList<Product> found = db().getProductTable().getProduct(name);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void createWithServingSizeFindEditDelete() {
        FoodSearchActivity a = search();
        shadowOf(a).clickMenuItem(R.id.food_new_product_m);
        View d = dialog(a, PRODUCT_DF);
        click(d, R.id.save);   // no name: refused
        assertEquals(a.getString(R.string.toastFoodCreateNameRequirements), ShadowToast.getTextOfLatestToast());
        assertTrue(db().getProductTable().getAllProducts().isEmpty());

        // Sets a 50 g serving through the serving size dialog, wheels 0, 0, 5, 0.
        click(d, R.id.weight);
        pickers(dialog(a, "serving.size.dialog.fragment"), 0, 0, 5, 0);
        positive(a, "serving.size.dialog.fragment");
        // On save the name is expected trimmed, with inner spaces collapsed and the first letter
        // capitalised.
        fill(d, R.id.ProductName, "  my   granola ");
        fill(d, R.id.CalorieData, "200");
        fill(d, R.id.ProteinData, "5");
        click(d, R.id.save);
        // Values entered for the 50 g serving are stored per 100 g: 200 kcal × 100 / 50 = 400, and
        // 5 g protein becomes 10.
        Product p = own("granola");
        assertEquals("My granola", p.getName());
        assertEquals(400, p.getCalorie(), 0.01);
        assertEquals(10, p.getProtein(), 0.01);

        type(a, "granola");
        ListView list = list(a, R.id.searchProductList);
        // The new product shows both in the search results and in the user's own list.
        assertEquals(1, count(a, R.id.searchProductList));
        assertEquals(1, count(a, R.id.userProductList));
        menu(list, 0, R.id.edit_m);
        d = dialog(a, PRODUCT_DF);
        // The edit dialog shows the stored per-100 g value; with no serving size set this time,
        // 380 is saved as entered.
        assertEquals("400.0", ((EditText) d.findViewById(R.id.CalorieData)).getText().toString());
        fill(d, R.id.CalorieData, "380");
        click(d, R.id.save);
        assertEquals(380, own("granola").getCalorie(), 0.01);
        // Still one product, so saving an edit updates it rather than adding another.
        assertEquals(1, db().getProductTable().getAllProducts().size());

        menu(list(a, R.id.searchProductList), 0, R.id.delete_m);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(own("granola"));
        assertEquals(0, count(a, R.id.searchProductList));
        assertEquals(0, count(a, R.id.userProductList));
    }

    @Test
    public void editAndHideBaseProduct() {
        FoodSearchActivity a = search();
        type(a, "carrot");
        menu(list(a, R.id.searchProductList), 0, R.id.edit_m);
        View d = dialog(a, PRODUCT_DF);
        fill(d, R.id.ProductName, "carrot, baby");
        fill(d, R.id.CalorieData, "35");
        click(d, R.id.save);
        // Saving an edited product of this kind stores it in the edited-products table and leaves
        // the own-products table empty, while the search row shows the new name and values marked
        // as edited.
        assertEquals(1, db().getEditedProductTable().getAllEditedProducts().size());
        Product shown = (Product) list(a, R.id.searchProductList).getAdapter().getItem(0);
        assertEquals("Carrot, baby", shown.getName());
        assertEquals(35, shown.getCalorie(), 0.01);
        assertTrue(shown.isEdited());
        assertTrue(db().getProductTable().getAllProducts().isEmpty());
        type(a, "baby");
        assertEquals(1, count(a, R.id.searchProductList));

        // This delete needs no confirmation; the product is hidden under both its old and new
        // names, recorded as deleted, and its edit is dropped.
        menu(list(a, R.id.searchProductList), 0, R.id.delete_m);
        assertEquals(0, count(a, R.id.searchProductList));
        type(a, "carrot");
        assertEquals(0, count(a, R.id.searchProductList));
        assertTrue(db().getDeletedProductTable().isDeletedProduct(shown));
        assertTrue(db().getEditedProductTable().getAllEditedProducts().isEmpty());
    }

    /**
     * Builds the result intent a scan returns: a Barcode parcelable under the "Barcode" key, with
     * raw and display values set alike.
     */
    static Intent scanned(String value) {
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.displayValue = value;
        return new Intent().putExtra("Barcode", barcode);
    }

    @Test
    public void scannedBarcodeFillsNewProductAndFindsIt() {
        FoodSearchActivity a = search();
        shadowOf(a).clickMenuItem(R.id.food_new_product_m);
        View d = dialog(a, PRODUCT_DF);
        click(d, R.id.barcodeCapture);
        // The capture screen is only recorded as started; its result is delivered by hand with
        // receiveResult, using the same intent so it answers that request.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("AutoFocus", false));
        shadowOf(a).receiveResult(started, CommonStatusCodes.SUCCESS, scanned("4006381333931"));
        idle();
        assertEquals("4006381333931", ((EditText) d.findViewById(R.id.barcodeEditText)).getText().toString());
        fill(d, R.id.ProductName, "Muesli bar");
        fill(d, R.id.CalorieData, "420");
        click(d, R.id.save);
        assertEquals("4006381333931", own("muesli").getBarcode());

        // Scanning from the screen's own barcode menu is expected to show the search list holding
        // the matching product.
        shadowOf(a).clickMenuItem(R.id.food_barcode_m);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(a).receiveResult(started, CommonStatusCodes.SUCCESS, scanned("4006381333931"));
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchProductList).getVisibility());
        assertEquals(1, count(a, R.id.searchProductList));
        assertEquals("Muesli bar", ((Product) list(a, R.id.searchProductList).getAdapter().getItem(0)).getName());
    }

    @Test
    public void scannerReturnsFirstDetectedBarcode() {
        BarcodeCaptureActivity a = start(BarcodeCaptureActivity.class, new Intent().putExtra("AutoFocus", true));
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, (Barcode) scanned("5901234123457").getParcelableExtra("Barcode"));
        // The detector callback is called directly with one barcode; the screen must return it
        // with SUCCESS and finish.
        a.receiveDetections(new Detector.Detections<>(found, null, true));
        idle();
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(a).getResultCode());
        assertEquals("5901234123457", ((Barcode) shadowOf(a).getResultIntent().getParcelableExtra("Barcode")).displayValue);
        assertTrue(a.isFinishing());
    }
}
