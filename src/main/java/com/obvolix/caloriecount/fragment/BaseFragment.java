package com.obvolix.caloriecount.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obvolix.caloriecount.R;

/**
 * Basic fragment to provide primary methods
 */

public class BaseFragment extends Fragment {

    // Main interface color
    private int interfaceColor = 0;

    // Lighter variant of the interface color
    private int lightInerfaceColor = 0;

    /**
     * Init interface colors from preferences
     * @param prefs preferences to read the color from
     */
    protected void initInterfaceColor(SharedPreferences prefs) {
        // Read interface color
        interfaceColor = prefs.getInt("interface.color", ContextCompat.getColor(getContext(), R.color.background_green3));

        // Get pure color
        int red1 = Color.red(interfaceColor);
        int green1 = Color.green(interfaceColor);
        int blue1 = Color.blue(interfaceColor);

        // Get opacity of the blind color
        int blindAlpha = Color.alpha(ContextCompat.getColor(getContext(), R.color.white_blind));
        // Integer arithmetic first: for blind alpha 128, 128 * 100 / 255 = 50, then 50 / 100f =
        // 0.5; the fraction is truncated to whole percents.
        float alpha = blindAlpha * 100 / 255 / 100f;

        // Color of blind
        int redBlind = Color.red(ContextCompat.getColor(getContext(), R.color.white_blind));
        int greenBlind = Color.green(ContextCompat.getColor(getContext(), R.color.white_blind));
        int blueBlind = Color.blue(ContextCompat.getColor(getContext(), R.color.white_blind));

        // Blend blind color over the pure color
        lightInerfaceColor = Color.rgb((int)(redBlind * alpha + red1 * (1 - alpha)),
                                       (int)(greenBlind * alpha + green1 * (1 - alpha)),
                                       (int)(blueBlind * alpha + blue1 * (1 - alpha)));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before subclass onCreateView, so getInterfaceColor already holds the stored color
        // when views are configured.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        initInterfaceColor(preferences);
    }

    protected int getInterfaceColor() {
        return interfaceColor;
    }

    protected int getLightInerfaceColor() {
        return lightInerfaceColor;
    }

    /**
     * Set click features to block background
     * If it was not, background views can be clicked
     * too
     * @param view root view of the fragment
     */
    protected void blockBackgroundClick(View view) {
        // Set this parent view is clickable
        view.setClickable(true);
    }
}
