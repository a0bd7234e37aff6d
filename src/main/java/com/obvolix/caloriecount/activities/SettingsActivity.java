/*
 * Settings screen that hosts the meals list and import folder fragments and opens the add-meal
 * dialog and colour grid from its buttons. AddEatingDF's Save adds the named meal through the
 * meals fragment and then replaces that fragment so the list is read again.
 */
package com.obvolix.caloriecount.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.dialog.AddEatingDF;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;
import com.obvolix.caloriecount.fragment.ColorGridFragment;
import com.obvolix.caloriecount.fragment.SettingsEatingsFragment;
import com.obvolix.caloriecount.fragment.SettingsImportFragment;

/**
 * Settings: the meals list, the import folder and the interface colour. It always returns
 * RESULT_OK with an Intent so the diary reloads; the colour grid replaces that Intent with one
 * asking the diary to restart.
 */
public class SettingsActivity extends BaseActivity implements FreeCalorieDF.OnButtonClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setToolbar(getString(R.string.settings_title));
        // Set before anything else, so leaving with Back still returns RESULT_OK to the caller.
        setResult(RESULT_OK, new Intent());
        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerEatings, new SettingsEatingsFragment(), SettingsEatingsFragment.TAG)
                    .add(R.id.containerImport, SettingsImportFragment.newInstance(), SettingsImportFragment.TAG)
                    .commit();
        }

        findViewById(R.id.addEating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddEatingDF.newInstance().show(getSupportFragmentManager(), AddEatingDF.TAG);
            }
        });
        findViewById(R.id.interfaceColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back stack entry lets Back remove the colour grid first before it leaves the
                // screen.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.containerColor, ColorGridFragment.newInstance(), ColorGridFragment.TAG)
                        .addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onPositiveButtonClick(String tag) {
        // Other dialog tags are ignored.
        if (AddEatingDF.TAG.equals(tag)) {
            AddEatingDF dialog = (AddEatingDF) getSupportFragmentManager().findFragmentByTag(AddEatingDF.TAG);
            SettingsEatingsFragment eatings = (SettingsEatingsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.containerEatings);
            // Reads the name from the dialog still attached under its tag and relies on the meals
            // fragment being in its container.
            eatings.addEating(dialog.getEatingName());
            // addEating redraws nothing: a new fragment reads the list again.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerEatings, new SettingsEatingsFragment(), SettingsEatingsFragment.TAG)
                    .commit();
        }
    }
}
