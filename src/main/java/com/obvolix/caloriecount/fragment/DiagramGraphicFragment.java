/*
 * Shows, for a chosen date range, how the user's intake split between protein, fat and
 * carbohydrate, either as shares of calories or as shares of grams. onCreateView reads the range
 * from the arguments and shows a spinner. Each onResume starts a LoadDataTask. Its background
 * step, loadData, collects one DaySum per day that has data and folds them into totals and
 * averages in totalDays. onPostExecute then runs on the UI thread and either shows the no-data
 * view or fills the diagram through setCalorieDiagram or setWeightDiagram, chosen by the mode
 * argument. daysList and totalDays are the state the background step hands to the display step.
 */
package com.obvolix.caloriecount.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.DaysListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.DaySum;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.view.DiagramView;
import com.obvolix.caloriecount.view.GraphicView;

import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * This fragment displays diagram graphic in activity
*/
public class DiagramGraphicFragment extends BaseFragment{

    public final static String TAG = "pointGraphicFragment";

    /**
     * Mode values stored under BUNDLE_MODE. MODE_CALORIE draws calorie shares through
     * setCalorieDiagram and is also the default when the argument is missing; MODE_WEIGHT draws
     * gram shares through setWeightDiagram.
     */
    public static final int MODE_CALORIE = 0;

    public static final int MODE_WEIGHT = 1;

    /**
     * Argument keys written by newInstance. The two times are epoch milliseconds and bound the
     * period, with both end days included.
     */
    public static final String BUNDLE_START_TIME = "start.time";

    public static final String BUNDLE_END_TIME = "end.time";

    public static final String BUNDLE_MODE = "diagram.mode";

    public static final String BUNDLE_GRAPHIC_ID = "graphic.id";

    private static final String PREF_SHOW_ALL_POINTS = "pref.show.all.points";

    /**
     * SQL date copies of the range bounds, set in onCreateView.
     */
    private Date startSqlDate, endSqlDate;

    private ArrayList<Diary> pointsList;

    private String weightCategory = "";

    private String measurementCategory = "";

    private CheckBox checkShowAllPoints;

    /**
     * Range bounds that loadData walks day by day. They are set in onCreateView, so loadData
     * depends on onCreateView having run first.
     */
    private Calendar startCalendar, endCalendar;

    /**
     * dec0 formats whole numbers and dec1 formats one decimal, both with '.' as the separator
     * whatever the device locale.
     */
    private DecimalFormat dec0, dec1;

    private SharedPreferences prefs;

    private UserDBAdapter userDb;

    private DiagramView diagramView;

    /**
     * Days of the period that have diary data, in date order. Empty days are left out, so its size
     * is the divisor for every per-day average. It is filled on the background thread and read in
     * onPostExecute.
     */
    private ArrayList<DaySum> daysList = null;

    /**
     * Sums over daysList, except the percent norms and gram norms, which loadData turns into
     * per-day averages.
     */
    private DaySum totalDays;

    private ProgressBar progressBar;

    private TextView averageTitle;

    private View legend;

    private GraphicView graphicView;

    /**
     * Task started by the latest onResume; onPause cancels it.
     */
    LoadDataTask task;

