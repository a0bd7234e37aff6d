/*
 * This Application subclass runs when the process starts. It picks an interface language for
 * Localizer, then opens the Info.db and User.db databases. Both adapters stay in fields, and
 * getInfoDatabase and getUserDatabase hand them to the rest of the app.
 */
package com.obvolix.caloriecount;

import android.support.multidex.MultiDexApplication;

import com.obvolix.caloriecount.database.info.InfoDatabase;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Localizer;

import java.util.Locale;

public class CalorieCount extends MultiDexApplication {
    UserDBAdapter userDBAdapter;
    InfoDatabase infoDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        String language = Localizer.getLanguage(getApplicationContext());
        Locale locale = Locale.getDefault();
        // When Localizer returns an empty language, the device locale's language code decides. The
        // codes listed below map to "ru", "uk" and "pl" map to themselves, and any other code gets
        // "en". Example: "kk" gives "ru" and "de" gives "en". Otherwise the one-argument
        // Localizer.onCreate is used.
        if(language.equals("")) {
            String languageStr = locale.getLanguage();
            if (languageStr.equals("ru") || languageStr.equals("be") || languageStr.equals("uz") || languageStr.equals("kk") ||
                languageStr.equals("ka") || languageStr.equals("az") || languageStr.equals("lt") ||
                languageStr.equals("mo") || languageStr.equals("lv") || languageStr.equals("az") || 
                languageStr.equals("lt") || languageStr.equals("ky") || languageStr.equals("tg") ||
                languageStr.equals("hy") || languageStr.equals("tk") || languageStr.equals("et") ||
                languageStr.equals("bg") || languageStr.equals("hu") || languageStr.equals("cs") ||
                languageStr.equals("sk") || languageStr.equals("ro")) {
                //русский
                Localizer.onCreate(getApplicationContext(),"ru");
            } else if(languageStr.equals("uk")) {
                Localizer.onCreate(getApplicationContext(),"uk");
            } else if(languageStr.equals("pl")) {
                Localizer.onCreate(getApplicationContext(),"pl");
            } else {
                //английский
                Localizer.onCreate(getApplicationContext(), "en");
            }
        } else {
            Localizer.onCreate(getApplicationContext());
        }
        //Создание базы данных с информацией
        infoDatabase = new InfoDatabase(getApplicationContext(), "Info.db");
        // Each database is opened, closed and opened again. Both sequences end with a call to
        // open, and the getters return the adapters in that state.
        infoDatabase.open();
        infoDatabase.close();
        infoDatabase.open();
        //Создание пользовательской базы данных
        userDBAdapter = new UserDBAdapter(getApplicationContext(), "User.db");
        userDBAdapter.open();
        userDBAdapter.close();
        userDBAdapter.open();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the user adapter that onCreate left open.
        userDBAdapter.close();
    }

    public UserDBAdapter getUserDatabase(){
        return userDBAdapter;
    }

    public InfoDatabase getInfoDatabase() {
        return infoDatabase;
    }
}
