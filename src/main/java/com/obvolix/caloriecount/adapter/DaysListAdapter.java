/*
 * Shows one list row per diary day and builds the per-day totals those rows display. The
 * constructor prepares number and date formatters, colors and label strings once, so getView only
 * fills views. Both collectDay methods read one date's entries through the diary table of
 * UserDBAdapter, sum intake, water and exercise calories, derive gram targets for protein, fat and
 * carbohydrate, and mark the DaySum collected. getView shows the calorie and nutrient block only
 * for collected days, so a DaySum must go through collectDay before its figures appear; until then
 * its row shows just the date.
 */
package com.obvolix.caloriecount.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.DaySum;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Localizer;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DaysListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; getList returns this same object, so rows reflect
     * whatever the caller puts in it.
     */
    private ArrayList<DaySum> daysList;
    private DecimalFormatSymbols decSymbol;
    /**
     * dec0 shows whole calories and dec1 shows grams and liters with one decimal; both force '.'
     * as the separator whatever the device locale.
     */
    private DecimalFormat dec0, dec1;
    private SimpleDateFormat simpleDateFormatM, simpleDateFormatY;
    private String gramSuffix;
    private String literSuffix;
    private String proteinLabel, fatLabel, carbLabel, waterLabel;
    /**
     * Colors are resolved once in the constructor so getView does no resource lookups for them per
     * row.
     */
    private int proteinColor = 0x0;
    private int fatColor = 0x0;
    private int uglevodColor = 0x0;
    private int fineColor = 0x0;
    private int problemColor = 0x0;
    private int interfaceColor = 0x0;

    
    public DaysListAdapter(Context context, ArrayList<DaySum> daysList) {
        this.context = context;
        this.daysList = daysList;

        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0", decSymbol);
        dec1 = new DecimalFormat("0.0", decSymbol);

        // Dates use the language returned by Localizer rather than the device locale, so weekday
        // names follow that setting.
        Locale locale = new Locale(Localizer.getLanguage(context));
        simpleDateFormatM = new SimpleDateFormat("dd.MM, EE", locale);
        simpleDateFormatY = new SimpleDateFormat("dd.MM.yyyy, EE", locale);

        proteinColor = ContextCompat.getColor(context, R.color.protein);
        fatColor = ContextCompat.getColor(context, R.color.fat);
        uglevodColor = ContextCompat.getColor(context, R.color.uglevod);
        fineColor = ContextCompat.getColor(context, R.color.text_norma_green);
        problemColor = ContextCompat.getColor(context, R.color.text_norma_red);
        
        // Read once here, so a later change to the "interface.color" preference shows only in a
        // newly built adapter; without the key the green resource color is used.
        interfaceColor = PreferenceManager.getDefaultSharedPreferences(context).getInt("interface.color", ContextCompat.getColor(context, R.color.background_green3));

        Resources res = context.getResources();
        // Suffixes carry a leading space and labels a trailing space, so plain concatenation
        // yields "label value suffix", e.g. the protein label, then "12.5", then the gram unit.
        gramSuffix = " " + res.getString(R.string.g);
        literSuffix = " " + res.getString(R.string.WaterLiter);

        proteinLabel = res.getString(R.string.B_) + " ";
        fatLabel = res.getString(R.string.G_) + " ";
        carbLabel = res.getString(R.string.U_) + " ";
        waterLabel = res.getString(R.string.Water) + " ";
    } // DaysListAdapter

    
    @Override
    public int getCount() {
        return daysList.size();
    } //getCount


    @Override
    public Object getItem(int position) {
        return null;
    } //getItem


    @Override
    public long getItemId(int position) {
        return 0;
    } //getItemId


    /**
     * Binds one DaySum to a row; because rows are recycled, every branch below sets both states of
     * each style (typeface, color, background, visibility) so nothing leaks from the day
     * previously shown in the view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when the list has no recycled view to hand over.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_days_list, null);
        }

        Resources res = context.getResources();
        DaySum eating = daysList.get(position);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eating.getTime());

        TextView tv = (TextView) convertView.findViewById(R.id.DateText);

        Calendar currentDate = Calendar.getInstance();
        String[] days = res.getStringArray(R.array.Days);

        // Today means same day of year and same year, so the same calendar day of last year falls
        // to the plain branch.
        if (calendar.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)){
            // Prefixes the date with the second entry of the Days string array and highlights it
            // in the interface color.
            tv.setText(days[1] + ": " + simpleDateFormatY.format(calendar.getTime()));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(interfaceColor);

            View v = convertView.findViewById(R.id.background);
            v.setBackground(ContextCompat.getDrawable(context, R.drawable.item_days_list_today_selector));
        }
        else {
            tv.setText(simpleDateFormatY.format(calendar.getTime()));
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextColor(ContextCompat.getColor(context, R.color.transparent_almost_black));

            View v = convertView.findViewById(R.id.background);
            v.setBackground(ContextCompat.getDrawable(context, R.drawable.item_days_list_selector));
        }

        // Only days filled by collectDay have figures; the rest keep the calorie block hidden
        // below.
        if (eating.isCollected()){
            tv = (TextView) convertView.findViewById(R.id.NormaData);
            tv.setText(dec0.format(eating.getCalorieNorm()));

            tv = (TextView) convertView.findViewById(R.id.PoluchenoData);
            tv.setText(dec0.format(eating.getCalorieIncome()));

            tv = (TextView) convertView.findViewById(R.id.PotrachenoData);
            tv.setText(dec0.format(eating.getCalorieExpense()));

            tv = (TextView) convertView.findViewById(R.id.OstatokData);
            // The absolute value is shown and the sign moves into color and label: a deficit of
            // -150 displays "150" in the problem color with the Izbitok text, while +150 displays
            // "150" in the fine color with the Deficit text.
            tv.setText(dec0.format(Math.abs(eating.getCalorieDeficit())));
            if (eating.getCalorieDeficit() >= 0){
                tv.setTextColor(fineColor);
            }
            else{
                tv.setTextColor(problemColor);
            }

            tv = (TextView) convertView.findViewById(R.id.OstatokText);
            if (eating.getCalorieDeficit() >= 0){
                tv.setText(res.getString(R.string.Deficit));
            }
            else{
                tv.setText(res.getString(R.string.Izbitok));
            }

            tv = (TextView) convertView.findViewById(R.id.TotalWater);
            // Water is divided by 1000 before the liter suffix, so a sum of 1500 displays as
            // "1.5".
            tv.setText(waterLabel + dec1.format(eating.getWater() / 1000f) + literSuffix);

            tv = (TextView) convertView.findViewById(R.id.TotalProtein);
            tv.setText(proteinLabel + dec1.format(eating.getProtein()) + gramSuffix);
            tv = (TextView) convertView.findViewById(R.id.TotalFat);
            tv.setText(fatLabel + dec1.format(eating.getFat()) + gramSuffix);
            tv = (TextView) convertView.findViewById(R.id.TotalUglevod);
            tv.setText(carbLabel + dec1.format(eating.getUglevod()) + gramSuffix);

            tv = (TextView) convertView.findViewById(R.id.TotalProtein);
            // Intake as a percent of the day's gram target picks the style: 95 to 100 percent gets
            // a "!" mark in the nutrient color, above the target a "!" in the problem color,
            // anything lower plain text. With a target of 80 g, 77 g (96.25 percent) is marked in
            // protein color, 85 g is marked in the problem color and 50 g is plain.
            if (eating.getProtein() * 100 / eating.getProteinWeightNorm() >= 95 && eating.getProtein() * 100 / eating.getProteinWeightNorm() <= 100){
                tv.setText("! " + proteinLabel + dec1.format(eating.getProtein()) + gramSuffix);
                tv.setTextColor(proteinColor);
            }
            else {
                if (eating.getProtein() > eating.getProteinWeightNorm()) {
                    tv.setText("! " + proteinLabel + dec1.format(eating.getProtein()) + gramSuffix);
                    tv.setTextColor(problemColor);
                }
                else {
                    tv.setText(proteinLabel + dec1.format(eating.getProtein()) + gramSuffix);
                    tv.setTextColor(proteinColor);
                }
            }

            tv = (TextView) convertView.findViewById(R.id.TotalFat);
            // Same percent bands as protein, against the fat gram target.
            if (eating.getFat() * 100 / eating.getFatWeightNorm() >= 95 && eating.getFat() * 100 / eating.getFatWeightNorm() <= 100){
                tv.setText("! " + fatLabel + dec1.format(eating.getFat()) + gramSuffix);
                tv.setTextColor(fatColor);
            }
            else {
                if (eating.getFat() > eating.getFatWeightNorm()) {
                    tv.setText("! " + fatLabel + dec1.format(eating.getFat()) + gramSuffix);
                    tv.setTextColor(problemColor);
                }
                else {
                    tv.setText(fatLabel + dec1.format(eating.getFat()) + gramSuffix);
                    tv.setTextColor(fatColor);
                }
            }

            tv = (TextView) convertView.findViewById(R.id.TotalUglevod);
            // Same percent bands again, against the carbohydrate gram target.
            if (eating.getUglevod() * 100 / eating.getUglevodWeightNorm() >= 95 && eating.getUglevod() * 100 / eating.getUglevodWeightNorm() <= 100){
                tv.setText("! " + carbLabel + dec1.format(eating.getUglevod()) + gramSuffix);
                tv.setTextColor(uglevodColor);
            }
            else {
                if (eating.getUglevod() > eating.getUglevodWeightNorm()) {
                    tv.setText("! " + carbLabel + dec1.format(eating.getUglevod()) + gramSuffix);
                    tv.setTextColor(problemColor);
                }
                else {
                    tv.setText(carbLabel + dec1.format(eating.getUglevod()) + gramSuffix);
                    tv.setTextColor(uglevodColor);
                }
            }

            // An empty comment hides the view entirely (GONE) so it takes no space in the row.
            if (eating.getComment().equals("")) {
                tv = (TextView) convertView.findViewById(R.id.comment);
                tv.setText(eating.getComment());
                tv.setVisibility(View.GONE);
            }
            else {
                tv = (TextView) convertView.findViewById(R.id.comment);
                tv.setText(eating.getComment());
                tv.setVisibility(View.VISIBLE);
            }
            
            convertView.findViewById(R.id.calorieLayout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.TotalBGULine).setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the row height the same as a collected day's.
            convertView.findViewById(R.id.calorieLayout).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.TotalBGULine).setVisibility(View.INVISIBLE);
        }

        return convertView;
    } // getView

    public ArrayList<DaySum> getList(){
        return daysList;
    } // getList


    /**
     * Builds a fresh DaySum for the calendar's date from the database: intake, water, expense,
     * comment, display date, time and gram targets, and returns it marked collected.
     */
    public DaySum collectDay(Calendar calendar, UserDBAdapter userDb){

        // java.sql.Date.toString gives the yyyy-mm-dd form; this string is the date key passed to
        // every diary query below.
        String currentDate = (new java.sql.Date(calendar.getTimeInMillis())).toString();

        DaySum daySum = new DaySum();
        ArrayList<Diary> eatList = new ArrayList<>();

        // One TypedValue is reused for the three calorie-per-gram factors that turn calorie shares
        // into gram targets at the end.
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(R.dimen.protein_calorie, outValue, true);
        float proteinCalorie = outValue.getFloat();
        context.getResources().getValue(R.dimen.fat_calorie, outValue, true);
        float fatCalorie = outValue.getFloat();
        context.getResources().getValue(R.dimen.uglevod_calorie, outValue, true);
        float carbCalorie = outValue.getFloat();

        String catCalorieNorm = context.getResources().getString(R.string.CategoryDiaryNormaCalorie);
        String catEatingTime = context.getResources().getString(R.string.CategoryDiaryEatingTime);
        
        float protein, fat, uglevod;

        // A calorie norm stored for this date wins; a zero result means none was set, and the
        // preferences fill in both the norm and the macro percentages.
        Diary eating = userDb.getDiaryTable().getUserCalorieNormAdjust(catCalorieNorm, currentDate);
        daySum.setCalorieNorm(eating.getUserCalorie());

        if (daySum.getCalorieNorm() == 0) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            // Norm is "caloryNeed" plus "delta", with defaults 1234 and 0, and percentages default
            // to 20, 30 and 50.
            daySum.setCalorieNorm(sharedPref.getInt("caloryNeed", 1234) + sharedPref.getInt("delta", 0));
            protein = sharedPref.getFloat("protein.percent", 20);
            fat = sharedPref.getFloat("fat.percent", 30);
            uglevod = sharedPref.getFloat("uglevod.percent", 50);
        }
        else{
            // When a stored norm exists, its protein, fat and carbohydrate fields are used as
            // percentages of the calories, as the target formula below shows.
            protein = eating.getProtein();
            fat = eating.getFat();
            uglevod = eating.getUglevod();
        }

        eatList.clear();
        eatList.addAll(userDb.getDiaryTable().getAllEatings(currentDate));
        for (int i=0; i<eatList.size(); i++) {
            eating = eatList.get(i);

            // Entries for which isEatingTime reports true are skipped, so only the other entries
            // add nutrients and income calories.
            if (!eating.isEatingTime(catEatingTime)) {
                daySum.addProtein(eating.getProtein());
                daySum.addFat(eating.getFat());
                daySum.addUglevod(eating.getUglevod());
                daySum.addCalorieIncome(eating.getCalorie());
            }
        }

        String freeIncomeMark = context.getResources().getString(R.string.CategoryFreeIncomeCalorie);
        eating = new Diary();
        eating.setDate(currentDate);
        eating.setEating(freeIncomeMark);
        // A probe Diary carrying only the date and the free-income mark asks the table for that
        // day's separately recorded income calories, which are added on top of the entry sums.
        eating = userDb.getDiaryTable().getIncomeCalorie(eating);
        daySum.addCalorieIncome(eating.getCalorie());

        // Water is summed from the same list of entries loaded above, using each water entry's
        // weight.
        for (int i=0; i<eatList.size(); i++) {
            eating = eatList.get(i);

            if (eating.isWater()) {
                daySum.addWater(eating.getWeight());
            }
        } // for

        // The list is cleared and reused to hold the exercise entries of the three sport
        // categories.
        eatList.clear();
        
        String sport = context.getResources().getString(R.string.CategorySport);
        String power = context.getResources().getString(R.string.CategoryPowerSport);
        String step = context.getResources().getString(R.string.CategorySportStep);
        eatList.addAll(userDb.getDiaryTable().getEating(sport, currentDate));
        eatList.addAll(userDb.getDiaryTable().getEating(power, currentDate));
        eatList.addAll(userDb.getDiaryTable().getEating(step, currentDate));

        for (int i=0; i<eatList.size(); i++) {
            eating = eatList.get(i);
            daySum.addCalorieExpense(eating.getCalorie());
        }

        String freeExpenseMark = context.getResources().getString(R.string.CategoryFreeExpenseCalorie);
        eating = new Diary();
        eating.setDate(currentDate);
        eating.setEating(freeExpenseMark);
        // Free expense calories for the date are fetched the same way as free income and added to
        // the exercise total.
        eating= userDb.getDiaryTable().getExpenseCalorie(eating);
        daySum.addCalorieExpense(eating.getCalorie());

        SimpleDateFormat simpleDateFormat;

        Calendar.getInstance();

        java.sql.Date date;
        date = java.sql.Date.valueOf(currentDate);

        // Unlike the row formatter, this display string uses the device default locale.
        simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy, EE", Locale.getDefault());
        daySum.setDate(simpleDateFormat.format(date));
        daySum.setTime(calendar.getTimeInMillis());

        String catDiaryComment = context.getResources().getString(R.string.CategoryDiaryComment);
        eating = new Diary();
        // The day's comment text comes from the name field of the comment entry.
        eating = userDb.getDiaryTable().getComment(catDiaryComment, currentDate);
        daySum.setComment(eating.getName());

        // Gram targets use the norm plus burned calories: norm 2000 and expense 400 give 2400; at
        // 20 percent protein that is 480 calories, and with a factor of 4 per gram a target of 120
        // g.
        float totalCalorie = daySum.getCalorieNorm() + daySum.getCalorieExpense();

        daySum.setProteinWeightNorm(totalCalorie * protein / 100 / proteinCalorie);
        daySum.setFatWeightNorm(totalCalorie * fat / 100 / fatCalorie);
        daySum.setUglevodWeightNorm(totalCalorie * uglevod / 100 / carbCalorie);

        daySum.setProteinPercentNorm(protein);
        daySum.setFatPercentNorm(fat);
        daySum.setUglevodPercentNorm(uglevod);

        // This flag is what getView checks before showing any figures.
        daySum.setCollected(true);

        return daySum;
    } // collectDay


    /**
     * Fills an existing DaySum in place for the date held in its time field; it sets neither the
     * display date nor the time, and nothing here resets totals, so the add calls build on
     * whatever the DaySum already holds.
     */
    public void collectDay(DaySum daySum, UserDBAdapter userDb){

        Calendar calendar = Calendar.getInstance();
        // The date key is derived from the DaySum's own timestamp, giving the same yyyy-mm-dd form
        // as the other overload.
        calendar.setTimeInMillis(daySum.getTime());
        String currentDate = (new java.sql.Date(calendar.getTimeInMillis())).toString();

        ArrayList<Diary> eatList = new ArrayList<>();

        TypedValue outValue = new TypedValue();
        context.getResources().getValue(R.dimen.protein_calorie, outValue, true);
        float proteinCalorie = outValue.getFloat();
        context.getResources().getValue(R.dimen.fat_calorie, outValue, true);
        float fatCalorie = outValue.getFloat();
        context.getResources().getValue(R.dimen.uglevod_calorie, outValue, true);
        float carbCalorie = outValue.getFloat();

        String catCalorieNorm = context.getResources().getString(R.string.CategoryDiaryNormaCalorie);
        String catEatingTime = context.getResources().getString(R.string.CategoryDiaryEatingTime);

        float protein, fat, uglevod;

        // Norm and macro percentages are chosen exactly as in the other overload: stored norm
        // first, preferences when it is zero.
        Diary eating = userDb.getDiaryTable().getUserCalorieNormAdjust(catCalorieNorm, currentDate);
        daySum.setCalorieNorm(eating.getUserCalorie());

        if (daySum.getCalorieNorm() == 0) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            daySum.setCalorieNorm(sharedPref.getInt("caloryNeed", 1234) + sharedPref.getInt("delta", 0));
            protein = sharedPref.getFloat("protein.percent", 20);
            fat = sharedPref.getFloat("fat.percent", 30);
            uglevod = sharedPref.getFloat("uglevod.percent", 50);
        }
        else{
            protein = eating.getProtein();
            fat = eating.getFat();
            uglevod = eating.getUglevod();
        }

        eatList.clear();
        eatList.addAll(userDb.getDiaryTable().getAllEatings(currentDate));
        for (int i=0; i<eatList.size(); i++) {
            eating = eatList.get(i);

            if (!eating.isEatingTime(catEatingTime)) {
                daySum.addProtein(eating.getProtein());
                daySum.addFat(eating.getFat());
                daySum.addUglevod(eating.getUglevod());
                daySum.addCalorieIncome(eating.getCalorie());
            }
        }

        String freeIncomeMark = context.getResources().getString(R.string.CategoryFreeIncomeCalorie);
        eating = new Diary();
        eating.setDate(currentDate);
        eating.setEating(freeIncomeMark);
        eating = userDb.getDiaryTable().getIncomeCalorie(eating);
        daySum.addCalorieIncome(eating.getCalorie());

        for (int i=0; i<eatList.size(); i++) {
            eating = eatList.get(i);

            if (eating.isWater()) {
                daySum.addWater(eating.getWeight());
            }
        } // for

        eatList.clear();

        String sport = context.getResources().getString(R.string.CategorySport);
        String power = context.getResources().getString(R.string.CategoryPowerSport);
        String step = context.getResources().getString(R.string.CategorySportStep);
        eatList.addAll(userDb.getDiaryTable().getEating(sport, currentDate));
        eatList.addAll(userDb.getDiaryTable().getEating(power, currentDate));
        eatList.addAll(userDb.getDiaryTable().getEating(step, currentDate));

        for (int i=0; i<eatList.size(); i++) {
            eating = eatList.get(i);
            daySum.addCalorieExpense(eating.getCalorie());
        }

        String freeExpenseMark = context.getResources().getString(R.string.CategoryFreeExpenseCalorie);
        eating = new Diary();
        eating.setDate(currentDate);
        eating.setEating(freeExpenseMark);
        eating= userDb.getDiaryTable().getExpenseCalorie(eating);
        daySum.addCalorieExpense(eating.getCalorie());

        String catDiaryComment = context.getResources().getString(R.string.CategoryDiaryComment);
        eating = new Diary();
        eating = userDb.getDiaryTable().getComment(catDiaryComment, currentDate);
        daySum.setComment(eating.getName());

        // Same target formula as the other overload: calories of norm plus expense, times percent,
        // divided by 100 and by the per-gram factor.
        float totalCalorie = daySum.getCalorieNorm() + daySum.getCalorieExpense();

        daySum.setProteinWeightNorm(totalCalorie * protein / 100 / proteinCalorie);
        daySum.setFatWeightNorm(totalCalorie * fat / 100 / fatCalorie);
        daySum.setUglevodWeightNorm(totalCalorie * uglevod / 100 / carbCalorie);

        daySum.setProteinPercentNorm(protein);
        daySum.setFatPercentNorm(fat);
        daySum.setUglevodPercentNorm(uglevod);

        // Marks the row ready for getView to show its figures.
        daySum.setCollected(true);
    } // collectDay

} // class DaysListAdapter
