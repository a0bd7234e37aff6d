/*
 * Draws a value-over-time graph for a date range: the weight diary when the graphic id is 0,
 * otherwise one used measurement. newInstance stores start and end times and the id in the
 * arguments; onCreateView builds calendars from them and calls loadData. loadData queries the user
 * database, optionally drops repeated values when the "pref.show.all.points" preference is off,
 * and hands the result, colour and unit to GraphicView.
 */
package com.obvolix.caloriecount.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Measurement;
import com.obvolix.caloriecount.view.GraphicView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class PointGraphicFragment extends BaseFragment {

    private Calendar startCalendar;
    private Calendar endCalendar;
    private Date startSqlDate;
    private Date endSqlDate;
    private GraphicView graphicView;
    private UserDBAdapter userDb;
    private ArrayList<Diary> pointsList;
    private DecimalFormat dec0;
    private DecimalFormat dec1;
    /**
     * Localised category labels, filled in onCreateView and passed to the diary queries.
     */
    private String weightCategory = "";
    private String measurementCategory = "";
    private SharedPreferences prefs;

    public static final String TAG = "pointGraphicFragment";

    public static final String BUNDLE_START_TIME = "start.time";
    public static final String BUNDLE_END_TIME = "end.time";
    public static final String BUNDLE_GRAPHIC_ID = "graphic.id";

    public static PointGraphicFragment newInstance(long startTime, long endTime, int graphicId){
        Bundle args = new Bundle();
        PointGraphicFragment fragment = new PointGraphicFragment();
        args.putLong(BUNDLE_START_TIME, startTime);
        args.putLong(BUNDLE_END_TIME, endTime);
        args.putInt(BUNDLE_GRAPHIC_ID, graphicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DecimalFormatSymbols customSymbol = new DecimalFormatSymbols();
        // A fixed '.' separator makes the one-decimal strings compared in loadData independent of
        // the device locale.
        customSymbol.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0",customSymbol);
        dec1 = new DecimalFormat("0.0",customSymbol);

        userDb = ((CalorieCount) getActivity().getApplication()).getUserDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        weightCategory = getResources().getString(R.string.CategoryDiaryWeight);
        measurementCategory = getResources().getString(R.string.CategoryMeasurement);

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // Missing arguments default to the current time, giving a zero-length period.
        long startTime = getArguments().getLong(BUNDLE_START_TIME, startCalendar.getTimeInMillis());
        long endTime = getArguments().getLong(BUNDLE_END_TIME, endCalendar.getTimeInMillis());
        startCalendar.setTimeInMillis(startTime);
        endCalendar.setTimeInMillis(endTime);
        startSqlDate = new Date(startTime);
        endSqlDate = new Date(endTime);

        View v = inflater.inflate(R.layout.fragment_point_graphic, null);
        graphicView = (GraphicView) v.findViewById(R.id.GraphicView);
        graphicView.setPeriod(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        loadData();
        graphicView.setClickable(true);
        graphicView.setInterfaceColor(getInterfaceColor());

        blockBackgroundClick(v);
        return v;
    }

    public void loadData() {
        // The SQL dates are refreshed from the calendars each call; java.sql.Date.toString yields
        // yyyy-mm-dd strings used as query bounds.
        startSqlDate.setTime(startCalendar.getTime().getTime());
        endSqlDate.setTime(endCalendar.getTime().getTime());
        String sDate = startSqlDate.toString();
        String fDate = endSqlDate.toString();
        pointsList = new ArrayList<>();

        // Id 0 selects the weight graph; a missing argument also means weight.
        int id = getArguments().getInt(BUNDLE_GRAPHIC_ID, 0);

        ArrayList<Measurement> list = new ArrayList<>();
        list.addAll(userDb.getMeasurementTable().getUsedMeasurements());
        // An empty Measurement at index 0 shifts the used measurements so id n selects the n-th of
        // them; an id beyond the list size throws IndexOutOfBoundsException.
        list.add(0,new Measurement());

        ArrayList<Diary> resultList = new ArrayList<>();
        Diary item = null, old = null;

        boolean showAll = prefs.getBoolean("pref.show.all.points", true);

        if (id == 0) {
            pointsList.addAll(userDb.getDiaryTable().getDiaryCategory(weightCategory, sDate, fDate));

            // Deduplication runs only with more than two points; otherwise every point is shown.
            // The list is reversed, and each point is kept only if its value differs from the last
            // kept one, so the latest entry of each run survives.
            if (!pointsList.isEmpty() && (pointsList.size() > 2) && !showAll) {
                Collections.reverse(pointsList);
                old = pointsList.get(0);
                resultList.add(pointsList.get(0));
                for (int i=1; i < pointsList.size(); i++) {
                    item = pointsList.get(i);
                    if (!old.getName().equals(item.getName())) {
                        resultList.add(item);
                        old = item;
                    }
                }
                // If every value was equal, item is the earliest entry, so the graph still gets
                // two points: e.g. A, B, C all 70 become C, A, then A, C after the final reverse.
                if (resultList.size() < 2) resultList.add(item);
            } else {
                if (! pointsList.isEmpty()) {
                    Collections.reverse(pointsList);
                    resultList.addAll(pointsList);
                }
            }

            // Undoes the earlier reversal, restoring query order; e.g. A(70), B(70), C(71)
            // reversed to C, B, A keep C and B and end as B, C.
            Collections.reverse(resultList);
            for(int i=0; i < resultList.size(); i++) {
                item = resultList.get(i);
                // Weight values are stored as text in the name, parsed into the calorie field
                // here; a non-numeric name throws NumberFormatException.
                item.setCalorie(Float.parseFloat(item.getName()));
            }
            graphicView.setColor(ContextCompat.getColor(getActivity(), R.color.text_product_name));
            String valueUnit = getString(R.string.kg);
            graphicView.setValueUnit(valueUnit);
        } else {
            Measurement measurement = list.get(id);
            pointsList.addAll(userDb.getDiaryTable().getMeasurement(measurementCategory, measurement.getId(), sDate, fDate));
            if (!pointsList.isEmpty() && (pointsList.size() > 2) && !showAll) {
                Collections.reverse(pointsList);
                old = pointsList.get(0);
                resultList.add(pointsList.get(0));
                for (int i=1; i < pointsList.size(); i++) {
                    item = pointsList.get(i);
                    // Values are compared at one decimal, so 80.04 and 80.01 both format as "80.0"
                    // and count as repeats.
                    if (!dec1.format(old.getCalorie()).equals(dec1.format(item.getCalorie()))) {
                        resultList.add(item);
                        old = item;
                    }
                }
                if (resultList.size() < 2) resultList.add(item);
            } else {
                if (! pointsList.isEmpty()) {
                    Collections.reverse(pointsList);
                    resultList.addAll(pointsList);
                }
            }
            Collections.reverse(resultList);
            // The measurement colour string is parsed with Color.parseColor, which throws
            // IllegalArgumentException for an unrecognised format.
            graphicView.setColor(Color.parseColor(measurement.getColor()));
            String valueUnit = getString(R.string.cm);
            graphicView.setValueUnit(valueUnit);
        }
        graphicView.setGraphicValues(resultList);
    }
}
