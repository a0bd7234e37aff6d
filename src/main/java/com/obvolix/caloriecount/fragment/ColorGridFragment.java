/*
 * Lets the user pick the interface color from a grid of color strings taken from a resource array,
 * and saves the choice in default shared preferences under the key BaseFragment reads.
 * onCreateView fills the list, fits the grid columns to the screen width, and replaces the toolbar
 * title and menu. It first saves the previous title in the arguments bundle so onDestroy can
 * restore it. When the confirm item is tapped with a cell checked, the color is saved, and the
 * activity gets an OK result with a recreate flag and finishes.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.ColorItemAdapter;

import java.util.ArrayList;

/**
 * Fragment which shows a grid of colors to choose the interface color
 */

public class ColorGridFragment extends BaseFragment {
    // Tag string for debugging
    public static final String TAG = "colorGridFragment";

    // Argument key for old toolbar title
    public static final String BUNDLE_OLD_TITLE = "old.title";

    // Extra key to set color
    public static final String EXTRA_COLOR = "color";

    // List of colors
    private ArrayList<String> list;
    private ColorItemAdapter itemAdapter;

    // GridView to display colors
    private GridView gridView = null;

    // Old activity title
    private String oldTitle = "";

    public ColorGridFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Attaches an empty arguments bundle; setToolbar and resetToolbar store and read the old title
     * in it, so getArguments must not be null.
     */
    public static ColorGridFragment newInstance() {
        Bundle args = new Bundle();
        ColorGridFragment fragment = new ColorGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for the fragment's onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load colors from resources
        list = new ArrayList<>();
        Resources res = getResources();
        String[] colors = res.getStringArray(R.array.colors);
        // Keeps the resource order, so a checked grid position maps directly to a list index in
        // onOptionsItemSelected.
        for (int i = 0; i < colors.length; i++) {
            list.add(colors[i]);
        }

        FragmentActivity context = getActivity();
        View view;

        view = inflater.inflate(R.layout.color_sample_grid_fragment, null);

        // Init widgets
        gridView = (GridView) view.findViewById(R.id.gridView);

        itemAdapter = new ColorItemAdapter(context, list);

        calculateColumnCount(gridView);

        gridView.setAdapter(itemAdapter);

        // Set toolbar
        setToolbar();

        // Block click on background
        blockBackgroundClick(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Puts back the toolbar title that setToolbar saved before replacing it.
        resetToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fits as many columns as the screen width holds, each as wide as a nine-digit sample drawn in
     * the grid text size. With the spacing terms at 0, the total is maxColumns times the sample
     * width. On a 1080 px screen a 200 px sample gives 5 columns, since 1000 < 1080. A 216 px
     * sample also gives 5, but that fills 1080 exactly, so one column is dropped, leaving 4.
     */
    private void calculateColumnCount(GridView gridView) {
        // Number of columns
        int columnNumber = 0;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getResources().getDimension(R.dimen.grid_item_text_size));
        float itemTextWidth = paint.measureText("123456789");

        float screenWidth = getResources().getDisplayMetrics().widthPixels;

        int maxColumns = (int) (screenWidth / itemTextWidth);

        // Total text length
        float textWidthSum = maxColumns * itemTextWidth;
        // Total length of columns spaces between each other
        float verticalSpaceSum = (maxColumns - 1) * 0f;
        float gridWidth = textWidthSum + verticalSpaceSum + 0f;

        if (gridWidth < screenWidth) {
            columnNumber = maxColumns;
        } else {
            columnNumber = maxColumns - 1;
        }

        gridView.setNumColumns(columnNumber);

    }

    /**
     * Create menu options on toolbar
     * @param menu menu to set items
     * @param inflater inflater which inflates xml menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Set new toolbar
        Toolbar toolbarTop = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Cleared first so items from the previous screen do not stay next to the color menu.
        toolbarTop.getMenu().clear();
        toolbarTop.inflateMenu(R.menu.menu_select_color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.color_confirm_m) {
            // GridView returns -1 when nothing is checked; the tap is then consumed, nothing is
            // saved and the activity stays open.
            int position = gridView.getCheckedItemPosition();
            if (position >= 0) {
                // Save color to preferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Color.parseColor accepts #RRGGBB or #AARRGGBB strings and throws
                // IllegalArgumentException on other forms, so the resource entries must use those.
                int colorNumber = Color.parseColor(list.get(position));

                SharedPreferences.Editor editor = preferences.edit();
                // Same key BaseFragment.initInterfaceColor reads, so fragments created afterwards
                // use the new color; apply writes to disk asynchronously.
                editor.putInt("interface.color", colorNumber);
                editor.apply();

                Intent intent = new Intent();
                intent.putExtra("extra.recreate.parent", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set toolbar items for the fragment
     */
    private void setToolbar() {
        // Save old activity title, which will set then
        Toolbar toolbarTop = (Toolbar) getActivity().findViewById(R.id.toolbar);
        getArguments().putString(BUNDLE_OLD_TITLE, toolbarTop.getTitle().toString());

        toolbarTop.setTitle(R.string.titleColorGridFragment);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Made the support action bar so the up and home settings below apply to this toolbar.
        activity.setSupportActionBar(toolbarTop);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Navigation animated icon
        toolbarTop.setNavigationIcon(R.drawable.frame_by_frame);
        // The cast requires frame_by_frame to be an animation-list drawable; start runs its
        // frames.
        AnimationDrawable frameAnimation = (AnimationDrawable) toolbarTop.getNavigationIcon();
        frameAnimation.start();
    }

    /**
     * Reset title to the old one
     */
    private void resetToolbar() {
        // Falls back to an empty string when no title was saved.
        String oldTitle = getArguments().getString(BUNDLE_OLD_TITLE, "");

        // Reset title
        Toolbar toolbarTop = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbarTop.setTitle(oldTitle);
    }

    public int getSelectedColor() {
        return 0;
    }
}
