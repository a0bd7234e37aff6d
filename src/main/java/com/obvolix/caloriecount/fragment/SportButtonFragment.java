/*
 * Shows a sport button layout and, when a result with request code 100 comes back OK, records the
 * reported steps and calories as a diary entry. The entry is written through a UserDBAdapter that
 * is opened and closed around a single insert. After the insert, the hosting activity is finished
 * with RESULT_OK.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.StepSport;

public class SportButtonFragment extends BaseFragment {
    public static final String TAG = "sport.button.fragment";

    public SportButtonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public static SportButtonFragment newInstance() {
        SportButtonFragment fragment = new SportButtonFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sport_button_fragment, container, false);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 100) {
            // Missing extras read as 0 (null for the date), which the positive check below turns
            // into a no-op.
            int steps = data.getIntExtra("bundle.steps", 0);
            float calories = data.getFloatExtra("bundle.calorie", 0);
            String sqlDate = data.getStringExtra("bundle.sql.date");

            StepSport stepSport = new StepSport(steps, calories);
            String name = getString(R.string.sportStepName);
            stepSport.setName(name);

            // Only a result with both positive steps and positive calories is saved; otherwise
            // nothing is written and the host activity stays open.
            if (steps > 0 && calories > 0) {
                String addEating = getResources().getString(R.string.CategorySportStep);
                Diary diaryEntry = new Diary();
                diaryEntry.setDate(sqlDate);
                diaryEntry.setEating(addEating);
                diaryEntry.setName(stepSport.getName());
                // The diary row reuses product fields: protein, fat and uglevod are fixed at 1,
                // weight holds the step count, and the CategorySportStep string is stored as the
                // eating.
                diaryEntry.setProtein(1);
                diaryEntry.setFat(1);
                diaryEntry.setUglevod(1);
                diaryEntry.setWeight(steps);
                diaryEntry.setCalorie(stepSport.getCalorie());

                // The adapter is opened just for this insert and closed right after it.
                UserDBAdapter userDBAdapter = new UserDBAdapter(getContext(), "User.db");
                userDBAdapter.open();
                userDBAdapter.getDiaryTable().insertProduct(diaryEntry);
                userDBAdapter.close();

                // Hands the host activity's own intent back as its result with RESULT_OK before
                // finishing it.
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                getActivity().finish();
            }
        }
    }

}
