/*
 * Shows a dialog for entering a sport's name and its calories per hour, and gives the host a
 * SportStopwatch built from the input. The host activity must implement
 * FreeCalorieDF.OnButtonClickListener. Save calls onPositiveButtonClick with this fragment's tag,
 * and the host is expected to call getSport() from there. In update mode, setSport must run before
 * the dialog is created. getSport divides the hourly figure from the four digit pickers by the
 * stored weight before saving it on the sport. Across recreation, the hourly figure, mode, typed
 * name and sport id are kept in the saved-state bundle.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.util.Locale;

public class CreateSportDF extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String TAG = "createSportDF";
    public static final String BUNDLE_SPORT_NAME = "name";
    public static final String BUNDLE_CALORIE_PER_HOUR = "caloriePerHour";
    public static final String BUNDLE_SPORT_ID = "id";
    public static final int MODE_CREATE = 0;
    public static final int MODE_UPDATE = 1;
    public static final String BUNDLE_MODE = "mode";

    /**
     * Splits on runs of whitespace, so repeated spaces between words collapse to one separator in
     * getSport.
     */
    private String regularExpression = "[\\s]+";
    private int mode = MODE_CREATE;

    private String[] splitedNameString;
    private EditText sportNameET;
    private NumberPicker thousands;
    private NumberPicker handreds;
    private NumberPicker tens;
    private NumberPicker units;
    private int digitThousands = 0;
    private int digitHandreds = 0;
    private int digitTens = 0;
    private int digitUnits = 0;
    private int caloriePerHour = 0;
    private SportStopwatch sport;
    /**
     * Host callback taken in onAttach; onClick uses it without a null check, so the fragment must
     * be attached to a host that implements the interface.
     */
    private FreeCalorieDF.OnButtonClickListener listener;
    private String nameSport;
    private String empty = "";


    //подключение коллбэда
    //------------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time rather than
            // later at the first Save.
            listener = (FreeCalorieDF.OnButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    //------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.TitleCreateNewSportDF)) // заголовок
                .setPositiveButton(getResources().getString(R.string.Save), this) // кнопка ОК
                .setNegativeButton(getResources().getString(R.string.Cancel), this); // кнопка Отмена

        // используемый макет
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.create_new_sport_dialog, null);
        // устанавливаем макет в диалоговое окно
        adb.setView(view);
        // подключение к файлу настроект
        //------------------------------------------------
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //------------------------------------------------

        // нахождение вью компонентов
        //------------------------------------------------
        sportNameET = view.findViewById(R.id.SportName);
        // Restoring after recreation takes precedence over setMode and setSport. The sport is
        // rebuilt with only its id, and its name and calorie are filled in again by getSport from
        // the restored text and pickers.
        if(savedInstanceState!=null)
        {
            caloriePerHour = savedInstanceState.getInt(BUNDLE_CALORIE_PER_HOUR, 0);
            mode = savedInstanceState.getInt(BUNDLE_MODE, MODE_CREATE);
            nameSport = savedInstanceState.getString(BUNDLE_SPORT_NAME, empty);
            sportNameET.setText(nameSport);
            int id = savedInstanceState.getInt(BUNDLE_SPORT_ID, 0);
            sport = new SportStopwatch();
            sport.setId(id);
        }else if(mode==MODE_CREATE){
            sport = new SportStopwatch();
        }else if(mode==MODE_UPDATE){
            // Update mode needs setSport called first, since sport is read here; stored calorie
            // per kilogram times weight (default 70, as in getSport) gives the hourly total, e.g.
            // 7.5 * 80 = 600.
            caloriePerHour = (int)(sport.getCalorie()*spref.getFloat("weightFloat", 70f));
            sportNameET.setText(sport.getName());
        }
        //------------------------------------------------

        // определение разрядов числа калорий в час
        //------------------------------------------------
        digitThousands = caloriePerHour/1000;
        // Splits the hourly figure into decimal digits, e.g. 1250 gives thousands 1, hundreds 2,
        // tens 5, units 0.
        digitHandreds = caloriePerHour%1000/100;
        digitTens = caloriePerHour%100/10;
        digitUnits = caloriePerHour%10;
        //------------------------------------------------

        // Разряд тысяч
        //------------------------------------------------
        thousands = view.findViewById(R.id.Thousands);
        thousands.setMaxValue(9);
        thousands.setMinValue(0);

        thousands.setValue(digitThousands);
        //------------------------------------------------

        // Меняю выводимые значения: нечётные значения показываются как "1"
        //------------------------------------------------
        String[] displayedValues  = new String[] {
                " ",
                "1",
                " ",
                "1",
                " ",
                "1",
                " ",
                "1",
                " ",
                "1"
        };
        // With these labels, even thousands values show blank and odd ones show "1", which matches
        // getCalorie adding 1000 only for odd values.
        thousands.setDisplayedValues(displayedValues);
        //------------------------------------------------

        // отключаю фокус у дочерних элементов
        //------------------------------------------------
        for(int i = 0; i < thousands.getChildCount(); i++) {
            // Keeps the picker's child views, including its text field, from taking focus, so the
            // value is changed by scrolling rather than typing.
            View child = thousands.getChildAt(i);
            child.setFocusable(false);
        }
        //------------------------------------------------

        // Разряд сотен
        //------------------------------------------------
        handreds = view.findViewById(R.id.Handreds);
        handreds.setMaxValue(9);
        handreds.setMinValue(0);
        handreds.setValue(digitHandreds);

        for(int i = 0; i < handreds.getChildCount(); i++) {
            View child = handreds.getChildAt(i);
            child.setFocusable(false);
        }
        //------------------------------------------------

        // Разряд десятков
        //------------------------------------------------
        tens = view.findViewById(R.id.Tens);
        tens.setMaxValue(9);
        tens.setMinValue(0);
        tens.setValue(digitTens);

        for(int i = 0; i < tens.getChildCount(); i++) {
            View child = tens.getChildAt(i);
            child.setFocusable(false);
        }
        //------------------------------------------------

        // Разряд единиц
        //------------------------------------------------
        units = view.findViewById(R.id.Units);
        units.setMaxValue(9);
        units.setMinValue(0);
        units.setValue(digitUnits);

        for(int i = 0; i < units.getChildCount(); i++) {
            View child = units.getChildAt(i);
            child.setFocusable(false);
        }
        //------------------------------------------------

        return adb.create();
    }



    /**
     * Only the Save button reaches the host; Cancel does nothing here beyond the dialog closing.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // The tag lets a host that shows several such dialogs tell which one was
                // confirmed.
                listener.onPositiveButtonClick(getTag());
                break;
        }
    }

    /**
     * Combines the pickers into calories per hour, from 0 to 1999. The thousands picker adds 1000
     * when its value is odd, e.g. thousands 3, hundreds 2, tens 5, units 0 gives 1250. Its value
     * is always 0–9, so one of the two branches always applies.
     */
    public int getCalorie(){
        int resultCalorie = 0;

        if(thousands.getValue()%2==0){
            resultCalorie = handreds.getValue()*100 + tens.getValue()*10 + units.getValue();
        } else if(thousands.getValue()%2==1){
            resultCalorie = handreds.getValue()*100 + 1000 + tens.getValue()*10 + units.getValue();
        }

        return resultCalorie;
    }

    /**
     * Edits and returns the same SportStopwatch held by this fragment, so the caller receives the
     * object passed to setSport or built in onCreateDialog. It reads the pickers and text field,
     * so it must be called after onCreateDialog.
     */
    public SportStopwatch getSport(){
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        float weight = spref.getFloat("weightFloat", 70f);

        //Перевод первой буквы в заглавную
        //----------------------------------------------------------------
        String name = sportNameET.getText().toString().trim();
        // If the name is blank, the sport keeps its previous name, which is null-or-unset for a
        // new sport.
        if(!name.isEmpty()){
            splitedNameString = name.split(regularExpression); //разбиваю строку на массив
            if(splitedNameString.length>0){//прописываю первую букву заглавной
                splitedNameString[0] = splitedNameString[0].substring(0, 1).
                        toUpperCase(Locale.getDefault())+ splitedNameString[0].substring(1);

                //вывожу результат в спорт
                name = empty;
                for(int i = 0; i<splitedNameString.length; i++){//прежход по массиву
                    // Each word is followed by one space, so the stored name ends with a space,
                    // e.g. "  morning   run " becomes "Morning run ".
                    name = name + splitedNameString[i] + " ";
                }

                sport.setName(name);
            }
        }
        // Stores the hourly figure divided by weight (default 70), e.g. 600 / 80 = 7.5. A stored
        // weight of 0 gives Infinity by float division.
        sport.setCalorie(getCalorie()/weight);

        return sport;
    }

    /**
     * Required before showing the dialog in update mode, because onCreateDialog reads this sport's
     * calorie and name.
     */
    public void setSport(SportStopwatch sport) {
        this.sport = sport;
    }

    /**
     * Must be set before the dialog is created to take effect; after recreation, the mode from the
     * saved bundle is used instead.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the pickers, so this relies on onCreateDialog having already created them.
        caloriePerHour = getCalorie();

        outState.putInt(BUNDLE_CALORIE_PER_HOUR, caloriePerHour);
        outState.putInt(BUNDLE_MODE, mode);
        outState.putString(BUNDLE_SPORT_NAME, sportNameET.getText().toString());
        // Only the id is kept from the sport itself; the rest is rebuilt from the name and calorie
        // saved above.
        outState.putInt(BUNDLE_SPORT_ID, sport.getId());
    }
}
