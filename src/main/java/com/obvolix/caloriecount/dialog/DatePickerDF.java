/*
 * Shows a date picker that opens on the birthdate stored in default shared preferences as
 * "dd.MM.yyyy", defaulting to "01.01.1999". When a date is chosen, it is written back under the
 * same key and in the same format.
 */
package com.obvolix.caloriecount.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.obvolix.caloriecount.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDF extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = "birthdayDF";

    private String birthdate = "";
    private SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // The same pattern and key are used in onDateSet, so a value saved there parses here on
        // the next opening.
        birthdate = prefs.getString("birthdate", "01.01.1999");

        try {
            // If parsing fails, date keeps the current moment from new Date(), so the picker opens
            // on today.
            date = formatter.parse(birthdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.setTime(date);
        // Использую сохранённую дату рождения как дату по умолчанию
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which is also what DatePickerDialog expects, so no
        // adjustment is needed.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        String title = getResources().getString(R.string.TitleBirthdayDF);

        // Создаю новый экземпляр DatePickerDialog и возвращаю его
        DatePickerDialog dialog =  new DatePickerDialog(getActivity(), this, year, month, day);
        DatePicker picker = dialog.getDatePicker();
        picker.setMinDate(-1500000000000L);
        dialog.setTitle(title);

        return dialog;
    }

    /**
     * Uses prefs assigned in onCreateDialog, so it works only after the dialog has been created.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Сохраняю выбранную дату рождения в настройки

        SharedPreferences.Editor edit = prefs.edit();

        SimpleDateFormat birthdayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        // Only the date fields are set; the time of day stays at the current time, which the
        // date-only format ignores.
        cal.set(year,month,day);
        birthdayFormat.format(cal.getTime());
        edit.putString("birthdate", birthdayFormat.format(cal.getTime()));
        // commit writes synchronously, so the new value is stored before the next read of the
        // preference.
        edit.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
