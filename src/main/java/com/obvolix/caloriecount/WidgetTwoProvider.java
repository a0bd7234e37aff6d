/*
 * Shows a second home-screen widget with the same daily calorie summary, laid out from each
 * widget's own initial layout. onUpdate computes today's date key once and, for every id that
 * getAppWidgetInfo still resolves, asks collectDay for a DaySum. collectDay opens User.db, sums
 * food, water and sport entries plus free-form totals, then closes it. The result fills the
 * deficit, income and expense texts, a date label, the logo and a tap action that opens the app.
 * onReceive just passes broadcasts to the base class, which routes updates to onUpdate.
 */
package com.obvolix.caloriecount;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.DaySum;
import com.obvolix.caloriecount.object.Diary;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetTwoProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        DecimalFormatSymbols myDecimalFormatSymbol = new DecimalFormatSymbols();
        myDecimalFormatSymbol.setDecimalSeparator('.');
        // Pattern "0" rounds to whole numbers and the fixed '.' separator keeps output
        // locale-independent, e.g. 87.5 prints as 88 under the default half-even rounding.
        DecimalFormat df = new DecimalFormat("0",myDecimalFormatSymbol);
        String[] Days;
        DaySum todayIt;
        SimpleDateFormat sdf = new SimpleDateFormat("EE, dd.MM", Locale.getDefault());
        Days =context.getResources().getStringArray(R.array.Days);



        Calendar mCurrentDate = Calendar.getInstance();
        // The string form of java.sql.Date is yyyy-mm-dd, the key shared by all queries in
        // collectDay.
        java.sql.Date mCurrentData = new java.sql.Date((mCurrentDate.getTimeInMillis()));

        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];

            AppWidgetProviderInfo widgetInfo = appWidgetManager
                    .getAppWidgetInfo(widgetId);


            // Ids with no provider info are left untouched.
            if(widgetInfo != null) {
                //сформировать список значение

                todayIt = collectDay(mCurrentData.toString(), context);

                // Get the RemoteViews
                RemoteViews rv = new RemoteViews(context.getPackageName(),
                        widgetInfo.initialLayout);
                // Set the text
                float calorieDeficit = todayIt.getCalorieDeficit();
                // The absolute value is displayed and the colour below encodes the sign, so -120
                // and 120 both read "120".
                rv.setTextViewText(R.id.deficitData, df.format(Math.abs(calorieDeficit)));
                if(todayIt.getCalorieDeficit()>=0){
                    // Colours are read directly from Resources, using the green and red entries
                    // without the widget suffix.
                    rv.setTextColor(R.id.deficitData, context.getResources().getColor(R.color.text_norma_green));
                }else {
                    rv.setTextColor(R.id.deficitData, context.getResources().getColor(R.color.text_norma_red));
                }

                rv.setTextViewText(R.id.poluchenoData,"+"+df.format(todayIt.getCalorieIncome()));
                rv.setTextViewText(R.id.potrachenoData, "-"+df.format(todayIt.getCalorieExpense()));
                // Element 1 of Days must exist and prefixes the short weekday and day.month of
                // today.
                rv.setTextViewText(R.id.date,Days[1]+": "+sdf.format(mCurrentDate.getTime()));
                int id = context.getApplicationInfo().logo;
                rv.setImageViewResource(R.id.logo,id);
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // Without a launcher intent the widget is still updated but has no click action.
                if (intent != null) {
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    rv.setOnClickPendingIntent(R.id.widgetContainer, contentIntent);
                }
                appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
            }

        }

    }

    @Override
    public void onReceive(Context context, Intent intent){
        super.onReceive(context, intent);
    }

    /**
     * Produces a DaySum for a yyyy-mm-dd key; all diary queries run between open and close on one
     * adapter instance.
     */
    private DaySum collectDay(String itemNnum, Context context){
        DaySum current = new DaySum();
        ArrayList<Diary> diaryData = new ArrayList<>();
        UserDBAdapter UserDB = new UserDBAdapter(context,"User.db");
        UserDB.open();
        String category = context.getResources().getString(R.string.CategoryDiaryNormaCalorie);
        current.setCalorieNorm(UserDB.getDiaryTable().getUserCalorieNormAdjust(category,itemNnum).getUserCalorie());

        // Zero means no stored norm for the day, so preferences supply caloryNeed plus delta: 1800
        // and 200 give 2000, and missing keys give 1234.
        if(current.getCalorieNorm() == (float)0.00){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int caloryNeed = prefs.getInt("caloryNeed", 1234);
            int delta = prefs.getInt("delta", 0);
            current.setCalorieNorm(caloryNeed+delta);
        }
        diaryData.clear();
        // Each food entry contributes protein, fat, carbohydrate and calories to the day's totals.
        diaryData.addAll(UserDB.getDiaryTable().getAllEatings(itemNnum));
        for(Diary item: diaryData){
            current.addProtein(item.getProtein());
            current.addFat(item.getFat());
            current.addUglevod(item.getUglevod());
            current.addCalorieIncome(item.getCalorie());

        }
        category = context.getResources().getString(R.string.CategoryFreeIncomeCalorie);
        Diary curDiary = new Diary();
        curDiary.setDate(itemNnum);
        curDiary.setEating(category);

        // The probe Diary's date and category pick out the free-form calorie income added on top
        // of the food entries.
        current.addCalorieIncome(UserDB.getDiaryTable().getIncomeCalorie(curDiary).getCalorie());
        // This reuses the food list, so it must run before the list is cleared for sport entries.
        for(Diary item: diaryData){
            if(item.isWater())
                current.addWater(item.getWeight());

        }

        diaryData.clear();
        String  categorySport = context.getResources().getString(R.string.CategorySport);
        String  categoryPowerSport = context.getResources().getString(R.string.CategoryPowerSport);
        String  categorySportStep = context.getResources().getString(R.string.CategorySportStep);
        // Calories from the three sport categories, then the free-form expense total, make up the
        // day's expense.
        diaryData.addAll(UserDB.getDiaryTable().getEating(categorySport, itemNnum));
        diaryData.addAll(UserDB.getDiaryTable().getEating(categoryPowerSport, itemNnum));
        diaryData.addAll(UserDB.getDiaryTable().getEating(categorySportStep,itemNnum));
        for(Diary item: diaryData){
            current.addCalorieExpense(item.getCalorie());

        }

        category = context.getResources().getString(R.string.CategoryFreeExpenseCalorie);
        curDiary = new Diary();
        curDiary.setDate(itemNnum);
        curDiary.setEating(category);
        current.addCalorieExpense(UserDB.getDiaryTable().getExpenseCalorie(curDiary).getCalorie());

        // valueOf throws IllegalArgumentException unless the key is yyyy-mm-dd; the parsed instant
        // feeds both the display date and the millisecond time.
        java.util.Date date = java.sql.Date.valueOf(itemNnum);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, EE", Locale.getDefault());
        String outstr = sdf.format(date);
        current.setDate(outstr);

        current.setTime(date.getTime());

        category = context.getResources().getString(R.string.CategoryDiaryComment);
        Diary currentDiary = new Diary();
        // The comment text is the name of the entry under the comment category for this date.
        current.setComment(UserDB.getDiaryTable().getComment(category,itemNnum).getName());
        UserDB.close();
        return current;
    }
}