    /**
     * Builds the fragment with its period, an id and a mode kept in the arguments, so the values
     * survive re-creation of the fragment.
     */
    public static DiagramGraphicFragment newInstance(long startTime, long endTime, int id, int mode) {
        Bundle args = new Bundle();
        DiagramGraphicFragment fragment = new DiagramGraphicFragment();

        args.putLong(DiagramGraphicFragment.BUNDLE_START_TIME, startTime);
        args.putLong(DiagramGraphicFragment.BUNDLE_END_TIME, endTime);
        args.putInt(DiagramGraphicFragment.BUNDLE_GRAPHIC_ID, id);
        args.putInt(DiagramGraphicFragment.BUNDLE_MODE, mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fixed '.' separator keeps a value such as 12.5 looking the same in every locale.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0", otherSymbols);
        dec1 = new DecimalFormat("0.0", otherSymbols);
        userDb = ((CalorieCount)getActivity().getApplication()).getUserDatabase();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // When an argument is missing, the time falls back to the current moment.
        long startTimeMillis = getArguments().getLong(BUNDLE_START_TIME, startCalendar.getTimeInMillis());
        long endTimeMillis = getArguments().getLong(BUNDLE_END_TIME, endCalendar.getTimeInMillis());
        startCalendar.setTimeInMillis(startTimeMillis);
        endCalendar.setTimeInMillis(endTimeMillis);
        startSqlDate = new Date(startTimeMillis);
        endSqlDate = new Date(endTimeMillis);

        View v = inflater.inflate(R.layout.fragment_diagram_graphic, container, false);

        diagramView = (DiagramView) v.findViewById(R.id.diagramBGUenergy);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // The spinner stays indeterminate until LoadDataTask finishes. The diagram, heading and
        // legend stay hidden until then, so no unfilled values are shown.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(50);
        progressBar.setIndeterminate(true);
        averageTitle = (TextView) v.findViewById(R.id.averageTitle);
        legend = v.findViewById(R.id.legend);
        diagramView.setVisibility(View.GONE);
        averageTitle.setVisibility(View.GONE);
        legend.setVisibility(View.GONE);

        // The heading shows both ends of the period as day.month.year with the long-dash string
        // between them, formatted in the app's chosen language.
        String longDash = getString(R.string.longDash);
        Locale locale = new Locale(Localizer.getLanguage(getContext()));
        DateFormat sdfShort = new SimpleDateFormat("dd.MM.yyyy", locale);
        String selectedDate = sdfShort.format(startCalendar.getTime()) + " " + longDash + " " +
                sdfShort.format(endCalendar.getTime());
        TextView periodText = (TextView) v.findViewById(R.id.periodDate);
        periodText.setText(selectedDate);

        blockBackgroundClick(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task on each resume reloads the data, so edits made while the fragment was paused
        // appear on return.
        task = new LoadDataTask();
        task.execute();
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(false) lets a running loadData finish, but AsyncTask then skips onPostExecute, so
        // a paused fragment does not touch its views.
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * Runs loadData off the UI thread, then updates the views on it.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            loadData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.INVISIBLE);
            // getView returns null once the view is destroyed; in that case only the spinner is
            // changed.
            View v = getView();

            // When no day has data, the no-data view is shown instead of the diagram.
            if (daysList.size() == 0 && v != null) {
                v.findViewById(R.id.diagramBGUenergy).setVisibility(View.GONE);
                v.findViewById(R.id.averageTitle).setVisibility(View.GONE);
                v.findViewById(R.id.legend).setVisibility(View.GONE);
                v.findViewById(R.id.noFillDays).setVisibility(View.VISIBLE);
            }
            else if (v != null) {
                v.findViewById(R.id.diagramBGUenergy).setVisibility(View.VISIBLE);
                v.findViewById(R.id.averageTitle).setVisibility(View.VISIBLE);
                v.findViewById(R.id.legend).setVisibility(View.VISIBLE);
                v.findViewById(R.id.noFillDays).setVisibility(View.GONE);

                // A mode other than the two known values leaves the diagram shown but unfilled.
                int mode = getArguments().getInt(BUNDLE_MODE, MODE_CALORIE);
                if (mode == MODE_CALORIE)
                    setCalorieDiagram(v);
                else if (mode == MODE_WEIGHT)
                    setWeightDiagram(v);
            }

        }
    }

