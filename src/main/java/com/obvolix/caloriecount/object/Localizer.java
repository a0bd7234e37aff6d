/*
 * Stores the user's chosen language in the default SharedPreferences under SELECTED_LANGUAGE, and
 * applies it to contexts while keeping the country of the current system locale. onCreate and
 * setLocale only read and store that value. updateResources changes a context's configuration in
 * place, and getResources returns a context configured for the stored language. The instance
 * methods keep meal names in the same preferences as "#!#"-joined strings: eatingsInner holds the
 * built-in names from R.array.Eatings tagged "name#%#index", and eatingsList holds the meals in
 * use. changeEatings rewrites both lists in the stored language and passes the renaming on to the
 * user database.
 */
package com.obvolix.caloriecount.object;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class Localizer extends ContextWrapper {

    public static final String SELECTED_LANGUAGE = "Localizer.Selected.Language";

    public Localizer(Context base) {
        super(base);
    }

    public static Localizer newInstance(Context context)
    {
        return new Localizer(context);
    }

    public static void onCreate(Context context)
    {
        // Reading and then storing the value saves the device language as the choice on first run,
        // so later calls keep it even if the device language changes.
        String lang = getPersistedData(context, Locale.getDefault().getLanguage());
        setLocale(context, lang);

    }

    public static void onCreate(Context context, String defaultLanguage)
    {
        String lang = getPersistedData(context, defaultLanguage);
        setLocale(context, lang);

    }

    public static String getLanguage(Context context)
    {
        return getPersistedData(context, Locale.getDefault().getLanguage());
    }

    public static void setLocale(Context context, String language)
    {
        // Only stores the language; no configuration or resources are changed here.
        persist(context, language);
    }

    private static String getPersistedData(Context context, String defaultLanguage)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    public static void persist(Context context, String language)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(SELECTED_LANGUAGE, language);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getLanguage already returns the new value.
        editor.apply();
    }

    public static void updateResources(Context context, String language)
    {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // From Android N the configuration holds a locale list and its first entry is used; older
        // versions use the single locale field.
        Locale systemLocale =
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                        getSystemLocale(config) : getSystemLocaleLegacy(config);

        if (language.equals("")
                || systemLocale.getLanguage().equals(language)){

            return;
        }

        // The new locale keeps the system country, e.g. language "uk" on an en_US device gives
        // uk_US.
        Locale locale = new Locale(language, systemLocale.getCountry());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSystemLocale(config, locale);
        } else {
            setSystemLocaleLegacy(config, locale);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The returned context is not kept, so the given context's resources are also updated
            // in place.
            context.createConfigurationContext(config);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

    }

    public static Context getResources(Context context)
    {
        String language = getLanguage(context);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale systemLocale =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        getSystemLocale(config) : getSystemLocaleLegacy(config);

        Locale locale = new Locale(language, systemLocale.getCountry());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSystemLocale(config, locale);
        } else {
            setSystemLocaleLegacy(config, locale);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later, a new context carrying the configuration is returned; below
            // that, the given context's resources are updated and the same context is returned.
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return context;
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }

    private ArrayList<String> getNewInnerEatings(Context context){

        ArrayList<String> innerEatings = new ArrayList<>();

        // Names are read through the context passed in, so they come in that context's language.
        String[] passStr = context.getResources().getStringArray(R.array.Eatings);

        for(int i = 0; i < passStr.length; i++){
            innerEatings.add(passStr[i] + "#%#" + Integer.toString(i));
        }

        return innerEatings;

    }

    public ArrayList<String> getOldInnerEatings(Context context){

        ArrayList<String> eatingsName = new ArrayList<>();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String eatingsInnerString = pref.getString("eatingsInner", "");
        // An empty or missing value splits into one empty string, which the isEmpty check drops,
        // giving an empty list; "A#%#0#!#B#%#1#!#" yields two entries.
        String[] passStr = eatingsInnerString.split("#!#");

        ArrayList<String> innerEatingsList = new ArrayList<>();

        for (int i = 0; i < passStr.length; i++){
            if (!passStr[i].isEmpty()){
                eatingsName.add(passStr[i]);
            }
        }

        return eatingsName;

    }

    public ArrayList<String> getUsedEatings(Context context){

        ArrayList<String> eatingsName = new ArrayList<>();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String eatingsListString = pref.getString("eatingsList", "");
        String[] passStr = eatingsListString.split("#!#");

        ArrayList<String> usedEatingsList = new ArrayList<>();

        for (int i = 0; i < passStr.length; i++){
            if (!passStr[i].isEmpty()){
                eatingsName.add(passStr[i]);
            }
        }

        return eatingsName;

    }

    private void saveInnerEatings(ArrayList<String> eatings, Context context){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        StringBuilder sb = new StringBuilder();

        for (String str : eatings){
            // Every entry, the last one included, is followed by "#!#"; the readers split on it
            // and skip empty pieces.
            sb.append(str).append("#!#");
        }

        SharedPreferences.Editor ed = pref.edit();
        ed.putString("eatingsInner", sb.toString());
        ed.apply();

    }

    public void saveUsedEatings(ArrayList<String> eatings, Context context){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        StringBuilder sb = new StringBuilder();

        for (String str : eatings){
            sb.append(str).append("#!#");
        }

        SharedPreferences.Editor ed = pref.edit();
        ed.putString("eatingsList", sb.toString());
        ed.apply();

    }

    private ArrayList<String> collectUsedEatings(ArrayList<String> innerEatings, ArrayList<String> usedEatings){

        // Result order: all new built-in names first, then the kept custom entries in their stored
        // order.
        ArrayList<String> tempEatings =  new ArrayList<>();

        for(int i = 0; i < innerEatings.size(); i++){

            tempEatings.add(innerEatings.get(i));

        }

        for(int i = 0; i < usedEatings.size(); i++){

            String eatingName = usedEatings.get(i);

            String[] splitStr = eatingName.split("#%#");

            // An entry without "#%#" splits into one part and is not kept. Example: "Snack#%#7" is
            // kept, while "Lunch#%#1" is dropped because the new built-in list already holds index
            // 1.
            if (splitStr.length > 1){

                // built-in eatings 0..4 were already added above
                if(!splitStr[1].equals("0") && !splitStr[1].equals("1") && !splitStr[1].equals("2") && !splitStr[1].equals("3") && !splitStr[1].equals("4")){

                    tempEatings.add(eatingName);

                }

            }

        }

        return tempEatings;

    }

    public void changeEatings(Context context, UserDBAdapter userDB){

        // The localized context makes getStringArray return the built-in names in the stored
        // language.
        Context localizer = Localizer.getResources(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(localizer);
        // The old built-in names must be read before saveInnerEatings overwrites eatingsInner;
        // otherwise old and new would be identical.
        ArrayList<String> oldInnerEatings = getOldInnerEatings(localizer);

        ArrayList<String> newInnerEatings = getNewInnerEatings(localizer);
        saveInnerEatings(newInnerEatings, localizer);

        ArrayList<String> usedEatings = getUsedEatings(localizer);
        usedEatings = collectUsedEatings(newInnerEatings, usedEatings);
        saveUsedEatings(usedEatings, localizer);

        //Перейменувати всі записи на нову локаль

        if (oldInnerEatings.size() == newInnerEatings.size()){

            // Old and new names are paired by position, which happens only when both lists have
            // the same length. Each old and new pair goes to the diary table's updateCategoryName,
            // and the old name goes to the eating table's deleteEating.
            for (int i = 0; i < oldInnerEatings.size(); i++){

                String oldValue = oldInnerEatings.get(i);
                String newValue = newInnerEatings.get(i);

                userDB.getDiaryTable().updateCategoryName(oldValue, newValue);
                userDB.getEatingTable().deleteEating(oldValue);

            }

        }

    }

    public static String replaceDiacritics(String str){

        ArrayList<Character[]> charArr = new ArrayList<>();
        // Character pairs replaced after normalization; ł is listed because NFD has no
        // decomposition for it, so the accent strip leaves it unchanged.
        charArr.add(new Character[]{'ł', 'l'});

        String normalized = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        // NFD splits accented letters into a base letter plus combining marks, and the pattern
        // removes the marks, e.g. "é" becomes "e".
        String normalResult = pattern.matcher(normalized).replaceAll("");

        for (int i = 0; i < charArr.size(); i++){

            Character[] toChar = charArr.get(i);
            normalResult = normalResult.replace(toChar[0], toChar[1]);

        }

        return normalResult;

    }

}
