/*
 * Base dialog fragment that holds the state shared by weight-and-meal dialogs. On creation it
 * reads the default shared preferences, takes the dialog mode from the arguments (create mode if
 * absent) and derives the interface colors. Subclasses call loadEatingsList to unpack the meal
 * entries from the arguments, then setLastEating to choose which entry is preselected.
 * setLastEating reads eatingIds, so it must run after loadEatingsList.
 */
package com.obvolix.caloriecount.dialog.base;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

import com.obvolix.caloriecount.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeightAndPlaceDF extends DialogFragment {

    public static final String BUNDLE_EATING_INDEX = "bundle.eating.index";
    public static final String BUNDLE_PRODUCT = "bundle.product";
    public static final String BUNDLE_EATING = "bundle.last.eating";
    public static final String BUNDLE_ID = "id";
    public static final String BUNDLE_WEIGHT = "bundle.calorie";
    public static final String BUNDLE_EATINGS_LIST="bundle.eatingNames.list";
    public static final String BUNDLE_MODE_EDIT="bundle.dialogMode.edit";

    public static final String PREFS_MODE_PICKER_WEIGHT_AND_PLACE="dialogMode.picker.weight.and.place";

    /**
     * Display names: the first "#%#" field of each entry in eatingIds, skipping entries whose
     * first field is empty, so it can be shorter than eatingIds.
     */
    protected String[] eatingNames;
    /**
     * Raw packed entries exactly as passed in the arguments; setLastEating compares against these,
     * not against the names.
     */
    protected String[] eatingIds;

    /**
     * Recipe modes 4 to 8 and edit modes 0 to 3 share one int range, read into dialogMode from
     * BUNDLE_MODE_EDIT.
     */
    public static final int MODE_RECIPE_CREATE = 4;
    public static final int MODE_RECIPE_EDIT = 5;

    public static final int MODE_RECIPE_PLUS = 6;
    public static final int MODE_RECIPE_MINUS = 7;
    public static final int MODE_RECIPE_OUTPUT=8;

    public static final int MODE_EDIT_CREATE = 0;
    public static final int MODE_EDIT_EDIT = 1;
    public static final int MODE_EDIT_PLUS = 2;
    public static final int MODE_EDIT_MINUS = 3;

    protected int interfaceColor = 0;
    protected int lightInerfaceColor=0;
    protected int backgroundColor=0;


    public static final int LAYOUT_MODE_PICKER = 0;
    public static final int LAYOUT_MODE_NUMBER = 1;

    protected SharedPreferences prefs;

    protected int dialogMode = 0;

    protected String eating = "";
    protected int eatingIndex = 0;

    public static final int REQUEST_EATING_DIALOG=100;

    public WeightAndPlaceDF() {
       super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        dialogMode = getArguments().getInt(BUNDLE_MODE_EDIT, MODE_EDIT_CREATE);
        getInterfaceColor(this.prefs);

    }


    /**
     * Blends the stored interface color toward the white_blind color, weighted by that color's
     * alpha. Example: an alpha of 128 gives 0.5, so a red channel of 0 mixed with a white_blind
     * red of 255 becomes (int)127.5 = 127.
     */
    protected void getInterfaceColor(SharedPreferences prefs){
        interfaceColor= prefs.getInt("interface.color", ContextCompat.getColor(getContext(), R.color.background_green3));
        int red=Color.red(interfaceColor);
        int green=Color.green(interfaceColor);
        int blue=Color.blue(interfaceColor);
        // Integer division truncates to a whole percent before dividing by 100f: 128*100/255 = 50,
        // giving 0.5.
        float alpha=Color.alpha(ContextCompat.getColor(getContext(), R.color.white_blind))*100/255/100f;
        int mixBlindRed=Color.red(ContextCompat.getColor(getContext(), R.color.white_blind));
        int mixBlindGreen=Color.green(ContextCompat.getColor(getContext(), R.color.white_blind));
        int mixBlindBlue=Color.blue(ContextCompat.getColor(getContext(), R.color.white_blind));

        lightInerfaceColor=Color.rgb((int)(red*(1-alpha)+mixBlindRed*(alpha)),(int)(green*(1-alpha)+mixBlindGreen*(alpha)),(int)(blue*(1-alpha)+mixBlindBlue*(alpha)));
        backgroundColor=ContextCompat.getColor(getContext(), R.color.almost_white);
    }

    /**
     * Requires the BUNDLE_EATINGS_LIST array in the arguments; the for loop cannot run over a null
     * array.
     */
    public void loadEatingsList(){
        this.eatingIds = getArguments().getStringArray(BUNDLE_EATINGS_LIST);
        ArrayList<String> eatingsList=new ArrayList<>();
        String[] params;
        for(String item:eatingIds){
            // split takes a regex, but "#%#" has no special characters. "Lunch#%#3" yields
            // "Lunch"; an empty entry yields one empty field and is skipped.
            params=item.split("#%#");
            if(params.length>0&&!params[0].isEmpty())
                eatingsList.add(params[0]);

        }
        this.eatingNames=eatingsList.toArray(new String[eatingsList.size()]);
    }

    /**
     * Keeps the stored "lasteating" only if "lastdate" falls on today's day of year (the year is
     * not compared). Otherwise, or if the stored value is not among eatingIds, it picks
     * eatingIds[0], so eatingIds must be non-empty.
     */
    protected void setLastEating() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        Calendar calLastDay = Calendar.getInstance(Locale.getDefault());
        Date d = new Date();
        SimpleDateFormat sw = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String lastDateStr = this.prefs.getString("lastdate", "28.05.2012");

        try {
            // If parsing fails, d keeps the current date, so the day check matches and the stored
            // meal is used.
            d = sw.parse(lastDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calLastDay.setTime(d);
        if (cal.get(Calendar.DAY_OF_YEAR) == calLastDay.get(Calendar.DAY_OF_YEAR))
            this.eating = this.prefs.getString("lasteating", "");
        else
            this.eating = this.eatingIds[0];

        boolean found = false;
        for (int i = 0; i < this.eatingIds.length; i++)
            if (this.eating.equals(this.eatingIds[i])) {
                found = true;
                break;
            }
        if (!found)
            this.eating = this.eatingIds[0];

    }
}
