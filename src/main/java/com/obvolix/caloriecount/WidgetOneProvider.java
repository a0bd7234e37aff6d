/*
 * Renders a home-screen widget with today's calorie balance, read from the user diary database.
 * onUpdate builds its formatters and today's date once. For each widget id the manager still
 * resolves, it calls collectDay, which opens User.db, totals the day's food and sport entries into
 * a DaySum and closes the database. onUpdate then fills the widget layout with the deficit,
 * income, expense, a dated label and the app logo, and makes a tap open the app's launcher
 * activity. onReceive only delegates to the base class, so update broadcasts still reach onUpdate.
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
import android.support.v4.content.ContextCompat;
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
public class WidgetOneProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // With the '.' separator and pattern "0", values print as whole numbers with no fraction
        // in any locale, e.g. 1234.6 prints as 1235.
        DecimalFormatSymbols myDecimalFormatSymbol = new DecimalFormatSymbols();
        myDecimalFormatSymbol.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0",myDecimalFormatSymbol);
        String[] Days;
        DaySum todayIt;
        // Short weekday plus day and month in the device locale, used only for the header label.
        SimpleDateFormat sdf = new SimpleDateFormat("EE, dd.MM", Locale.getDefault());
        Days =context.getResources().getStringArray(R.array.Days);



        Calendar mCurrentDate = Calendar.getInstance();
        // java.sql.Date.toString yields the yyyy-mm-dd form that collectDay uses as the key for
        // every diary query and later parses back with valueOf.
        java.sql.Date mCurrentData = new java.sql.Date((mCurrentDate.getTimeInMillis()));

        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];

            AppWidgetProviderInfo widgetInfo = appWidgetManager
                    .getAppWidgetInfo(widgetId);


            // getAppWidgetInfo returns null for an id no longer bound to a provider, and such ids
            // are skipped rather than updated.
            if(widgetInfo != null) {
                //сформировать список значение

                todayIt = collectDay(mCurrentData.toString(), context);


                // Get the RemoteViews
                RemoteViews rv = new RemoteViews(context.getPackageName(),
                        widgetInfo.initialLayout);
                // Set the text
                float calorieDeficit = todayIt.getCalorieDeficit();
                // Only the magnitude is shown and the sign is carried by colour, e.g. a deficit of
                // -250.4 appears as "250" in red.
                rv.setTextViewText(R.id.deficitData, df.format(Math.abs(calorieDeficit)));
                    if (todayIt.getCalorieDeficit() >= 0) {
                        rv.setTextColor(R.id.deficitData, ContextCompat.getColor(context,R.color.text_norma_green_widget));
                    } else {
                        rv.setTextColor(R.id.deficitData, ContextCompat.getColor(context,R.color.text_norma_red_widget));
                    }

                rv.setTextViewText(R.id.poluchenoData,"+"+df.format(todayIt.getCalorieIncome()));
                rv.setTextViewText(R.id.potrachenoData, "-"+df.format(todayIt.getCalorieExpense()));
                // Days needs at least two entries or this throws ArrayIndexOutOfBoundsException;
                // element 1 is joined with today's short date.
                rv.setTextViewText(R.id.date,Days[1]+": "+sdf.format(mCurrentDate.getTime()));
                int id = context.getApplicationInfo().logo;
                rv.setImageViewResource(R.id.logo,id);
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and then the widget gets no tap action.
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    rv.setOnClickPendingIntent(R.id.widgetContainer, contentIntent);
                }
                // Each widget receives its own RemoteViews; ids skipped above keep whatever they
                // showed before.
                appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
            }

        }

    }

    @Override
    public void onReceive(Context context, Intent intent){
        super.onReceive(context, intent);
    }

    /**
     * Builds a DaySum for one yyyy-mm-dd date key. The database is opened first and closed only
     * after the last query, so every query must stay between those two calls.
     */
    private DaySum collectDay(String itemNnum, Context context){
        DaySum current = new DaySum();
        ArrayList<Diary> diaryData = new ArrayList<>();
        UserDBAdapter UserDB = new UserDBAdapter(context,"User.db");
        UserDB.open();
        String category = context.getResources().getString(R.string.CategoryDiaryNormaCalorie);
        current.setCalorieNorm(UserDB.getDiaryTable().getUserCalorieNormAdjust(category,itemNnum).getUserCalorie());

        // A stored norm of exactly zero counts as unset, and the fallback is caloryNeed plus delta
        // from default preferences: 2000 and -300 give 1700, and with neither key present the
        // result is 1234.
        if(current.getCalorieNorm() == (float)0.00){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int caloryNeed = prefs.getInt("caloryNeed", 1234);
            int delta = prefs.getInt("delta", 0);
            current.setCalorieNorm(caloryNeed+delta);
        }
        diaryData.clear();
        // Every food entry of the day adds its macronutrients and calories to the day's totals.
        diaryData.addAll(UserDB.getDiaryTable().getAllEatings(itemNnum));
        for(Diary item: diaryData){
            current.addProtein(item.getProtein());
            current.addFat(item.getFat());
            current.addUglevod(item.getUglevod());
            current.addCalorieIncome(item.getCalorie());

        }
        category = context.getResources().getString(R.string.CategoryFreeIncomeCalorie);
        // A probe Diary holding only the date and category selects that day's free-form income
        // total.
        Diary curDiary = new Diary();
        curDiary.setDate(itemNnum);
        curDiary.setEating(category);

        current.addCalorieIncome(UserDB.getDiaryTable().getIncomeCalorie(curDiary).getCalorie());
        // Water is read from the food list before the list is cleared below, so this loop must
        // stay ahead of that clear.
        for(Diary item: diaryData){
            if(item.isWater())
                current.addWater(item.getWeight());

        }

        diaryData.clear();
        String  categorySport = context.getResources().getString(R.string.CategorySport);
        String  categoryPowerSport = context.getResources().getString(R.string.CategoryPowerSport);
        String  categorySportStep = context.getResources().getString(R.string.CategorySportStep);
        // Expense combines the entries of the three sport categories with the free-form expense
        // total added afterwards.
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

        // valueOf accepts only the yyyy-mm-dd form built in onUpdate and throws
        // IllegalArgumentException for anything else; the same parsed instant gives both the
        // display string and the millisecond time.
        java.util.Date date = java.sql.Date.valueOf(itemNnum);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, EE", Locale.getDefault());
        String outstr = sdf.format(date);
        current.setDate(outstr);

        current.setTime(date.getTime());

        category = context.getResources().getString(R.string.CategoryDiaryComment);
        Diary currentDiary = new Diary();
        // The day's comment is the name of the entry stored under the comment category for this
        // date.
        current.setComment(UserDB.getDiaryTable().getComment(category,itemNnum).getName());
        UserDB.close();
        return current;
    }
}
