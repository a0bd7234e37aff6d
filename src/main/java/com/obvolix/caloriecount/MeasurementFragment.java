/*
 * Shows the user's measurements as a vertical list. onCreateView reads the used measurements from
 * User.db, inflates one row per entry into the fragment layout, and closes the database before
 * returning the view. The context-menu and state-saving overrides only pass through to Fragment.
 */
package com.obvolix.caloriecount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Measurement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class MeasurementFragment extends Fragment {

    /**
     * A suffix read from resources in onCreateView and appended to every measurement name.
     */
    private String KoMaSm = "";

    private ArrayList<Measurement> measurementList;

    private DecimalFormatSymbols decSymbol;
    private DecimalFormat decimalFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        measurementList = new ArrayList<>();

        //Допзагрузки
        KoMaSm = getResources().getString(R.string.KoMaSm);

        // The decimal separator is fixed to '.', so values print the same on any locale, with one
        // digit after the separator. Example: 80 becomes "80.0" and 72.46 becomes "72.5".
        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.0", decSymbol);

        //Получение view
        View getView = inflater.inflate(R.layout.measurement_fragment, null);
        LinearLayout verticalLayout = getView.findViewById(R.id.VerticalLinearLayout);

        //Запрос базы данных
        UserDBAdapter userDBAdapter = new UserDBAdapter(getActivity(), "User.db");
        userDBAdapter.open();

        measurementList = userDBAdapter.getMeasurementTable().getUsedMeasurements();

        for(int i = 0 ; i<measurementList.size() ; i++) {
            Measurement measurement = measurementList.get(i);
            //Создание отдельного блока
            View newEntries = inflater.inflate(R.layout.measurement_item, null);
            TextView itemName = newEntries.findViewById(R.id.ItemName);
            itemName.setText(measurement.getName() + KoMaSm);
            TextView itemData = newEntries.findViewById(R.id.ItemData);
            itemData.setText(decimalFormat.format(measurement.getValue()));
            TextView itemID = newEntries.findViewById(R.id.ItemID);
            itemID.setText(Integer.toString(measurement.getId()));
            verticalLayout.addView(newEntries);
            // A divider follows each row except the last. Three measurements give three rows and
            // two dividers, and an empty list adds nothing to the layout.
            if(i<measurementList.size()-1) {
                //Разделительная черта
                newEntries = inflater.inflate(R.layout.divider_horizontal, null);
                verticalLayout.addView(newEntries);
            }
        }

        // The adapter is opened and closed within this one call. measurementList keeps the loaded
        // objects afterwards.
        userDBAdapter.close();

        return getView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
