/*
 * Shows profile values read from the default SharedPreferences and redraws the whole screen on any
 * preference change through a registered listener, so the dialogs that write preferences refresh
 * it without calling back. The nutrient rows convert between the stored percent of the calorie
 * norm and grams, using calories per gram from resources. showNormDialog turns percent into grams
 * for BguWeightDF, and onPositiveButtonClick turns the chosen grams back into percent. Rows of any
 * MeasurementFragment get their click listeners through fragment lifecycle callbacks rather than
 * from the fragment itself.
 */
package com.obvolix.caloriecount.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.MeasurementFragment;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.dialog.BguWeightDF;
import com.obvolix.caloriecount.dialog.DatePickerDF;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;
import com.obvolix.caloriecount.dialog.MeasurementListDF;
import com.obvolix.caloriecount.dialog.UserHeightDF;
import com.obvolix.caloriecount.dialog.UserMeasurementDF;
import com.obvolix.caloriecount.dialog.UserWeightDF;
import com.obvolix.caloriecount.object.Measurement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * User profile: weight, height, birthdate and the protein/fat/carbohydrate norms, each changed
 * through its dialog, and the tracked body measurements below them.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener,
        FreeCalorieDF.OnButtonClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // Indexed by BguWeightDF's modes: protein, fat, carbohydrate
    private static final String[] PERCENT_KEYS = {"protein.percent", "fat.percent", "uglevod.percent"};
    /**
     * Used when a nutrient's percent key has never been saved; the three values sum to 100.
     */
    private static final float[] PERCENT_DEFAULTS = {20f, 30f, 50f};
    /**
     * Resources holding each nutrient's calories per gram, read as plain floats by
     * getCaloriePerGram.
     */
    private static final int[] CALORIE_DIMENS = {R.dimen.protein_calorie, R.dimen.fat_calorie, R.dimen.uglevod_calorie};
    private static final int[] PERCENT_VIEWS = {R.id.proteinValue, R.id.fatValue, R.id.uglevodValue};

    /**
     * Registered as change listener in onCreate and unregistered in onDestroy, so every write
     * redraws through showProfile.
     */
    private SharedPreferences prefs;
    private DecimalFormat dec1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setToolbar(getString(R.string.profile_title));

        // A fixed '.' separator keeps output locale independent, so 67.8 never prints as 67,8.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        dec1 = new DecimalFormat("0.0", symbols);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before the first showProfile, so a write from any dialog, including the norm
        // Save below, redraws every row.
        prefs.registerOnSharedPreferenceChangeListener(this);

        int[] rows = {R.id.weightRow, R.id.heightRow, R.id.birthdateRow, R.id.proteinRow,
                R.id.fatRow, R.id.uglevodRow, R.id.measurementsRow};
        for (int row : rows) {
            // All seven rows share onClick, which picks the dialog by view id.
            findViewById(row).setOnClickListener(this);
        }

        // Every MeasurementFragment put in LinearLayout1, also by the measurement dialogs, gets
        // its rows wired to the value dialog
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof MeasurementFragment) {
                    // Runs on each view creation, so a recreated or replaced MeasurementFragment
                    // gets its listeners again.
                    setMeasurementClicks((ViewGroup) v.findViewById(R.id.VerticalLinearLayout));
                }
            }
        }, false);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.LinearLayout1, new MeasurementFragment(), "measurementFragment")
                    .commit();
        }

        showProfile();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate so a destroyed activity no longer redraws on
        // preference writes.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.weightRow:
                new UserWeightDF().show(fm, UserWeightDF.TAG_USER_WEIGHT_DF);
                break;
            case R.id.heightRow:
                new UserHeightDF().show(fm, UserHeightDF.TAG_USER_HEIGHT_DF);
                break;
            case R.id.birthdateRow:
                new DatePickerDF().show(fm, DatePickerDF.TAG);
                break;
            case R.id.proteinRow:
                showNormDialog(BguWeightDF.MODE_PROTEIN);
                break;
            case R.id.fatRow:
                showNormDialog(BguWeightDF.MODE_FAT);
                break;
            case R.id.uglevodRow:
                showNormDialog(BguWeightDF.MODE_UGLEVOD);
                break;
            case R.id.measurementsRow:
                new MeasurementListDF().show(fm, MeasurementListDF.TAG_MEASUREMENT_LIST_DF);
                break;
        }
    }

    /**
     * BguWeightDF's Save: its arguments hold the grams chosen, stored as the nutrient's share of
     * the calorie norm.
     */
    @Override
    public void onPositiveButtonClick(String tag) {
        if (BguWeightDF.TAG.equals(tag)) {
            // Reads the dialog's own arguments back by tag, so the dialog must still be attached
            // when Save is clicked.
            Bundle args = getSupportFragmentManager().findFragmentByTag(tag).getArguments();
            int mode = args.getInt(BguWeightDF.BUNDLE_MODE);
            // For example, if the resource holds 4 kcal per gram, 60 g of protein with a norm of
            // 2000 gives 60 * 4 * 100 / 2000 = 12 percent.
            float percent = args.getFloat(BguWeightDF.BUNDLE_WEIGHT) * getCaloriePerGram(mode) * 100 / getNormaCalorie();
            // commit writes at once, and the change listener then redraws the rows with the new
            // percent.
            prefs.edit().putFloat(PERCENT_KEYS[mode], percent).commit();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored: any change redraws all rows.
        showProfile();
    }

    private void showNormDialog(int mode) {
        int norma = getNormaCalorie();
        // Inverse of onPositiveButtonClick. With no saved percent and the default norm of 1400,
        // protein gives 20 * 1400 / 100 / 4 = 70 g if the resource holds 4 kcal per gram.
        float grams = prefs.getFloat(PERCENT_KEYS[mode], PERCENT_DEFAULTS[mode]) * norma / 100 / getCaloriePerGram(mode);
        BguWeightDF.newInstance(grams, mode, norma).show(getSupportFragmentManager(), BguWeightDF.TAG);
    }

    private void setMeasurementClicks(ViewGroup list) {
        // Walks only direct children of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView itemId = (TextView) list.getChildAt(i).findViewById(R.id.ItemID);
            // Children without an ItemID view get no listener.
            if (itemId == null) continue;
            list.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's ItemID text holds the measurement id, parsed at click time so the
                    // dialog gets the database's current name and value; non-numeric text would
                    // make parseInt throw.
                    Measurement measurement = ((CalorieCount) getApplication()).getUserDatabase()
                            .getMeasurementTable().getMeasurementById(Integer.parseInt(itemId.getText().toString()));
                    UserMeasurementDF dialog = new UserMeasurementDF();
                    dialog.setTitle(measurement.getName());
                    dialog.setMeasurementId(measurement.getId());
                    dialog.setValue(measurement.getValue());
                    dialog.show(getSupportFragmentManager(), UserMeasurementDF.TAG_USER_MEASUREMENT_DF);
                }
            });
        }
    }

    /**
     * Each preference has a default that is shown when it is unset; this runs at creation and
     * after every preference change.
     */
    private void showProfile() {
        ((TextView) findViewById(R.id.weightValue)).setText(
                dec1.format(prefs.getFloat("weightFloat", 67.8f)) + " " + getString(R.string.kg));
        ((TextView) findViewById(R.id.heightValue)).setText(
                prefs.getInt("heightInt", 170) + " " + getString(R.string.cm));
        ((TextView) findViewById(R.id.birthdateValue)).setText(prefs.getString("birthdate", "01.01.1999"));
        int norma = getNormaCalorie();
        // The loop index is a BguWeightDF mode, which indexes all four parallel arrays.
        for (int mode = 0; mode < PERCENT_KEYS.length; mode++) {
            float percent = prefs.getFloat(PERCENT_KEYS[mode], PERCENT_DEFAULTS[mode]);
            ((TextView) findViewById(PERCENT_VIEWS[mode])).setText(dec1.format(percent) + " % ("
                    + dec1.format(percent * norma / 100 / getCaloriePerGram(mode)) + " " + getString(R.string.g) + ")");
        }
    }

    /**
     * Reads the resource as a raw float value with references resolved, not as a scaled dimension.
     */
    private float getCaloriePerGram(int mode) {
        TypedValue value = new TypedValue();
        getResources().getValue(CALORIE_DIMENS[mode], value, true);
        return value.getFloat();
    }

    // The day's default norm, as DiaryTable counts it
    private int getNormaCalorie() {
        // The base need plus the delta, 1400 + 0 when neither is saved; it serves as the norm both
        // for display and for converting grams to percent.
        return prefs.getInt("caloryNeed", 1400) + prefs.getInt("delta", 0);
    }
}