    private void loadData() {
        Calendar ts = Calendar.getInstance();
        int i;

        // Count the days of the period, the end day included
        ts.setTimeInMillis(startCalendar.getTimeInMillis());
        // The loop ends with i as the day count. For a start on the 1st and an end on the 3rd, the
        // match comes at i == 2 and the increment gives 3. If the end day is never met, for
        // example when it lies before the start, i stops at 5000.
        for (i = 0; i < 5000; i++) {
            if (ts.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR) &&
                    ts.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)) {
                i++;
                break;
            }
            // One calendar day, not 24 hours, so a daylight-saving change neither repeats nor
            // skips a day.
            ts.add(Calendar.DAY_OF_MONTH, 1);
        }

        daysList = new ArrayList<>();
        FragmentActivity activity = getActivity();
        DaysListAdapter daysAdapter = new DaysListAdapter(activity, daysList);
        ts.setTimeInMillis(startCalendar.getTimeInMillis());
        // Each day is collected from the database through the adapter. Days for which isEmpty is
        // true are dropped, so daysList can be shorter than i, or empty.
        for (int j = 0; j <i; j++) {
            Date tmpDate = new Date(ts.getTimeInMillis());
            DaySum day = daysAdapter.collectDay(ts, userDb);
            if (!day.isEmpty())
                daysList.add(day);
            ts.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Energy and gram amounts are summed as period totals. The percent norms are summed
        // locally and the gram norms are summed in totalDays; both are divided by the day count
        // below to give per-day averages.
        totalDays = new DaySum();
        float protPercSum = 0;
        float fatPercSum = 0;
        float carbPercSum = 0;
        for (int j = 0; j < daysList.size(); j++) {
            DaySum day = daysList.get(j);
            totalDays.addCalorieNorm(day.getCalorieNorm());
            totalDays.addCalorieDeficit(day.getCalorieDeficit());
            totalDays.addCalorieIncome(day.getCalorieIncome());
            totalDays.addCalorieExpense(day.getCalorieExpense());
            totalDays.addProtein(day.getProtein());
            totalDays.addFat(day.getFat());
            totalDays.addUglevod(day.getUglevod());
            totalDays.addProteinWeightNorm(day.getProteinWeightNorm());
            totalDays.addFatWeightNorm(day.getFatWeightNorm());
            totalDays.addUglevodWeightNorm(day.getUglevodWeightNorm());
            protPercSum += day.getProteinPercentNorm();
            fatPercSum += day.getFatPercentNorm();
            carbPercSum += day.getUglevodPercentNorm();
        }
        // The averages count only days with data. For an empty list, onPostExecute never reads
        // them.
        totalDays.setProteinPercentNorm(protPercSum / daysList.size());
        totalDays.setFatPercentNorm(fatPercSum / daysList.size());
        totalDays.setUglevodPercentNorm(carbPercSum / daysList.size());
        totalDays.setProteinWeightNorm(totalDays.getProteinWeightNorm() / daysList.size());
        totalDays.setFatWeightNorm(totalDays.getFatWeightNorm() / daysList.size());
        totalDays.setUglevodWeightNorm(totalDays.getUglevodWeightNorm() / daysList.size());
    }

    /**
     * Calorie mode compares the kcal eaten from each macronutrient with its norm, both shown as
     * per-day averages over daysList.
     */
    private void setCalorieDiagram(View v) {
        FragmentActivity activity = getActivity();
        diagramView.setVisibility(View.VISIBLE);
        averageTitle.setVisibility(View.VISIBLE);
        legend.setVisibility(View.VISIBLE);

        int divisor = daysList.size();
        // The energy budget is the calorie norm plus the calories spent, summed over the period.
        // Each macronutrient's norm is its percent of that budget.
        float calSum = totalDays.getCalorieNorm() + totalDays.getCalorieExpense();
        float protPerc = totalDays.getProteinPercentNorm();
        float fatPerc = totalDays.getFatPercentNorm();
        float carbPerc = totalDays.getUglevodPercentNorm();

        // The kcal per gram for each macronutrient come from float dimension resources. One
        // TypedValue is reused for all three reads.
        TypedValue protVals= new TypedValue();
        getResources().getValue(R.dimen.protein_calorie, protVals, true);
        float protCalor = protVals.getFloat();
        getResources().getValue(R.dimen.fat_calorie, protVals, true);
        float fatCalor = protVals.getFloat();
        getResources().getValue(R.dimen.uglevod_calorie, protVals, true);
        float carbCalor = protVals.getFloat();

        float protNorm = protPerc * calSum / 100;
        float fatNorm = fatPerc * calSum / 100;
        float carbNorm = carbPerc * calSum / 100;

        // Kcal eaten from each macronutrient over the period; for example, 100 g at a factor of 4
        // gives 400.
        float calProt = totalDays.getProtein() * protCalor;
        float calFat = totalDays.getFat() * fatCalor;
        float calCarb = totalDays.getUglevod() * carbCalor;
        float totalCal = calProt + calFat + calCarb;

        // Each macronutrient's share of the macronutrient kcal. All three are 0 when nothing was
        // eaten, which avoids dividing by zero.
        float protPercConsume = totalCal > 0 ? calProt * 100 / totalCal : 0;
        float fatPercConsume = totalCal > 0 ? calFat * 100 / totalCal : 0;
        float carbPercConsume = totalCal > 0 ? calCarb * 100 / totalCal : 0;

        float pStart = calProt, fStart = calFat, cStart = calCarb;
        // When the macronutrient kcal reach the recorded calorie income, the pie uses their own
        // shares with no grey part, and the kcal shown are scaled to add up to the income. With
        // 400, 900 and 1200 kcal and an income of 2000, protein is 16 % and shows 320.
        if (totalCal >= totalDays.getCalorieIncome()) {
            pStart = protPercConsume * totalDays.getCalorieIncome() / 100;
            fStart = fatPercConsume * totalDays.getCalorieIncome() / 100;
            cStart = carbPercConsume * totalDays.getCalorieIncome() / 100;

            diagramView.setProteinPercent(protPercConsume);
            diagramView.setFatPercent(fatPercConsume);
            diagramView.setUglevodPercent(carbPercConsume);
            diagramView.setGreyPercent(0);
        }
        else if (totalCal < totalDays.getCalorieIncome()){
            protPercConsume = calProt * 100 / totalDays.getCalorieIncome();
            fatPercConsume = calFat * 100 / totalDays.getCalorieIncome();
            carbPercConsume = calCarb * 100 / totalDays.getCalorieIncome();
            diagramView.setProteinPercent(protPercConsume);
            diagramView.setFatPercent(fatPercConsume);
            diagramView.setUglevodPercent(carbPercConsume);
            float perc0 = 100 - protPercConsume - fatPercConsume - carbPercConsume;
            // A grey slice is drawn only above 1 %, while the grey text below appears for any
            // positive remainder.
            if (perc0 > 1.0f)
                diagramView.setGreyPercent(perc0);
            else
                diagramView.setGreyPercent(0);

            // The grey legend row replaces the title row and shows the remainder's share and its
            // kcal per day; for example, 500 kcal over 2 days shows 250.
            if (perc0 > 0 ) {
                LinearLayout titleLayout = (LinearLayout) v.findViewById(R.id.TitleLayout);
                titleLayout.setVisibility(View.GONE);
                LinearLayout grayEnergyLayout = (LinearLayout) v.findViewById(R.id.GreyEnergyLayout);
                grayEnergyLayout.setVisibility(View.VISIBLE);
                TextView GreyPercentEnergy = (TextView) v.findViewById(R.id.GreyPercentEnergy);
                GreyPercentEnergy.setText(dec1.format(perc0) + " %");

                TextView GreyWeightEnergy = (TextView) v.findViewById(R.id.GreyWeightEnergy);
                GreyWeightEnergy.setText(dec0.format((totalDays.getCalorieIncome() - calProt - calFat - calCarb) / divisor));
            }
        }
        else {
            // This branch is reached only when neither comparison holds, which for floats means a
            // NaN. The kcal shown are then 0.
            pStart = 0;
            fStart = 0;
            cStart = 0;
        }

        // The share texts show whichever percentages the chosen branch set.
        TextView percEnergy = (TextView) v.findViewById(R.id.ProteinPercentEnergy);
        percEnergy.setText(dec1.format(protPercConsume) + " %");
        percEnergy = (TextView) v.findViewById(R.id.FatPercentEnergy);
        percEnergy.setText(dec1.format(fatPercConsume) + " %");
        percEnergy = (TextView) v.findViewById(R.id.UglevodPercentEnergy);
        percEnergy.setText(dec1.format(carbPercConsume) + " %");

        TextView weightEnergy;
        // Per-day kcal eaten from each macronutrient. The text turns red when it exceeds that
        // macronutrient's per-day norm.
        weightEnergy = (TextView) v.findViewById(R.id.ProteinWeightEnergy);
        weightEnergy.setText(dec0.format(pStart / divisor));
        if (pStart / divisor > protNorm / divisor)
            weightEnergy.setTextColor(ContextCompat.getColor(activity, R.color.text_norma_red));
        weightEnergy  = (TextView) v.findViewById(R.id.FatWeightEnergy);
        weightEnergy.setText(dec0.format(fStart / divisor));
        if (fStart / divisor > fatNorm / divisor)
            weightEnergy.setTextColor(ContextCompat.getColor(activity, R.color.text_norma_red));
        weightEnergy  = (TextView) v.findViewById(R.id.UglevodWeightEnergy);
        weightEnergy.setText(dec0.format(cStart / divisor));
        if (cStart / divisor > carbNorm / divisor)
            weightEnergy.setTextColor(ContextCompat.getColor(activity, R.color.text_norma_red));

        // Per-day norm kcal for each macronutrient, from the budget split above.
        percEnergy = (TextView) v.findViewById(R.id.normProteinEnergy);
        percEnergy.setText(dec0.format(protNorm / divisor));
        percEnergy = (TextView) v.findViewById(R.id.normFatEnergy);
        percEnergy.setText(dec0.format(fatNorm / divisor));
        percEnergy = (TextView) v.findViewById(R.id.normUglevodEnergy);
        percEnergy.setText(dec0.format(carbNorm / divisor));
    }

    /**
     * Weight mode shows shares by grams eaten and compares per-day grams with the averaged gram
     * norms.
     */
    private void setWeightDiagram(View v) {
        diagramView.setVisibility(View.VISIBLE);
        averageTitle.setVisibility(View.VISIBLE);
        legend.setVisibility(View.VISIBLE);

        int divisor = daysList.size();
        // Shares of the summed grams; for example, 50, 30 and 120 g give 25, 15 and 60 %.
        float weightSum = totalDays.getProtein() + totalDays.getFat() + totalDays.getUglevod();
        float protPerc =  totalDays.getProtein() * 100 / weightSum;
        float fatPerc = totalDays.getFat() * 100 / weightSum;
        float carbPerc = totalDays.getUglevod() * 100 / weightSum;
        diagramView = (DiagramView) v.findViewById(R.id.diagramBGUenergy);
        diagramView.setProteinPercent(protPerc);
        diagramView.setFatPercent(fatPerc);
        diagramView.setUglevodPercent(carbPerc);
        // Gram shares fill the whole pie, so there is no grey part.
        diagramView.setGreyPercent(0);

        FragmentActivity activity = getActivity();

        TextView percEnergy = (TextView) v.findViewById(R.id.ProteinPercentEnergy);
        percEnergy.setText(dec1.format(protPerc) + " %");
        percEnergy = (TextView) v.findViewById(R.id.FatPercentEnergy);
        percEnergy.setText(dec1.format(fatPerc) + " %");
        percEnergy = (TextView) v.findViewById(R.id.UglevodPercentEnergy);
        percEnergy.setText(dec1.format(carbPerc) + " %");

        TextView weightEnergy;
        weightEnergy = (TextView) v.findViewById(R.id.ProteinWeightEnergy);
        // Per-day grams are the total grams divided by the number of days with data. The gram norm
        // is already a per-day average from loadData, so it is compared as it stands.
        weightEnergy.setText(dec1.format(totalDays.getProtein() / divisor) + " г");
        if (totalDays.getProtein() / divisor > totalDays.getProteinWeightNorm())
            weightEnergy.setTextColor(ContextCompat.getColor(activity, R.color.text_norma_red));
        weightEnergy  = (TextView) v.findViewById(R.id.FatWeightEnergy);
        weightEnergy.setText(dec1.format(totalDays.getFat() / divisor) + " г");
        if (totalDays.getFat() / divisor > totalDays.getFatWeightNorm())
            weightEnergy.setTextColor(ContextCompat.getColor(activity, R.color.text_norma_red));
        weightEnergy  = (TextView) v.findViewById(R.id.UglevodWeightEnergy);
        weightEnergy.setText(dec1.format(totalDays.getUglevod() / divisor) + " г");
        if (totalDays.getUglevod() / divisor > totalDays.getUglevodWeightNorm())
            weightEnergy.setTextColor(ContextCompat.getColor(activity, R.color.text_norma_red));

        // The norm texts show the averaged gram norms with one decimal and a gram unit suffix.
        percEnergy = (TextView) v.findViewById(R.id.normProteinEnergy);
        percEnergy.setText(dec1.format(totalDays.getProteinWeightNorm()) + " г");
        percEnergy = (TextView) v.findViewById(R.id.normFatEnergy);
        percEnergy.setText(dec1.format(totalDays.getFatWeightNorm()) + " г");
        percEnergy = (TextView) v.findViewById(R.id.normUglevodEnergy);
        percEnergy.setText(dec1.format(totalDays.getUglevodWeightNorm()) + " г");

        // Relabels this row's heading for weight mode.
        percEnergy = (TextView) v.findViewById(R.id.WeightLineEnergy);
        percEnergy.setText(getString(R.string.WeightLine));
    }

}
