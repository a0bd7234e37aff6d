package com.obvolix.caloriecount.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.GraphicFragmentPagerAdapter;
import com.obvolix.caloriecount.adapter.PointsListAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;
import com.obvolix.caloriecount.dialog.PointEditDF;
import com.obvolix.caloriecount.dialog.UserMeasurementGraphicDF;
import com.obvolix.caloriecount.fragment.DiagramGraphicFragment;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Graphic;
import com.obvolix.caloriecount.object.Measurement;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Graphs from the first weight entry to today: weight and each used measurement as points, the
 * calorie and gram shares, daily water and calorie deficit as bars. The points of a point graph
 * are listed below it; a tap edits one, the menu adds one.
 */
public class GraphicActivity extends BaseActivity implements FreeCalorieDF.OnButtonClickListener {

    private static final String TAG_MEASUREMENT_DF = "userMeasurementGraphicDF";
    private static final String PREF_SHOW_ALL_POINTS = "pref.show.all.points";

    private UserDBAdapter userDb;
    private SharedPreferences prefs;
    private ViewPager pager;
    private GraphicFragmentPagerAdapter adapter;
    private ListView pointsListView;
    // Used measurements: point graph k >= 1 shows the k-th of them
    private ArrayList<Measurement> measurements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphic);
        setToolbar(getString(R.string.profile_graphic_title));

        userDb = ((CalorieCount) getApplication()).getUserDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        measurements = userDb.getMeasurementTable().getUsedMeasurements();

        ArrayList<Graphic> list = new ArrayList<>();
        for (int id = 0; id <= measurements.size(); id++) {
            list.add(newGraphic(Graphic.TYPE_POINT, id, 0));
        }
        list.add(newGraphic(Graphic.TYPE_DIAGRAM, 100, DiagramGraphicFragment.MODE_CALORIE));
        list.add(newGraphic(Graphic.TYPE_DIAGRAM, 101, DiagramGraphicFragment.MODE_WEIGHT));
        list.add(newGraphic(Graphic.TYPE_BAR, 102, 0));
        list.add(newGraphic(Graphic.TYPE_BAR, 103, 0));
        setPeriod(list);

        adapter = new GraphicFragmentPagerAdapter(getSupportFragmentManager(), list);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPoints();
                supportInvalidateOptionsMenu();
            }
        });

        pointsListView = (ListView) findViewById(R.id.pointsList);
        pointsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Diary point = (Diary) parent.getItemAtPosition(position);
                showPointEditDF(point.getCalorie(), Date.valueOf(point.getDate()).getTime(), PointEditDF.MODE_EDIT);
            }
        });
        showPoints();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.graphic_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean pointGraphic = getCurrentGraphic().getType() == Graphic.TYPE_POINT;
        menu.findItem(R.id.add_point_m).setVisible(pointGraphic);
        menu.findItem(R.id.show_all_points_m).setVisible(pointGraphic)
                .setChecked(prefs.getBoolean(PREF_SHOW_ALL_POINTS, true));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_point_m:
                int graphicId = getCurrentGraphic().getGraphicId();
                if (graphicId == 0) {
                    showPointEditDF(prefs.getFloat("weightFloat", 67.8f), Calendar.getInstance().getTimeInMillis(), PointEditDF.MODE_CREATE);
                } else {
                    Measurement measurement = measurements.get(graphicId - 1);
                    UserMeasurementGraphicDF dialog = new UserMeasurementGraphicDF();
                    dialog.setTitle(measurement.getName());
                    dialog.setMeasurementId(measurement.getId());
                    dialog.setValue(measurement.getValue());
                    dialog.show(getSupportFragmentManager(), TAG_MEASUREMENT_DF);
                }
                return true;
            case R.id.show_all_points_m:
                prefs.edit().putBoolean(PREF_SHOW_ALL_POINTS, !item.isChecked()).commit();
                supportInvalidateOptionsMenu();
                refresh();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * PointEditDF's Save: the value and date chosen are in its arguments.
     */
    @Override
    public void onPositiveButtonClick(String tag) {
        if (PointEditDF.TAG.equals(tag)) {
            Bundle args = getSupportFragmentManager().findFragmentByTag(tag).getArguments();
            float value = args.getFloat(PointEditDF.BUNDLE_VALUE);
            String date = new Date(args.getLong(PointEditDF.BUNDLE_TIME)).toString();
            int id = args.getInt(PointEditDF.BUNDLE_MEASUREMENT_ID);
            if (id == 0) {
                Diary diary = new Diary();
                diary.setDate(date);
                diary.setEating(getString(R.string.CategoryDiaryWeight));
                diary.setUserWeight(value);
                userDb.getDiaryTable().insertUserWeight(diary);
                // The diary rewrites today's weight row from this preference
                if (date.equals(today())) prefs.edit().putFloat("weightFloat", value).commit();
            } else {
                saveMeasurement(id, value, date);
            }
            refresh();
        }
    }

    /**
     * UserMeasurementGraphicDF's Save: today's value of the measurement it was opened for, the one
     * of the page shown.
     */
    public void measurementDialogPositiveClick() {
        UserMeasurementGraphicDF dialog = (UserMeasurementGraphicDF) getSupportFragmentManager().findFragmentByTag(TAG_MEASUREMENT_DF);
        int id = measurements.get(getCurrentGraphic().getGraphicId() - 1).getId();
        saveMeasurement(id, dialog.getValue(), today());
        refresh();
    }

    private void saveMeasurement(int id, float value, String date) {
        // As UserMeasurementDF: the diary row holds the id as weight and the value as calorie
        Diary diary = new Diary();
        diary.setDate(date);
        diary.setEating(getString(R.string.CategoryMeasurement));
        diary.setName(userDb.getMeasurementTable().getMeasurementById(id).getName());
        diary.setWeight(id);
        diary.setCalorie(value);
        userDb.getDiaryTable().insertUserMeasurement(diary);
        // The diary rewrites today's measurement rows from the current values
        if (date.equals(today())) userDb.getMeasurementTable().updateMeasurementValue(id, value);
        measurements = userDb.getMeasurementTable().getUsedMeasurements();
    }

    private void showPointEditDF(float value, long time, int mode) {
        int graphicId = getCurrentGraphic().getGraphicId();
        PointEditDF dialog = PointEditDF.newInstance();
        Bundle args = dialog.getArguments();
        args.putString(PointEditDF.BUNDLE_TITLE, graphicId == 0
                ? getString(R.string.profile_weight) : measurements.get(graphicId - 1).getName());
        args.putFloat(PointEditDF.BUNDLE_VALUE, value);
        args.putLong(PointEditDF.BUNDLE_TIME, time);
        args.putInt(PointEditDF.BUNDLE_MODE, mode);
        args.putInt(PointEditDF.BUNDLE_MEASUREMENT_ID, graphicId == 0 ? 0 : measurements.get(graphicId - 1).getId());
        dialog.show(getSupportFragmentManager(), PointEditDF.TAG);
    }

    /**
     * Lists the points of the current point graph, weight values parsed from their name.
     */
    private void showPoints() {
        Graphic graphic = getCurrentGraphic();
        if (graphic.getType() != Graphic.TYPE_POINT) {
            pointsListView.setVisibility(View.GONE);
            return;
        }
        String start = new Date(graphic.getStartTime()).toString();
        String end = new Date(graphic.getEndTime()).toString();
        ArrayList<Diary> points;
        if (graphic.getGraphicId() == 0) {
            points = userDb.getDiaryTable().getDiaryCategory(getString(R.string.CategoryDiaryWeight), start, end);
            for (Diary point : points) {
                point.setCalorie(Float.parseFloat(point.getName()));
            }
        } else {
            int id = measurements.get(graphic.getGraphicId() - 1).getId();
            points = userDb.getDiaryTable().getMeasurement(getString(R.string.CategoryMeasurement), id, start, end);
        }
        pointsListView.setAdapter(new PointsListAdapter(this, points));
        pointsListView.setVisibility(View.VISIBLE);
    }

    private void refresh() {
        setPeriod(adapter.getList());
        adapter.updateList(true);
        showPoints();
    }

    // From the first weight entry to today
    private void setPeriod(ArrayList<Graphic> list) {
        long start = userDb.getDiaryTable().getOldestWeightDate();
        long end = Calendar.getInstance().getTimeInMillis();
        for (Graphic graphic : list) {
            graphic.setStartTime(start);
            graphic.setEndTime(end);
        }
    }

    private Graphic getCurrentGraphic() {
        return adapter.getList().get(pager.getCurrentItem());
    }

    private String today() {
        return new Date(Calendar.getInstance().getTimeInMillis()).toString();
    }

    private Graphic newGraphic(int type, int id, int mode) {
        Graphic graphic = new Graphic();
        graphic.setType(type);
        graphic.setGraphicId(id);
        graphic.setMode(mode);
        return graphic;
    }
}
