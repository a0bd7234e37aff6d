/*
 * Shows one day of a food and sport diary as a pager page and lets the user change its entries
 * through dialogs, activities and context menus. Each change is written to the user database
 * through userDb, the affected EatingItem or the TrainingItem on aDay is marked as changed, and
 * loadDataAsync is called. Its LoadTask then redraws the page in four steps: onPreExecute re-reads
 * the eating list and prepares the views, doInBackground reads rows and builds the layouts of
 * changed sections, onProgressUpdate swaps each rebuilt eating into the container, and
 * onPostExecute fills the totals, water, comment and widgets. Dialog results arrive in
 * onActivityResult keyed by the REQUEST_ and ACTIVITY_ codes, while context menus pass the pressed
 * view id and row id to onContextItemSelected through the fragment's arguments bundle. The day
 * shown comes from the BUNDLE_TIME argument set by newInstance.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.WidgetOneProvider;
import com.obvolix.caloriecount.WidgetTwoProvider;
import com.obvolix.caloriecount.activities.BackupActivity;
import com.obvolix.caloriecount.activities.DaysListActivity;
import com.obvolix.caloriecount.activities.FoodSearchActivity;
import com.obvolix.caloriecount.activities.NotificationActivity;
import com.obvolix.caloriecount.activities.SettingsActivity;
import com.obvolix.caloriecount.activities.SportEditActivity;
import com.obvolix.caloriecount.activities.SportSearchActivity;
import com.obvolix.caloriecount.adapter.DayFragmentPagerAdapter;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.CalorieNormDF;
import com.obvolix.caloriecount.dialog.DiaryCommentDF;
import com.obvolix.caloriecount.dialog.FreeCalorieDF;
import com.obvolix.caloriecount.dialog.PowerSportDF;
import com.obvolix.caloriecount.dialog.StepDF;
import com.obvolix.caloriecount.dialog.TimePickerDF;
import com.obvolix.caloriecount.dialog.TimeSportDF;
import com.obvolix.caloriecount.dialog.WaterDF;
import com.obvolix.caloriecount.dialog.WeightAndPlaceKeyboardDF;
import com.obvolix.caloriecount.dialog.WeightAndPlacePickerDF;
import com.obvolix.caloriecount.object.CopyPaste;
import com.obvolix.caloriecount.object.Day;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Eating;
import com.obvolix.caloriecount.object.EatingItem;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.SportPower;
import com.obvolix.caloriecount.object.StepSport;
import com.obvolix.caloriecount.object.Training;
import com.obvolix.caloriecount.object.TrainingItem;
import com.obvolix.caloriecount.view.AlignTextView;
import com.obvolix.caloriecount.view.HiddenHeaderScrollView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragments that holds day diary and add ability to edit diary entries.
 * Данный фрагмент содержит дневник питания и добавляет возможность редактировать записи дневника
 */


public class DayFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Preference key whose value holds eating ids joined by separator2; setEatingsList splits it
     * and drops empty parts before merging in the ids stored for the date.
     */
    public final static String PREFS_EATINGS_LIST = "eatingsList";
    /**
     * Written in onActivityResult when a product is moved to another eating (mode 1), together
     * with a "lastdate" entry formatted as dd.MM.yyyy.
     */
    public final static String PREFS_LAST_EATING = "lasteating";
    /**
     * Extra passed to the food and sport search activities, holding sqlDate.toString() so they
     * write rows for the day this page shows.
     */
    private final static String EXTRA_SQL_DATE = "sqlDate";
    public final static String PREFS_CALORIE_CHANGED = "calorieChanged1";
    public final static String PREFS_CALORIE_CHANGED_COUNT = "calorie_changed_count";
    /**
     * Activity request codes. onActivityResult handles ACTIVITY_PROFILE, ACTIVITY_FOODSEARCH,
     * ACTIVITY_SPORTSEARCH and ACTIVITY_DAYSLIST. Settings, backup and notification are started
     * through getActivity(), so their results are delivered to the host activity instead.
     */
    public static final int ACTIVITY_PROFILE = 1;
    public static final int ACTIVITY_DIARY = 2;
    public static final int ACTIVITY_GRAPHIC = 3;
    public static final int ACTIVITY_FOODSEARCH = 4;
    public static final int ACTIVITY_SPORTSEARCH = 5;
    public static final int ACTIVITY_TOTALBGU = 6;
    public static final int ACTIVITY_FOODEDIT = 7;
    public static final int ACTIVITY_SPORTEDIT = 8;
    public static final int ACTIVITY_RECIPE = 9;
    public static final int ACTIVITY_SETTINGS = 10;
    public static final int ACTIVITY_DAYSLIST = 11;
    public static final int ACTIVITY_BACKUP = 12;
    public static final int ACTIVITY_NOTIFICATION = 13;
    public static final int ACTIVITY_SUBSCRIPTION = 14;
    public static final int ACTIVITY_EXPORT_DATA = 15;
    /**
     * Request codes given to dialogs through setTargetFragment. onActivityResult chooses its
     * branch by these values, and for most of them it reads the chosen values back from the
     * dialog's own arguments, which it finds by the tag used when the dialog was shown.
     */
    public static final int REQUEST_TIME_SPORT_DIALOG = 100;
    public static final int REQUEST_POWER_SPORT_DIALOG = 101;
    public static final int REQUEST_WEIGHT_PLACE_DIALOG = 102;
    public static final int REQUEST_WATER_DIALOG = 103;
    public static final int REQUEST_FREE_CALORIE_DIALOG = 104;
    public static final int REQUEST_NORM_CALORIE_DIALOG = 105;
    public static final int REQUEST_TIME_PICKER_DIALOG = 106;
    public static final int REQUEST_IMPORT_DIALOG = 107;
    public static final int REQUEST_COMMENT_DIALOG = 108;
    public static final int REQUEST_COPYPASTE_FRAGMENT = 109;
    public static final int REQUEST_DAYSLIST_FRAGMENT = 110;
    public static final int REQUEST_WATER_PORTION_DIALOG = 111;
    public static final int REQUEST_STEP_DIALOG = 112;
    /**
     * Keys in the fragment's arguments or saved state. BUNDLE_CLICKED_VIEW_ID and BUNDLE_ITEM_ID
     * carry the pressed view id and row id from onCreateContextMenu to onContextItemSelected,
     * which resets them to -1 and "" after handling.
     */
    public static final String BUNDLE_SCROLL_POSITION = "scroll.position";
    public static final String BUNDLE_TIME = "time";
    public static final String BUNDLE_FRAGMENT_INDEX = "fragment.index";
    public static final String BUNDLE_CLICKED_VIEW_ID = "clicked.view.id";
    public static final String BUNDLE_ITEM_ID = "clicked.item.id";
    public static final String TAG = "day.fragment";
    /**
     * View ids for eatings are their list index plus this value, so the third usable entry gets
     * 10002. The training holder uses TRAINING_ID_STARTER, 20000, which keeps the two ranges apart
     * while there are fewer than 10000 eatings.
     */
    private static final int EATING_ID_STARTER = 10000;
    private static final int TRAINING_ID_STARTER = 20000;
    /**
     * Sum of getWeight() over every eating, rebuilt from zero in doInBackground on each load and
     * exposed through getWeightTotal.
     */
    public int WeightTotal;
    /**
     * Date of this page, re-derived from calendar in doInBackground. Its toString() form,
     * year-month-day as defined by java.sql.Date, is the date key passed to every diary query in
     * this class.
     */
    public Date sqlDate;
    // data to display
    private String[] eatings;
    /**
     * Filled by initInterfaceColor from the base class getters and used to tint headers, dividers,
     * the date bar and the bottom buttons.
     */
    private int interfaceColor = 0;
    private int lightInerfaceColor = 0;
    /**
     * Alpha applied to every divider view this fragment colours, so with the default 0.5 they show
     * at half strength of interfaceColor.
     */
    private float dividerAlpha = 0.5f;
    private int proteinColor = 0;
    private int fatColor = 0;
    private int uglevodColor = 0;
    private int fineColor = 0;
    private int problemColor = 0;
    /**
     * Localized label parts filled in onCreateView. A protein value is shown as proteinPrefix +
     * "12.5" + gramSuffix, where the prefix is the B_ string plus a space and the suffix is a
     * space plus the g string.
     */
    private String weightPrefix = "";
    private String proteinPrefix = "";
    private String fatPrefix = "";
    private String uglevodPrefix = "";
    private String gramSuffix = "";

    private View rootView;
    private Resources resources;
    private Day aDay;
    private UserDBAdapter userDb;
    private ArrayList<Diary> productList;
    private ArrayList<Diary> sportList;
    /**
     * Category strings used as the name or eating column of special diary rows: eating times, the
     * calorie norm, the day comment, and free income and expense calories.
     */
    private String categoryEatingTime;
    private String categoryUserCalorie;
    private String categoryDiaryComment;
    private String categoryDiaryIncomeCalorie;
    private String categoryDiaryExpenseCalorie;
    /**
     * Word placed between an eating's title and its HH:mm time in fillEatingHeaderLayout.
     */
    private String atWord;
    private SharedPreferences prefs;
    private HiddenHeaderScrollView scrollView;
    /**
     * Eating ids in display order, rebuilt by setEatingsList on each load. The array form is also
     * handed to the copy-paste fragment and the weight-and-place dialogs.
     */
    private String[] eatingsID;
    private ArrayList<String> eatingsIDList;
    private ArrayList<Integer> eatingsViewId;
    /**
     * Entries of the "eatingsInner" preference without empty parts. addWater and editWater store
     * water under eatingsInner[0], and eatings found in this list are not recorded again through
     * insertUsedEating.
     */
    private String[] eatingsInner;
    private ArrayList<String> eatingsInnerList;
    /**
     * separator2 splits a stored list into entries. separator1 splits one entry, and its first
     * part is the name shown to the user.
     */
    private String separator1 = "#%#";
    private String separator2 = "#!#";
    /**
     * Date labels: dd.MM with weekday for today, tomorrow and yesterday, dd.MM.yyyy with weekday
     * for other days, and HH:mm for eating times.
     */
    private SimpleDateFormat simpleDateFormatM;
    private SimpleDateFormat simpleDateFormatY;
    private SimpleDateFormat simpleDateFormatHM;
    /**
     * The day this page shows. The tomorrow and yesterday buttons and the days list move it, and
     * doInBackground derives sqlDate from it.
     */
    private Calendar calendar;
    /**
     * Current moment, refreshed at the start of each doInBackground, so the today, tomorrow and
     * yesterday labels and the widget checks follow the real date when a page stays open past
     * midnight.
     */
    private Calendar today;
    /**
     * True until the first onPostExecute. While it is set, onResume always loads, and onPreExecute
     * fills the eatings container and scrolls the totals line out of view.
     */
    private boolean firstRun = true;
    /**
     * Most recent task. A new one is created for every run because an AsyncTask can be executed
     * only once.
     */
    private LoadTask loadTask;
    /**
     * Set when a load is requested while one is running; onCancelled of the running task consumes
     * it and starts the next task, and onDetach clears it.
     */
    private boolean reloadPending = false;
    private ArrayList<View> layouts;
    private long moveScrollTo = 0;
    /**
     * Totals table inflated in onCreateView and inserted as the first child of EatingsList. It
     * starts INVISIBLE, and setTotalBGU makes it visible.
     */
    private LinearLayout TotalBGULine;
    /**
     * Number of eatings with visible data after the last load. It decides how the totals line is
     * scrolled and whether the totals table is filled.
     */
    private int eatingsCount = 0;
    private int eatingsCountOld = 0;
    /**
     * Scroll Y taken in onPreExecute and onSaveInstanceState. The scroll rules in onPostExecute
     * compare it with the totals line's bounds.
     */
    private int scrollPosition = 0;
    private LayoutInflater inflater;
    private View totalBGUDivider;
     boolean hasFreeIncome = false;
     boolean hasFreeExpense = false;
    /**
     * Both formats use '.' as the decimal separator whatever the locale: dec1 turns 12.46 into
     * "12.5" and dec0 turns 152.6 into "153".
     */
    private DecimalFormat dec1;
    private DecimalFormat dec0;

    /**
     * Stores the day as epoch milliseconds and the page index in the arguments. onCreateView reads
     * BUNDLE_TIME back, and the same bundle later carries the context menu keys.
     */
    public static DayFragment newInstance(Calendar calendar, int index) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_TIME, calendar.getTimeInMillis());
        bundle.putInt(BUNDLE_FRAGMENT_INDEX, index);
        DayFragment fragment = new DayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restores the saved scroll position once the activity exists. A later load's onPreExecute
     * replaces it with the live scroll value.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults to 0 when the key is missing, while onCreate falls back to the current value.
        if (savedInstanceState != null) scrollPosition = savedInstanceState.getInt(BUNDLE_SCROLL_POSITION);
    }

    /**
     * Turns on the options menu so onOptionsItemSelected receives menu taps. prefs is read here
     * before initInterfaceColor, which uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt(BUNDLE_SCROLL_POSITION, scrollPosition);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        initInterfaceColor(prefs);
    }


    /**
     * Calls the base version before reading getInterfaceColor and getLightInerfaceColor, then
     * caches the fixed nutrient and status colours from resources.
     */
    @Override
    protected void initInterfaceColor(SharedPreferences prefs) {
        super.initInterfaceColor(prefs);
        interfaceColor = getInterfaceColor();
        lightInerfaceColor = getLightInerfaceColor();
        proteinColor = ContextCompat.getColor(getContext(), R.color.protein);
        fatColor = ContextCompat.getColor(getContext(), R.color.fat);
        uglevodColor = ContextCompat.getColor(getContext(), R.color.uglevod);
        fineColor = ContextCompat.getColor(getContext(), R.color.text_norma_green);
        problemColor = ContextCompat.getColor(getContext(), R.color.text_norma_red);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Most strings in this fragment come from this Context's resources rather than from
        // getResources(), so labels follow the language Localizer selects.
        Context co = Localizer.getResources(getContext());
        aDay = new Day(getContext());
        aDay.setResources(co.getResources());
        resources = co.getResources();
        weightPrefix = resources.getString(R.string.W_) + " ";
        proteinPrefix = resources.getString(R.string.B_) + " ";
        fatPrefix = resources.getString(R.string.G_) + " ";
        uglevodPrefix = resources.getString(R.string.U_) + " ";
        gramSuffix = " " + resources.getString(R.string.g);

        rootView = inflater.inflate(R.layout.fragment_day, container, false);

        // aDay receives the root view so it can fill its fixed labels before any data is loaded.
        aDay.setStaticStrings(rootView);

        rootView.findViewById(R.id.bottomButtonLayout).setBackgroundColor(interfaceColor);

        categoryEatingTime = resources.getString(R.string.CategoryDiaryEatingTime);
        categoryUserCalorie = resources.getString(R.string.CategoryDiaryNormaCalorie);
        categoryDiaryComment = resources.getString(R.string.CategoryDiaryComment);
        categoryDiaryIncomeCalorie = resources.getString(R.string.CategoryFreeIncomeCalorie);
        categoryDiaryExpenseCalorie = resources.getString(R.string.CategoryFreeExpenseCalorie);
        atWord = resources.getString(R.string.v_);

        eatingsIDList = new ArrayList<>(); // список идентификаторов приемов пищи
        eatingsInnerList = new ArrayList<>(); // внутренние идентификаторы приемов пищи
        eatingsViewId = new ArrayList<>(); // идентификаторы вьюх приемов пищи
        getActivity().setTitle(resources.getString(R.string.ActivityDiaryName));
        // Initial eating names from resources; setEatingsList replaces this array on every load.
        eatings = resources.getStringArray(R.array.Eatings);

        // One TypedValue is reused for three float dimensions. These are the energy per gram that
        // setTotalBGU and setHiddenTotalBGU divide by to turn calorie shares into grams.
        TypedValue value = new TypedValue();
        resources.getValue(R.dimen.protein_calorie, value, true);
        aDay.setProteinEnegry(value.getFloat());

        resources.getValue(R.dimen.fat_calorie, value, true);
        aDay.setFatEnergy(value.getFloat());

        resources.getValue(R.dimen.uglevod_calorie, value, true);
        aDay.setUglevodEnergy(value.getFloat());

        productList = new ArrayList<>();
        sportList = new ArrayList<>();
        calendar = Calendar.getInstance();
        // Получаем время
        long longTime = getArguments().getLong(BUNDLE_TIME);
        calendar.setTimeInMillis(longTime);
        // Derived from the same milliseconds as calendar, so database keys and date labels start
        // on the same day.
        sqlDate = new Date(calendar.getTimeInMillis());

        // A fixed '.' separator keeps numbers in the form 12.5 even in locales that would print
        // 12,5.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        // правила округления
        dec0 = new DecimalFormat("0", otherSymbols);
        dec1 = new DecimalFormat("0.0", otherSymbols);

        today = Calendar.getInstance();

        totalBGUDivider = rootView.findViewById(R.id.DividerTotalBGU);

        // The formatter locale follows the language chosen by Localizer, so weekday names match
        // the rest of the texts.
        Locale locale = new Locale(Localizer.getLanguage(getContext()));
        simpleDateFormatM = new SimpleDateFormat("dd.MM, EE", locale);
        simpleDateFormatY = new SimpleDateFormat("dd.MM.yyyy, EE", locale);
        simpleDateFormatHM = new SimpleDateFormat("HH:mm", locale);
        // The database adapter is owned by the application object and shared, not opened here.
        userDb = ((CalorieCount) getActivity().getApplication()).getUserDatabase();

        scrollView = rootView.findViewById(R.id.scrollView1);
        scrollView.setSmoothScrollingEnabled(true);
        // The scroll view receives the hidden copy of the totals line. onPostExecute sets that
        // copy's alpha to 0 or 1 depending on how far the page is scrolled.
        scrollView.setHidingPanel(rootView.findViewById(R.id.invisibleTotalBGULine));


        rootView.findViewById(R.id.ButtonAddFood).setOnClickListener(this);
        rootView.findViewById(R.id.ButtonAddSport).setOnClickListener(this);
        rootView.findViewById(R.id.WaterLayout).setOnClickListener(this);
        View button = rootView.findViewById(R.id.ButtonDateTomorrow);
        button.setOnClickListener(this);
        // The tomorrow and yesterday buttons are hidden but keep their listeners. onClick still
        // moves calendar by one day and reloads for them.
        button.setVisibility(View.GONE);
        button = rootView.findViewById(R.id.ButtonDateYesterday);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);
        rootView.findViewById(R.id.PoluchenoLayout).setOnClickListener(this);
        rootView.findViewById(R.id.PotrachenoLayout).setOnClickListener(this);
        rootView.findViewById(R.id.NormaLayout).setOnClickListener(this);
        rootView.findViewById(R.id.buttonDaysList).setOnClickListener(this);

        this.inflater = inflater;

        LinearLayout layout = rootView.findViewById(R.id.EatingsList);
        TotalBGULine = (LinearLayout) inflater.inflate(R.layout.total_bgu, null);
        TotalBGULine.setVisibility(View.INVISIBLE);
        // The totals table is inserted at index 0, so it sits above the eatings container inside
        // EatingsList.
        layout.addView(TotalBGULine, 0);
        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 2000-pixel spacer after the list leaves room for the scrollTo calls in LoadTask to
        // move the totals line above the top edge even when the day has few entries.
        params.height = 2000;
        view.setLayoutParams(params);
        view.setId(R.id.scrollPath);
        layout.addView(view);

        // The norm row for this date gives the calorie norm and three percentage shares. Setting
        // them on aDay now means they are known before the first load, and onResume later compares
        // fresh values against them.
        Diary diary = userDb.getDiaryTable().getUserCalorieNormAdjust(categoryUserCalorie, sqlDate.toString());
        int norm = diary.getUserCalorie();
        float proteinPercent = diary.getProtein();
        float fatPercent = diary.getFat();
        float uglevodPercent = diary.getUglevod();

        aDay.setCalorieNorm(norm);
        aDay.setProteinNormPercent(proteinPercent);
        aDay.setFatNormPercent(fatPercent);
        aDay.setUglevodNormPercent(uglevodPercent);

        blockBackgroundClick(rootView);
        return rootView;
    }

    /**
     * Re-reads the norm on every resume. The first run always loads; later resumes reload only
     * when the norm or one of the three percentages differs from aDay, for example after the norm
     * was changed on another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.w("Fragment", "onResume");

        Diary diary = userDb.getDiaryTable().getUserCalorieNormAdjust(categoryUserCalorie, sqlDate.toString());
        int norm = diary.getUserCalorie();
        float proteinPercent = diary.getProtein();
        float fatPercent = diary.getFat();
        float uglevodPercent = diary.getUglevod();

        // firstRun stays true until onPostExecute, so a resume before the first load finishes
        // calls loadDataAsync again, which cancels the running task and restarts it through
        // reloadPending.
        if (firstRun) {
            aDay.setCalorieNorm(norm);
            aDay.setProteinNormPercent(proteinPercent);
            aDay.setFatNormPercent(fatPercent);
            aDay.setUglevodNormPercent(uglevodPercent);
            loadDataAsync();
        }
        // Если это не первый запуск, и данные изменились, то обновляем
        if (!firstRun && (norm != aDay.getCalorieNorm() || proteinPercent != aDay.getProteinNormPercent() ||
                fatPercent != aDay.getFatNormPercent() || uglevodPercent != aDay.getUglevodNormPercent())) {
            aDay.setCalorieNorm(norm);
            aDay.setProteinNormPercent(proteinPercent);
            aDay.setFatNormPercent(fatPercent);
            aDay.setUglevodNormPercent(uglevodPercent);
            loadDataAsync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * reloadPending is cleared before the cancel, so onCancelled of the running task does not
     * start a new load after the fragment has left its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        reloadPending = false;
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only one load runs at a time: a running task is asked to stop and the new one starts from
     * its onCancelled, after its background work has ended. A cancelled task never gets
     * onPostExecute, so the new task is responsible for the final UI state.
     */
    public void loadDataAsync() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
            reloadPending = true;
            return;
        }
        // Reached when no task exists or the last one is PENDING or FINISHED. A new instance is
        // needed each time because AsyncTask refuses a second execute.
        loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * Background load of one day, with no input parameters, EatingItem progress values and no
     * result. onPreExecute, onProgressUpdate, onPostExecute and onCancelled run on the UI thread,
     * while doInBackground runs on a worker thread and shares this fragment's fields and aDay with
     * them.
     */
    private class LoadTask extends AsyncTask<Long, EatingItem, Void> {
        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if (reloadPending) {
                reloadPending = false;
                loadTask = new LoadTask();
                loadTask.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("Task", "loadingStart");
            scrollPosition = scrollView.getScrollY();

            View invisibleTotalBGULayout = rootView.findViewById(R.id.invisibleTotalBGULine);
            View div = invisibleTotalBGULayout.findViewById(R.id.hiddenDivider);
            div.setBackgroundColor(interfaceColor);
            div.setAlpha(dividerAlpha);
            div = TotalBGULine.findViewById(R.id.divider);
            div.setBackgroundColor(interfaceColor);
            div.setAlpha(dividerAlpha);

            setDate();

            setEatingsList();

            // aDay gets the ids and their view ids. The EatingItems that doInBackground and
            // onProgressUpdate walk come back from aDay.getEatings().
            aDay.setEatings(eatingsIDList, eatingsViewId, inflater);


            String sportname = resources.getString(R.string.SportName);
            aDay.setTraining(sportname, TRAINING_ID_STARTER, inflater);

            // Only the first load clears the container and adds every eating layout followed by
            // the training layout. Later loads keep these children and replace single layouts by
            // view id in onProgressUpdate and onPostExecute.
            if (firstRun) {

                // Posted so it runs after layout, when getBottom() is real. Scrolling to bottom -
                // 1 puts the totals line just above the visible area, so the page opens on the
                // entries.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        View totalBGULayout = rootView.findViewById(R.id.totalBGULine);
                        scrollView.scrollTo(0, totalBGULayout.getBottom() - 1);
                    }
                });

                LinearLayout layout = rootView.findViewById(R.id.EatingsList);
                layout = layout.findViewById(R.id.eatingsContainer);
                layout.removeAllViews();

                ArrayList<EatingItem> eatings = aDay.getEatings();
                for (int i = 0; i < eatings.size(); i++) {
                    EatingItem eating = eatings.get(i);
                    layout.addView(eating.getLayout());
                }
                layout.addView(aDay.getTraining().getLayout());
            }


            View view = rootView.findViewById(R.id.calorieLine);
            // The calorie line is drawn with false before loading; onPostExecute draws it with
            // true and then again with false once totals are known.
            aDay.setCalorieLine(view, false);
        }

        @Override
        protected void onProgressUpdate(EatingItem... values) {
            super.onProgressUpdate(values);
            EatingItem eating = values[0];
            ArrayList<EatingItem> eatings = aDay.getEatings();
            LinearLayout layout = rootView.findViewById(R.id.EatingsList);
            layout = layout.findViewById(R.id.eatingsContainer);

            // collectContent runs only while the flag is unset, and the flag is then set so the
            // same content is not collected twice.
            if (!eating.isCollected()) {
                eating.collectContent();
                eating.setCollected(true);
            }
            if (eating.isHaveVisibleData()) {
                eating.getLayout().setVisibility(View.VISIBLE);
            } else if (!eating.isHaveVisibleData()) {
                eating.getLayout().setVisibility(View.GONE);
                Diary diaryTime = new Diary();
                diaryTime.setDate(sqlDate.toString());
                diaryTime.setEating(eating.getName());
                diaryTime.setName(categoryEatingTime);
                userDb.getDiaryTable().deleteEatingTime(diaryTime);
            }
            // makeEatingList gives the new holder the eating's id, so the old view is found by
            // that id and replaced at the same index. If no view with that id is in the container,
            // the new layout is not added.
            LinearLayout currentEatingLayout = layout.findViewById(eating.getLayout().getId());
            if (currentEatingLayout != null) {
                int index = layout.indexOfChild(currentEatingLayout);
                layout.removeViewAt(index);
                layout.addView(eating.getLayout(), index);
            }
        }

        @Override
        protected Void doInBackground(Long... longs) {
            layouts = new ArrayList<>();
            today = Calendar.getInstance();
            // Re-derived because the tomorrow and yesterday buttons move calendar without touching
            // sqlDate.
            sqlDate = new Date(calendar.getTimeInMillis());

            eatingsCountOld = eatingsCount;
            eatingsCount = 0;

            ArrayList<EatingItem> eatings = aDay.getEatings();
            aDay.setCalorieIncome(0.0f);
            aDay.setCalorieExpense(0.0f);
            aDay.setCalorieDeficit(0);
            WeightTotal = 0;
            aDay.setProtein(0.0f);
            aDay.setFat(0.0f);
            aDay.setUglevod(0.0f);
            for (int i = 0; i < eatings.size(); i++) {
                // Cancellation is checked on each pass so a cancelled task returns soon and
                // onCancelled can start the waiting load.
                if (isCancelled()) break;
                EatingItem eating = eatings.get(i);

                if (eating.isChanged() && !isCancelled()) {
                    makeEatingList(eating, sqlDate.toString());
                    publishProgress(eating);
                    // Считаем суммарные БЖУ
                    aDay.addTotals(eating);
                }
                // Counted for every eating, rebuilt or not, so eatingsCount covers the whole day
                // and WeightTotal sums the weights of all eatings.
                if (eating.isHaveVisibleData()) eatingsCount++;
                WeightTotal += eating.getWeight();
            }
            eatingsCountOld = eatingsCount;

            // The training section is rebuilt only when marked changed. makeSportList also adds
            // the training calories to the day's expense.
            if (aDay.getTraining().isChanged() && !isCancelled()) {
                makeSportList(aDay.getTraining(), sqlDate.toString());
            }

            ArrayList<Diary> databaseData = new ArrayList<>();
            // The water list is read on every load, whatever the change flags say.
            aDay.setWaterList(userDb.getDiaryTable().getAllWater(sqlDate.toString()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ArrayList<EatingItem> eatings = aDay.getEatings();
            for (int i = 0; i < eatings.size(); i++) {
                EatingItem eating = eatings.get(i);
                eating.setChanged(false);
            }
            LinearLayout layout = rootView.findViewById(R.id.EatingsList);
            layout = layout.findViewById(R.id.eatingsContainer);
            TrainingItem training = aDay.getTraining();
            training.setChanged(false);
            if (!training.isCollected()) {
                training.collectContent();
                training.setCollected(true);
            }
            if (training.isHaveVisibleData()) {
                training.getLayout().setVisibility(View.VISIBLE);
            } else {
                training.getLayout().setVisibility(View.GONE);
            }

            // The old training view is removed and the new one appended, which keeps training as
            // the last child, as on the first run.
            LinearLayout currentEatingLayout = layout.findViewById(training.getId());
            if (currentEatingLayout != null) {
                layout.removeView(currentEatingLayout);
                layout.addView(training.getLayout());
            }

            // set data to free income
            Diary freeCalorie = new Diary();
            // Free income and expense are read on the UI thread and stored as custom values on
            // aDay before collectTotals combines them with the eating and training sums.
            freeCalorie.setDate(sqlDate.toString());
            freeCalorie.setEating(categoryDiaryIncomeCalorie);
            Diary free = userDb.getDiaryTable().getIncomeCalorie(freeCalorie);
            aDay.setCalorieIncomeCustom(free.getCalorie());
            // set data to free expense
            freeCalorie = new Diary();
            freeCalorie.setDate(sqlDate.toString());
            freeCalorie.setEating(categoryDiaryExpenseCalorie);
            free = userDb.getDiaryTable().getExpenseCalorie(freeCalorie);
            aDay.setCalorieExpenseCustom(free.getCalorie());

            aDay.collectTotals();

            View view = rootView.findViewById(R.id.calorieLine);
            aDay.setCalorieLine(view, true);

            scrollView.setEatingsCount(eatingsCount);
            // Posted so the totals line has been laid out. With no eatings it is hidden above the
            // top if the user was above its bottom. With eatings, a user at or above its bottom,
            // say scrollPosition 0 with bottom 300, is scrolled to its top and the sticky copy
            // hidden; a user further down, say 800, stays there and the sticky copy is shown at
            // alpha 1.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    View totalBGULayout = rootView.findViewById(R.id.totalBGULine);
                    View invisibleTotalBGULayout = rootView.findViewById(R.id.invisibleTotalBGULine);
                    View div = invisibleTotalBGULayout.findViewById(R.id.hiddenDivider);
                    div.setBackgroundColor(interfaceColor);
                    div.setAlpha(dividerAlpha);
                    div = TotalBGULine.findViewById(R.id.divider);
                    div.setBackgroundColor(interfaceColor);
                    div.setAlpha(dividerAlpha);
                    if (eatingsCount == 0) {
                        if (scrollPosition < totalBGULayout.getBottom())
                            scrollView.scrollTo(0, totalBGULayout.getBottom() - 1);
                        invisibleTotalBGULayout.setAlpha(0);
                    } else if (eatingsCount > 0) {
                        if (scrollPosition <= totalBGULayout.getBottom()) {
                            scrollView.scrollTo(0, totalBGULayout.getTop());
                            invisibleTotalBGULayout.setAlpha(0);
                        } else if (scrollPosition > totalBGULayout.getBottom()) {
                            invisibleTotalBGULayout.setAlpha(1);
                        }
                    }
                }
            });
            aDay.setWaterLine(rootView);

            // day diary comment
            Diary comment = userDb.getDiaryTable().getComment(categoryDiaryComment, sqlDate.toString());
            // A non-empty comment is shown on the light interface colour; an empty one hides the
            // view.
            if (comment.getName().length() > 0) {
                TextView textView = rootView.findViewById(R.id.Comment);
                textView.setText(comment.getName());
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundColor(lightInerfaceColor);
            } else {
                TextView textView = rootView.findViewById(R.id.Comment);
                textView.setVisibility(View.GONE);
            }

            // The free income, free expense and water areas are registered each load, so onClick's
            // showContextMenu opens their menus.
            LinearLayout freeInputLayout = rootView.findViewById(R.id.PoluchenoLayout);
            registerForContextMenu(freeInputLayout);
            freeInputLayout = rootView.findViewById(R.id.PotrachenoLayout);
            registerForContextMenu(freeInputLayout);

            freeInputLayout = rootView.findViewById(R.id.WaterLayout);
            registerForContextMenu(freeInputLayout);

            // setTotalBGU runs before setHiddenTotalBGU; both use the totals collectTotals has
            // just computed and may mark overruns in problemColor.
            setTotalBGU(true);
            setHiddenTotalBGU(true);

            // set Calorie Line
            View view1 = rootView.findViewById(R.id.calorieLine);
            aDay.setCalorieLine(view1, false);

            if (firstRun && eatingsCount > 0) {
                firstRun = false;
                TextView textViewNorma = rootView.findViewById(R.id.NormaData);
            } else if (firstRun) {
                firstRun = false;
            }

            // Both methods return without broadcasting unless this page shows today's date.
            updateWidgetOne();
            updateWidgetTwo();

            firstRun = false;
            Log.w("Task", "loadingDone");
        }
    }

    /**
     * Colours the date bar and registers the date text for the date context menu. The label says
     * today, tomorrow or yesterday only when the day-of-year is equal, one more or one less within
     * the same calendar year; any other day, including 31 December seen from 1 January, gets the
     * full date with year.
     */
    private void setDate() {
        TextView textDate = rootView.findViewById(R.id.DateText);
        textDate.setTextColor(interfaceColor);
        View dataLayout = rootView.findViewById(R.id.DateLayout);
        dataLayout.setBackgroundColor(lightInerfaceColor);
        View calorieLine = rootView.findViewById(R.id.calorieLine);
        calorieLine.setBackgroundColor(lightInerfaceColor);
        registerForContextMenu(textDate);

        String[] days = resources.getStringArray(R.array.Days);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int todayYear = today.get(Calendar.DAY_OF_YEAR);

        if (day == todayYear &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            textDate.setText(days[1] + ": " + simpleDateFormatM.format(calendar.getTime()));
        } else if (day == (todayYear + 1) &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            textDate.setText(days[2] + ": " + simpleDateFormatM.format(calendar.getTime()));
        } else if (day == (todayYear - 1) &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            textDate.setText(days[0] + ": " + simpleDateFormatM.format(calendar.getTime()));
        } else {
            textDate.setText(simpleDateFormatY.format(calendar.getTime()));
        }
    }

    /**
     * Builds a fresh hidden holder for one eating, resets the item, reads its rows for the date
     * and lets analyzeList sort them. If visible data remains, the header and product lines are
     * added to the item's content list, each registered for a context menu that a tap opens
     * through onClick.
     */
    private void makeEatingList(EatingItem eatingItem, String date) {
        ArrayList<Diary> data = new ArrayList<>();

        LinearLayout eatingHolderLayout = (LinearLayout) inflater.inflate(R.layout.eating_holder, null);
        eatingHolderLayout.setId(eatingItem.getId());
        eatingHolderLayout.setVisibility(View.GONE);
        eatingItem.reset();
        eatingItem.setLayout(eatingHolderLayout);
        // The time category is given to the item before analyzeList, so it can tell time rows from
        // products.
        eatingItem.setCategoryEatingTime(resources.getString(R.string.CategoryDiaryEatingTime));

        data.addAll(userDb.getDiaryTable().getEating(eatingItem.getName(), date));

        eatingItem.analyzeList(data);

        ArrayList<View> eatingUpLayouts = eatingItem.getContent();

        if (eatingItem.isHaveVisibleData()) {
            // добавляем шапку приема пищи
            View eatingHeaderLayout = inflater.inflate(R.layout.eating_header, null);
            eatingUpLayouts.add(eatingHeaderLayout);
            registerForContextMenu(eatingHeaderLayout);
            // добавляем заголовок приёма пищи
            fillEatingHeaderLayout(eatingHeaderLayout, eatingItem);
            // список продуктов
            ArrayList<Diary> productList = eatingItem.getProductList();
            for (int j = 0; j < productList.size(); j++) {
                Diary currentProduct = productList.get(j);
                // Water rows and eating-time rows are stored under the same eating but are not
                // drawn as product lines.
                if (!currentProduct.isWater() && !currentProduct.isEatingTime(categoryEatingTime)) {
                    View productLineLayout = inflater.inflate(R.layout.higher_product_line, null);
                    // заполняем строку продукта
                    fillProductLineLayout(productLineLayout, currentProduct);
                    registerForContextMenu(productLineLayout);
                    eatingUpLayouts.add(productLineLayout);
                    productLineLayout.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Gathers this date's timed sport rows, then strength rows, then step rows, and lets the
     * training item analyze them. Each visible row gets the layout for its category, and the
     * training calories are added to the day's expense even when nothing is shown.
     */
    private View makeSportList(TrainingItem trainingItem, String date) {
        LinearLayout sportHolderLayout = (LinearLayout) inflater.inflate(R.layout.eating_holder, null);
        sportHolderLayout.setId(TRAINING_ID_STARTER);
        sportHolderLayout.setVisibility(View.GONE);
        trainingItem.reset();
        trainingItem.setLayout(sportHolderLayout);

        sportList.clear();
        String catSport = resources.getString(R.string.CategorySport);
        sportList.addAll(userDb.getDiaryTable().getEating(catSport, date));

        String catPowerSport = resources.getString(R.string.CategoryPowerSport);
        sportList.addAll(userDb.getDiaryTable().getEating(catPowerSport, date));

        String catStepSport = getString(R.string.CategorySportStep);
        sportList.addAll(userDb.getDiaryTable().getEating(catStepSport, date));

        trainingItem.analyzeList(sportList);

        ArrayList<View> sportUpLayouts = trainingItem.getContent();

        if (trainingItem.isHaveVisibleData()) {
            View sportHeaderLayout = inflater.inflate(R.layout.sport_header, null);
            sportUpLayouts.add(sportHeaderLayout);
            registerForContextMenu(sportHeaderLayout);
            fillTrainingHeaderLayout(sportHeaderLayout, trainingItem);

            ArrayList<Diary> sportList = trainingItem.getSportList();
            for (int j = 0; j < sportList.size(); j++) {
                Diary currentProduct = sportList.get(j);
                // The category of each row chooses the layout, the filler and the context menu
                // that onCreateContextMenu builds for it.
                if (currentProduct.getEating().equals(catSport)) {
                    View trainingLineLayout = inflater.inflate(R.layout.higher_sport_line, null);
                    registerForContextMenu(trainingLineLayout);
                    sportUpLayouts.add(trainingLineLayout);
                    trainingLineLayout.setOnClickListener(this);
                    fillSportLineLayout(trainingLineLayout, currentProduct);
                } else if (currentProduct.getEating().equals(catPowerSport)) {
                    View powerSportLineLayout = inflater.inflate(R.layout.higher_power_sport_line, null);
                    registerForContextMenu(powerSportLineLayout);
                    sportUpLayouts.add(powerSportLineLayout);
                    powerSportLineLayout.setOnClickListener(this);
                    fillPowerSportLineLayout(powerSportLineLayout, currentProduct);
                } else if (currentProduct.getEating().equals(catStepSport)) {
                    View stepSportLineLayout = inflater.inflate(R.layout.higher_step_sport_line, null);
                    registerForContextMenu(stepSportLineLayout);
                    sportUpLayouts.add(stepSportLineLayout);
                    stepSportLineLayout.setOnClickListener(this);
                    fillStepSportLine(stepSportLineLayout, currentProduct);
                }
            }
        }
        aDay.addCalorieExpense(trainingItem.getCalorie());
        return sportHolderLayout;
    }

    /**
     * Sets the title, the hidden full id, calories rounded to whole numbers and weight and
     * nutrients with one decimal. It also adds the eating's calories to the day's income, so each
     * call while filling a header counts toward the totals.
     */
    private void fillEatingHeaderLayout(View eatingHeaderLayout, Eating eating) {
        String eatingTitle = eating.getName();
        // Only the part before separator1 is shown and saved as the visible name, which the copy
        // menu uses. A name like "Snack#%#3" shows as "Snack"; an empty first part leaves the full
        // name.
        String[] split = eatingTitle.split(separator1);
        if (split.length > 0 && !split[0].isEmpty()) {
            eatingTitle = split[0];
            eating.setVisibleName(split[0]);
        }
        // With a time set, the title becomes the name, a space, atWord, a space and the time, for
        // example "Snack " + atWord + " 13:05".
        if (eating.isHaveTime()) {
            String time = eatingTitle + " " + atWord + " "
                    + simpleDateFormatHM.format(eating.getTime().getTime());
            eatingTitle = time;
        }

        // Заполнение данных
        TextView textView = eatingHeaderLayout.findViewById(R.id.EatingName);
        textView.setTextColor(interfaceColor);
        textView.setText(eatingTitle);
        textView = eatingHeaderLayout.findViewById(R.id.EatingID);
        // EatingID keeps the full stored name, which onCreateContextMenu reads to know which
        // eating was pressed.
        textView.setText(eating.getName());
        textView = eatingHeaderLayout.findViewById(R.id.EatingCalorie);
        textView.setText(dec0.format(eating.getCalorie()));
        textView.setTextColor(interfaceColor);
        textView = eatingHeaderLayout.findViewById(R.id.EatingWeight);
        textView.setText(weightPrefix + Integer.toString(eating.getWeight()) + gramSuffix);

        textView = eatingHeaderLayout.findViewById(R.id.EatingProtein);
        textView.setText(proteinPrefix + dec1.format(eating.getProtein()) + gramSuffix);

        textView = eatingHeaderLayout.findViewById(R.id.EatingFat);
        textView.setText(fatPrefix + dec1.format(eating.getFat()) + gramSuffix);

        textView = eatingHeaderLayout.findViewById(R.id.EatingUglevod);
        textView.setText(uglevodPrefix + dec1.format(eating.getUglevod()) + gramSuffix);

        aDay.addCalorieIncome(eating.getCalorie());
        View div = eatingHeaderLayout.findViewById(R.id.eatingDivider);
        div.setBackgroundColor(interfaceColor);
        div.setAlpha(dividerAlpha);
    }

    /**
     * Fills one product line. Calories are rounded to whole numbers, weight is shown as integer
     * grams and nutrients with one decimal.
     */
    private void fillProductLineLayout(View productLineLayout, Diary product) {
        // Заполнение данных
        TextView textView = productLineLayout.findViewById(R.id.ProductName);
        textView.setText(product.getName());

        textView = productLineLayout.findViewById(R.id.ProductID);
        // The diary row id kept in the line is what onCreateContextMenu stores as BUNDLE_ITEM_ID
        // for edit, add, minus and delete.
        textView.setText(Integer.toString(product.getId()));

        textView = productLineLayout.findViewById(R.id.ProductCalorie);
        textView.setText(dec0.format(product.getCalorie()));

        textView = productLineLayout.findViewById(R.id.ProductWeight);
        textView.setText(weightPrefix + Integer.toString(product.getWeight()) + gramSuffix);

        textView = productLineLayout.findViewById(R.id.ProductProtein);
        textView.setText(proteinPrefix + dec1.format(product.getProtein()) + gramSuffix);

        textView = productLineLayout.findViewById(R.id.ProductFat);
        textView.setText(fatPrefix + dec1.format(product.getFat()) + gramSuffix);

        textView = productLineLayout.findViewById(R.id.ProductUglevod);
        textView.setText(uglevodPrefix + dec1.format(product.getUglevod()) + gramSuffix);
    }

    /**
     * Fills the training header with the training name and its calories rounded to whole numbers,
     * in the interface colour.
     */
    private void fillTrainingHeaderLayout(View trainingHeaderLayout, Training training) {
        TextView textView = trainingHeaderLayout.findViewById(R.id.SportName);
        textView.setText(training.getName());
        textView.setTextColor(interfaceColor);

        textView = trainingHeaderLayout.findViewById(R.id.SportCalorie);
        textView.setText(dec0.format(training.getCalorie()));
        textView.setTextColor(interfaceColor);

        View div = trainingHeaderLayout.findViewById(R.id.sportDvider);
        div.setBackgroundColor(interfaceColor);
        div.setAlpha(dividerAlpha);
    }

    /**
     * For timed sport, getWeight() holds minutes and calories are shown with one decimal. SportID
     * holds the diary row id for the context menu.
     */
    private void fillSportLineLayout(View sportLineLayout, Diary sport) {
        String minutePhrase = "";
        String[] minutes = resources.getStringArray(R.array.Minutes);
        // Заполнение данных
        TextView textView = sportLineLayout.findViewById(R.id.SportName);
        textView.setText(sport.getName());

        textView = sportLineLayout.findViewById(R.id.SportID);
        textView.setText(String.valueOf(sport.getId()));

        textView = sportLineLayout.findViewById(R.id.SportCalorie);
        textView.setText(dec1.format(sport.getCalorie()));

        textView = sportLineLayout.findViewById(R.id.SportTime);
        // remainder 0 - minutes, 1 - minute, 2-4 - minutes, 5-9 - minutes
        int mod10 = sport.getWeight() % 100;
        if (mod10 <= 20 && mod10 >= 5) {
            minutePhrase = minutes[2];
        } else {
            mod10 = mod10 % 10;
            if (mod10 == 0) {
                minutePhrase = minutes[2];
            } else if (mod10 == 1) {
                minutePhrase = minutes[0];
            } else if (mod10 > 1 && mod10 < 5) {
                minutePhrase = minutes[1];
            } else if (mod10 >= 5 && mod10 <= 9) {
                minutePhrase = minutes[2];
            }
        }
        textView.setText(resources.getString(R.string.T_) + " " + Integer.toString((sport.getWeight())) + " " + minutePhrase);
    }

    /**
     * For strength sport, getWeight() packs sets * 10000 + repeats and getUglevod() holds the
     * lifted weight in kilograms. The line lists sets, repeats and weight.
     */
    private void fillPowerSportLineLayout(View sportLineLayout, Diary sport) {
        String setPhrase = "";
        String repeatPhrase = "";
        String[] sets = resources.getStringArray(R.array.Sets);
        String[] repeats = resources.getStringArray(R.array.Repeats);
        // Заполнение данных
        TextView textView = sportLineLayout.findViewById(R.id.SportName);
        textView.setText(sport.getName());

        textView = sportLineLayout.findViewById(R.id.SportID);
        textView.setText(String.valueOf(sport.getId()));

        textView = sportLineLayout.findViewById(R.id.SportCalorie);
        textView.setText(dec1.format(sport.getCalorie()));

        textView = sportLineLayout.findViewById(R.id.SportTime);
        // remainder 0 - sets, 1 - set, 2-4 - sets, 5-9 - sets
        int sets10 = sport.getWeight() / 10000;
        int repeats10 = sport.getWeight() % 10000;
        float weight10 = sport.getUglevod();

        if (sets10 <= 20 && sets10 >= 5) {
            setPhrase = sets[2];
        } else {
            sets10 = sets10 % 10;
            if (sets10 == 0) {
                setPhrase = sets[2];
            } else if (sets10 == 1) {
                setPhrase = sets[0];
            } else if (sets10 > 1 && sets10 < 5) {
                setPhrase = sets[1];
            } else if (sets10 >= 5 && sets10 <= 9) {
                setPhrase = sets[2];
            }
        }
        if (repeats10 <= 20 && repeats10 >= 5) {
            repeatPhrase = repeats[2];
        } else {
            repeats10 = repeats10 % 10;
            if (repeats10 == 0) {
                repeatPhrase = repeats[2];
            } else if (repeats10 == 1) {
                repeatPhrase = repeats[0];
            } else if (repeats10 > 1 && repeats10 < 5) {
                repeatPhrase = repeats[1];
            } else if (repeats10 >= 5 && repeats10 <= 9) {
                repeatPhrase = repeats[2];
            }
        }

        String text = "";
        // Sets are listed only when above one, and the weight only when above zero. 30012 with 20
        // kg gives "3 " + sets[1] + "; 12 " + repeats[2] + "; 20.0 " + the kg string.
        if (sport.getWeight() / 10000 > 1) {
            text += Integer.toString(sport.getWeight() / 10000) + " " + setPhrase + "; ";
        }
        text += Integer.toString(sport.getWeight() % 10000) + " " + repeatPhrase + "; ";
        if (sport.getUglevod() > 0) {
            text += dec1.format(weight10) + " " + resources.getString(R.string.kg);
        }
        textView.setText(text);
    }

    /**
     * For steps, getWeight() holds the step count. The name is always the fixed step string, not
     * the row's name.
     */
    private void fillStepSportLine(View sportLineLayout, Diary sport) {
        String stepPhrase = "";
        String[] steps = resources.getStringArray(R.array.Steps);
        // Заполнение данных
        TextView textView = sportLineLayout.findViewById(R.id.SportName);
        textView.setText(resources.getString(R.string.sportStepName));

        textView = sportLineLayout.findViewById(R.id.SportID);
        textView.setText(String.valueOf(sport.getId()));

        textView = sportLineLayout.findViewById(R.id.SportCalorie);
        textView.setText(dec1.format(sport.getCalorie()));

        textView = sportLineLayout.findViewById(R.id.SportTime);
        // remainder 0 - steps, 1 - step, 2-4 - steps, 5-9 - steps
        int weight = sport.getWeight();

        if (weight <= 20 && weight >= 5) {
            stepPhrase = steps[2];
        } else {
            weight = weight % 10;
            if (weight == 0) {
                stepPhrase = steps[2];
            } else if (weight == 1) {
                stepPhrase = steps[0];
            } else if (weight > 1 && weight < 5) {
                stepPhrase = steps[1];
            } else if (weight >= 5 && weight <= 9) {
                stepPhrase = steps[2];
            }
        }
        String text = Integer.toString(sport.getWeight()) + " " + stepPhrase;
        textView.setText(text);
    }

    /**
     * Fills the sticky copy of the totals line. Its norm already includes the day's expense, so
     * grams are (norm + expense) * percent / 100 / energy; with a norm of 2000, an expense of 200,
     * a share of 30 and an energy of 4, the protein norm is 165 g.
     */
    private void setHiddenTotalBGU(boolean colorize) {
        View invisibleTotalBGULine = rootView.findViewById(R.id.invisibleTotalBGULine);
        invisibleTotalBGULine.setBackgroundColor(lightInerfaceColor);

        float caloriesNorm = aDay.getCalorieNorm() + aDay.getFullCalorieExpense();

        float proteinEnergy = aDay.getProteinEnegry();
        float fatEnergy = aDay.getFatEnergy();
        float uglevodEnergy = aDay.getUglevodEnergy();

        float proteinPercent = aDay.getProteinNormPercent();
        float fatPercent = aDay.getFatNormPercent();
        float uglevodPercent = aDay.getUglevodNormPercent();

        float proteinNorma = (caloriesNorm * proteinPercent / 100) / proteinEnergy;
        float fatNorma = (caloriesNorm * fatPercent / 100) / fatEnergy;
        float uglevodNorma = (caloriesNorm * uglevodPercent / 100) / uglevodEnergy;
        // Устанавливаем значения в totalline
        TextView textView = invisibleTotalBGULine.findViewById(R.id.totalText);
        textView.setText(resources.getString(R.string.totalBguIncome));
        // Заполнение данных
        textView = invisibleTotalBGULine.findViewById(R.id.totalProtein);
        textView.setText(proteinPrefix + dec1.format(aDay.getProtein()) + gramSuffix);

        textView = invisibleTotalBGULine.findViewById(R.id.totalFat);
        textView.setText(fatPrefix + dec1.format(aDay.getFat()) + gramSuffix);

        textView = invisibleTotalBGULine.findViewById(R.id.totalUglevod);
        textView.setText(uglevodPrefix + dec1.format(aDay.getUglevod()) + gramSuffix);


        textView = invisibleTotalBGULine.findViewById(R.id.totalProtein);
        // Reaching 95 to 100 percent of the norm adds "! " in the nutrient colour, so 160 of 165 g
        // (97 percent) is marked. Going over, such as 170 g, adds "! " and uses problemColor only
        // when colorize is true; otherwise the previous colour stays.
        if (aDay.getProtein() * 100 / proteinNorma >= 95 && aDay.getProtein() * 100 / proteinNorma <= 100) {
            textView.setText("! " + proteinPrefix + dec1.format(aDay.getProtein()) + gramSuffix);
            textView.setTextColor(proteinColor);
        } else if (aDay.getProtein() > proteinNorma) {
            textView.setText("! " + proteinPrefix + dec1.format(aDay.getProtein()) + gramSuffix);
            if (colorize)
                textView.setTextColor(problemColor);
        } else {
            textView.setText(proteinPrefix + dec1.format(aDay.getProtein()) + gramSuffix);
            textView.setTextColor(proteinColor);
        }

        textView = invisibleTotalBGULine.findViewById(R.id.totalFat);
        if (aDay.getFat() * 100 / fatNorma >= 95 && aDay.getFat() * 100 / fatNorma <= 100) {
            textView.setText("! " + fatPrefix + dec1.format(aDay.getFat()) + gramSuffix);
            textView.setTextColor(fatColor);
        } else if (aDay.getFat() > fatNorma) {
            textView.setText("! " + fatPrefix + dec1.format(aDay.getFat()) + gramSuffix);
            if (colorize)
                textView.setTextColor(problemColor);
        } else {
            textView.setText(fatPrefix + dec1.format(aDay.getFat()) + gramSuffix);
            textView.setTextColor(fatColor);
        }

        textView = invisibleTotalBGULine.findViewById(R.id.totalUglevod);
        if (aDay.getUglevod() * 100 / uglevodNorma >= 95 && aDay.getUglevod() * 100 / uglevodNorma <= 100) {
            textView.setText("! " + uglevodPrefix + dec1.format(aDay.getUglevod()) + gramSuffix);
            textView.setTextColor(uglevodColor);
        } else if (aDay.getUglevod() > uglevodNorma) {
            textView.setText("! " + uglevodPrefix + dec1.format(aDay.getUglevod()) + gramSuffix);
            if (colorize)
                textView.setTextColor(problemColor);
        } else {
            textView.setText(uglevodPrefix + dec1.format(aDay.getUglevod()) + gramSuffix);
            textView.setTextColor(uglevodColor);
        }
    }

    /**
     * Fills the full totals table. The norm grams come from the norm alone and the expense grams
     * from the expense alone; their sum is the full allowance and the remainder is full minus
     * eaten. With a norm of 2000, an expense of 200, a share of 30 and an energy of 4: 150 + 15 =
     * 165 g, and 120 g eaten leaves 45.0 g. Eating more than the full allowance gives a negative
     * remainder such as "-5.0".
     */
    private void setTotalBGU(boolean colorize) {
        float caloriesNorm = aDay.getCalorieNorm();
        float caloriesExpense = aDay.getFullCalorieExpense();

        float proteinEnergy = aDay.getProteinEnegry();
        float fatEnergy = aDay.getFatEnergy();
        float uglevodEnergy = aDay.getUglevodEnergy();

        float proteinPercent = aDay.getProteinNormPercent();
        float fatPercent = aDay.getFatNormPercent();
        float uglevodPercent = aDay.getUglevodNormPercent();

        float proteinNorma = (caloriesNorm * proteinPercent / 100) / proteinEnergy;
        float fatNorma = (caloriesNorm * fatPercent / 100) / fatEnergy;
        float uglevodNorma = (caloriesNorm * uglevodPercent / 100) / uglevodEnergy;

        float proteinExpense = (caloriesExpense * proteinPercent / 100) / proteinEnergy;
        float fatExpense = (caloriesExpense * fatPercent / 100) / fatEnergy;
        float uglevodExpense = (caloriesExpense * uglevodPercent / 100) / uglevodEnergy;

        float proteinFull = proteinNorma + proteinExpense;
        float fatFull = fatNorma + fatExpense;
        float uglevodFull = uglevodNorma + uglevodExpense;

        float proteinLeft = proteinFull - aDay.getProtein();
        float fatLeft = fatFull - aDay.getFat();
        float uglevodLeft = uglevodFull - aDay.getUglevod();

        scrollView = rootView.findViewById(R.id.scrollView1);
        scrollView.setEatingsCount(eatingsCount);
        View totals = TotalBGULine.findViewById(R.id.totals);
        totals.setBackgroundColor(lightInerfaceColor);
        //Если есть продукты, то наполняем данными
        if (eatingsCount > 0) {
            TotalBGULine.setVisibility(View.VISIBLE);

            AlignTextView textAlign = rootView.findViewById(R.id.proteinTotal);
            // Белков
            TextView textView = rootView.findViewById(R.id.totalText);
            textView.setText(resources.getString(R.string.totalBguIncome));

            float proteinLength;
            if (aDay.getProtein() * 100 / proteinFull >= 95 && aDay.getProtein() * 100 / proteinFull <= 100) {
                textAlign.setText("! " + proteinPrefix + dec1.format(aDay.getProtein()) + gramSuffix);
                // The text is set before getTextLength, because the measured length of the eaten
                // value becomes the align position of the norm, expense and remainder cells below
                // it, which keeps each column lined up.
                proteinLength = textAlign.getTextLength();
                textAlign.setAlignPosition(proteinLength);
                textAlign.setTextColor(proteinColor);
            } else if (aDay.getProtein() > proteinFull) {
                textAlign.setText("! " + proteinPrefix + dec1.format(aDay.getProtein()) + gramSuffix);
                proteinLength = textAlign.getTextLength();
                textAlign.setAlignPosition(proteinLength);
                if (colorize)
                    textAlign.setTextColor(problemColor);
            } else {
                textAlign.setText(proteinPrefix + dec1.format(aDay.getProtein()) + gramSuffix);
                proteinLength = textAlign.getTextLength();
                textAlign.setAlignPosition(proteinLength);
                textAlign.setTextColor(proteinColor);
            }

            // Жиров
            textAlign = rootView.findViewById(R.id.fatTotal);

            float fatLength;
            if (aDay.getFat() * 100 / fatFull >= 95 && aDay.getFat() * 100 / fatFull <= 100) {
                textAlign.setText("! " + fatPrefix + dec1.format(aDay.getFat()) + gramSuffix);
                fatLength = textAlign.getTextLength();
                textAlign.setAlignPosition(fatLength);
                textAlign.setTextColor(fatColor);
            } else if (aDay.getFat() > fatFull) {
                textAlign.setText("! " + fatPrefix + dec1.format(aDay.getFat()) + gramSuffix);
                fatLength = textAlign.getTextLength();
                textAlign.setAlignPosition(fatLength);
                if (colorize)
                    textAlign.setTextColor(problemColor);
            } else {
                textAlign.setText(fatPrefix + dec1.format(aDay.getFat()) + gramSuffix);
                fatLength = textAlign.getTextLength();
                textAlign.setAlignPosition(fatLength);
                textAlign.setTextColor(fatColor);
            }

            // Углев
            textAlign = rootView.findViewById(R.id.uglevodTotal);

            float uglevodLength;
            if (aDay.getUglevod() * 100 / uglevodFull >= 95 && aDay.getUglevod() * 100 / uglevodFull <= 100) {
                textAlign.setText("! " + uglevodPrefix + dec1.format(aDay.getUglevod()) + gramSuffix);
                uglevodLength = textAlign.getTextLength();
                textAlign.setAlignPosition(uglevodLength);
                textAlign.setTextColor(uglevodColor);
            } else if (aDay.getUglevod() > uglevodFull) {
                textAlign.setText("! " + uglevodPrefix + dec1.format(aDay.getUglevod()) + gramSuffix);
                uglevodLength = textAlign.getTextLength();
                textAlign.setAlignPosition(uglevodLength);
                if (colorize)
                    textAlign.setTextColor(problemColor);
            } else {
                textAlign.setText(uglevodPrefix + dec1.format(aDay.getUglevod()) + gramSuffix);
                uglevodLength = textAlign.getTextLength();
                textAlign.setAlignPosition(uglevodLength);
                textAlign.setTextColor(uglevodColor);
            }


            // Норма Белков
            textView = rootView.findViewById(R.id.normText);
            textView.setText(resources.getString(R.string.totalBguNorm));
            textAlign = rootView.findViewById(R.id.proteinNorm);
            textAlign.setAlignPosition(proteinLength);
            textAlign.setText(dec1.format(proteinNorma) + gramSuffix);
            // Норма Жиров
            textAlign = rootView.findViewById(R.id.fatNorm);
            textAlign.setAlignPosition(fatLength);
            textAlign.setText(dec1.format(fatNorma) + gramSuffix);

            // Норма Углев
            textAlign = rootView.findViewById(R.id.uglevodNorm);
            textAlign.setAlignPosition(uglevodLength);
            textAlign.setText(dec1.format(uglevodNorma) + gramSuffix);

            // Расход текст
            textView = rootView.findViewById(R.id.expenseText);
            textView.setText(resources.getString(R.string.totalBguExpense));
            // Расход Белков
            textAlign = rootView.findViewById(R.id.proteinExpense);
            textAlign.setAlignPosition(proteinLength);
            textAlign.setText(dec1.format(proteinExpense) + gramSuffix);

            // Расход Жиров
            textAlign = rootView.findViewById(R.id.fatExpense);
            textAlign.setAlignPosition(fatLength);
            textAlign.setText(dec1.format(fatExpense) + gramSuffix);
            // Расход Углев
            textAlign = rootView.findViewById(R.id.uglevodExpense);
            textAlign.setAlignPosition(uglevodLength);
            textAlign.setText(dec1.format(uglevodExpense) + gramSuffix);

            // Остаток текст
            textView = rootView.findViewById(R.id.ostatokText);
            textView.setText(resources.getString(R.string.totalBguLeft));
            // Остаток Белков
            textAlign = rootView.findViewById(R.id.proteinOstatok);
            textAlign.setAlignPosition(proteinLength);
            textAlign.setText(dec1.format(proteinLeft) + gramSuffix);

            // Остаток Жиров
            textAlign = rootView.findViewById(R.id.fatOstatok);
            textAlign.setAlignPosition(fatLength);
            textAlign.setText(dec1.format(fatLeft) + gramSuffix);

            // Остаток Углев
            textAlign = rootView.findViewById(R.id.uglevodOstatok);
            textAlign.setAlignPosition(uglevodLength);
            textAlign.setText(dec1.format(uglevodLeft) + gramSuffix);

        } else {
            TotalBGULine.setVisibility(View.VISIBLE);
            totalBGUDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Routes taps by view id. Search screens and the days list are started for a result, dialogs
     * get this fragment as target, and the entry lines, free income and free expense only open the
     * context menus registered for them.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ButtonAddFood:
                intent = new Intent(getContext(), FoodSearchActivity.class);
                intent.putExtra(EXTRA_SQL_DATE, sqlDate.toString());
                startActivityForResult(intent, ACTIVITY_FOODSEARCH);
                break;
            case R.id.ButtonAddSport:
                intent = new Intent(getContext(), SportSearchActivity.class);
                intent.putExtra(EXTRA_SQL_DATE, sqlDate.toString());
                startActivityForResult(intent, ACTIVITY_SPORTSEARCH);
                break;
            case R.id.WaterLayout:
                // The water portion dialog replaces the content of dialogContainer and is added to
                // the back stack, so Back closes it; its choice returns as
                // REQUEST_WATER_PORTION_DIALOG.
                WaterPortionDF portionDF = WaterPortionDF.newInstance(aDay.getWater());
                portionDF.setTargetFragment(this, REQUEST_WATER_PORTION_DIALOG);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.dialogContainer, portionDF, "water.portion.dialog.fragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.ButtonDateTomorrow:
                // Only calendar changes here; the load that follows derives sqlDate from it in
                // doInBackground.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                loadDataAsync();
                break;
            case R.id.ButtonDateYesterday:
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                loadDataAsync();
                break;
            case R.id.ProductLine:
                v.showContextMenu();
                break;
            case R.id.SportLine:
                v.showContextMenu();
                break;
            case R.id.PowerSportLine:
                v.showContextMenu();
                break;
            case R.id.stepSportLine:
                v.showContextMenu();
                break;
            case R.id.PoluchenoLayout:
                v.showContextMenu();
                break;
            case R.id.PotrachenoLayout:
                v.showContextMenu();
                break;
            case R.id.NormaLayout:
                CalorieNormDF calorieNormDF = CalorieNormDF.newInstance(calendar.getTimeInMillis(), aDay.getCalorieNorm());
                calorieNormDF.setTargetFragment(this, REQUEST_NORM_CALORIE_DIALOG);
                // The tag "normaCalorieDF" must match the one onActivityResult searches when this
                // dialog returns.
                calorieNormDF.show(getFragmentManager(), "normaCalorieDF");
                break;
            case R.id.buttonDaysList:
                intent = new Intent(getContext(), DaysListActivity.class);
                intent.putExtra("longDate", calendar.getTimeInMillis());
                startActivityForResult(intent, ACTIVITY_DAYSLIST);
                break;
        }
    }

    /**
     * Rebuilds the eating ids: preference entries without empty parts, merged with the ids stored
     * for this date by getEatingsList. The array is rebuilt from the list after that call, so
     * entries the call adds are kept.
     */
    private void setEatingsList() {
        eatingsID = prefs.getString(PREFS_EATINGS_LIST, "").split(separator2);

        eatingsIDList.clear();
        for (String id : eatingsID) {
            if (!id.isEmpty()) eatingsIDList.add(id);
        }
        userDb.getEatingTable().getEatingsList(sqlDate.toString(), eatingsIDList);
        eatingsID = eatingsIDList.toArray(new String[eatingsIDList.size()]);
        eatingsViewId.clear();
        ArrayList<String> eatingList = new ArrayList<>();
        // Entries whose first part is empty are skipped, but the index still counts them. If the
        // second entry were "#%#x", the view ids would be 10000 and 10002, and eatings and
        // eatingsViewId would be shorter than eatingsIDList.
        for (int i = 0; i < eatingsID.length; i++) {
            String id = eatingsID[i];

            String[] split;
            if (!id.isEmpty()) {
                split = id.split(separator1);
                if (split.length > 0 && !split[0].isEmpty()) {
                    eatingList.add(split[0]);
                    eatingsViewId.add(i + EATING_ID_STARTER);
                }
            }
        }
        eatings = eatingList.toArray(new String[eatingList.size()]);
        eatingsInnerList.clear();
        eatingsInner = prefs.getString("eatingsInner", "").split(separator2);
        for (String s : eatingsInner) {
            if (!s.isEmpty()) eatingsInnerList.add(s);
        }
        eatingsInner = eatingsInnerList.toArray(new String[eatingsInnerList.size()]);
    }

    /**
     * Asks every WidgetOneProvider instance to redraw, but only when this page is today, judged by
     * equal day-of-year and year.
     */
    private void updateWidgetOne() {
        if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            Intent intent = new Intent(getContext(), WidgetOneProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] Ids = AppWidgetManager
                    .getInstance(getContext())
                    .getAppWidgetIds(new ComponentName(getContext(), WidgetOneProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, Ids);
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Same as updateWidgetOne, for WidgetTwoProvider.
     */
    private void updateWidgetTwo() {
        if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            Intent intent = new Intent(getContext(), WidgetTwoProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] Ids = AppWidgetManager
                    .getInstance(getContext())
                    .getAppWidgetIds(new ComponentName(getContext(), WidgetTwoProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, Ids);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile result reloads before the null and result checks, so the page refreshes even
        // when that activity returns nothing or is cancelled.
        if (requestCode == ACTIVITY_PROFILE) {
            loadDataAsync();
        }
        // Every other branch needs a data Intent and RESULT_OK, even those that read their values
        // from a dialog's arguments.
        if (data == null) return;
        if (resultCode != Activity.RESULT_OK) return;
        Bundle bundle;
        // Timed sport: mode 1 sets the minutes and mode 2 adds them to the stored minutes;
        // calories are the row's per-minute value times the total. With 20 stored, 10 added and
        // 8.5 per minute, the row becomes 30 minutes and 255 calories. Zero minutes or a negative
        // id write nothing, but the training is still marked and reloaded.
        if (requestCode == REQUEST_TIME_SPORT_DIALOG) {
            Fragment currentFragment = getFragmentManager().findFragmentByTag("timeSportDF");
            TimeSportDF timeSportDF = (TimeSportDF) currentFragment;
            bundle = timeSportDF.getArguments();
            int timeInMinutes = bundle.getInt("time");
            int mode = bundle.getInt("mode.edit", 0);
            int sportId = bundle.getInt("sport.index", -1);

            // редактируется строка тренировки
            if (timeInMinutes > 0 && mode == 1 && sportId >= 0) {

                Diary sportLine = userDb.getDiaryTable().getLine(Integer.toString(sportId));

                Diary sport = new Diary();
                sport.setId(sportLine.getId());
                sport.setDate(sqlDate.toString());
                sport.setEating(sportLine.getEating());
                sport.setName(sportLine.getName());
                sport.setProtein(0);
                sport.setFat(0);
                sport.setUglevod(0);
                sport.setWeight(timeInMinutes);
                sport.setCalorie(sportLine.getCalorie1Minute() * timeInMinutes);

                userDb.getDiaryTable().updateProduct(sport);

            } else if (timeInMinutes > 0 && mode == 2 && sportId >= 0) {

                Diary sportLine = userDb.getDiaryTable().getLine(Integer.toString(sportId));

                timeInMinutes = timeInMinutes + sportLine.getWeight();

                Diary sport = new Diary();
                sport.setId(sportLine.getId());
                sport.setDate(sqlDate.toString());
                sport.setEating(sportLine.getEating());
                sport.setName(sportLine.getName());
                sport.setProtein(0);
                sport.setFat(0);
                sport.setUglevod(0);
                sport.setWeight(timeInMinutes);
                sport.setCalorie(sportLine.getCalorie1Minute() * timeInMinutes);

                userDb.getDiaryTable().updateProduct(sport);
            }
            // указываем что список тренировок был изменен
            aDay.getTraining().setChanged(true);

            loadDataAsync();
        }

        if (requestCode == REQUEST_POWER_SPORT_DIALOG) {
            Fragment currentFragment = getFragmentManager().findFragmentByTag("PowerSportDF");
            PowerSportDF powerSportDF = (PowerSportDF) currentFragment;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            bundle = powerSportDF.getArguments();
            int mode = bundle.getInt("mode.edit", 0);
            float weight = bundle.getFloat("weight", 0);
            int sets = bundle.getInt("sets", 1);
            int repeats = bundle.getInt("repeats", 0);
            int sportId = bundle.getInt("sport.index", -1);

            // A stored body weight of 0 for the date means none was entered, and the "weightFloat"
            // preference is used instead, 70 if unset.
            Diary userWeight = userDb.getDiaryTable().getUserWeight(sqlDate.toString());
            float userWeightInKilos = 0;
            if (userWeight.getCalorie() == 0) {
                userWeightInKilos = prefs.getFloat("weightFloat", 70);
            } else {
                userWeightInKilos = userWeight.getCalorie();
            }

            if (repeats != 0 && sportId >= 0) {

                Diary sportLine = userDb.getDiaryTable().getLine(Integer.toString(sportId));

                SportPower powerSport = new SportPower();
                powerSport.setName(sportLine.getName());
                // The cast binds before the division, so a stored 5030.0 gives efficiency 5 and
                // length 30; the weight field's 40010 gives 4 sets and 10 repeats.
                powerSport.setEfficiency((int) sportLine.getProtein() / 1000);
                powerSport.setLength((int) sportLine.getProtein() % 1000);
                powerSport.setUserPercent((int) sportLine.getFat());
                powerSport.setWeight(sportLine.getUglevod());
                powerSport.setSets(sportLine.getWeight() / 10000);
                powerSport.setRepeats(sportLine.getWeight() % 10000);

                float calories = powerSport.calculateCalorie(weight, userWeightInKilos, sets, repeats);

                String catPowerSport = resources.getString(R.string.CategoryPowerSport);

                sportLine.setDate(sqlDate.toString());
                sportLine.setEating(catPowerSport);
                sportLine.setName(powerSport.getName());
                sportLine.setProtein(powerSport.getEfficiency() * 1000 + powerSport.getLength());
                sportLine.setFat(powerSport.getUserPercent());
                sportLine.setUglevod(powerSport.getWeight());
                // Repacked as sets * 10000 + repeats, so repeats must stay below 10000 to be read
                // back unchanged; the row is written only when the calculated calories are not
                // zero.
                sportLine.setWeight(sets * 10000 + repeats);
                sportLine.setCalorie(calories);

                if (calories != 0) {
                    userDb.getDiaryTable().updateProduct(sportLine);
                }
            }
            // указываем что список тренировок был изменен
            aDay.getTraining().setChanged(true);
            loadDataAsync();
        }

        // Weight-and-place result for product row "id": mode 2 adds the weight, mode 3 subtracts
        // it, and mode 1 sets it and moves the row to lastEating. A weight of 0 changes nothing
        // but still reloads.
        if (requestCode == REQUEST_WEIGHT_PLACE_DIALOG) {
            int weight = data.getIntExtra("bundle.calorie", 0);
            String lastEating = data.getStringExtra("bundle.last.eating");
            Product product = (Product) data.getSerializableExtra("bundle.product");
            int eatingId = data.getIntExtra("bundle.eating.index", 0);

            int id = data.getIntExtra("id", 0);
            int mode = data.getIntExtra("bundle.dialogMode.edit", 2);
            Diary product1 = userDb.getDiaryTable().getLine(Integer.toString(id));
            // проверка что мы добавили больше 0
            if (weight > 0) {
                if (mode == 2) {
                    product1.replaceWeight(weight + product1.getWeight());
                    userDb.getDiaryTable().updateProduct(product1);
                } else if (mode == 3) {
                    // Subtracting keeps the old weight when the result would be zero or less: 150
                    // minus 200 leaves 150, though the row is still written back.
                    int fWeight = product1.getWeight() - weight;
                    if (fWeight > 0) product1.replaceWeight(fWeight);
                    userDb.getDiaryTable().updateProduct(product1);
                } else if (mode == 1) {
                    product1.replaceWeight(weight);
                    aDay.setEatingChanged(product1.getEating(), true);
                    product1.setEating(lastEating);
                    userDb.getDiaryTable().updateProduct(product1);
                    if (!eatingsInnerList.contains(lastEating)) {
                        userDb.getEatingTable().insertUsedEating(product1, eatingId);
                    }
                    SimpleDateFormat eatingDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    String dateString = eatingDateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
                    prefsEditor.putString("lastdate", dateString);
                    prefsEditor.putString(PREFS_LAST_EATING, lastEating);
                    prefsEditor.apply();
                }
                aDay.setEatingChanged(product1.getEating(), true);
            }
            loadDataAsync();
        }

        // Water dialog: mode 0 adds a portion and mode 1 replaces the day's value. Both helpers
        // reload, and a zero amount does nothing.
        if (requestCode == REQUEST_WATER_DIALOG) {
            Fragment currentFragment = getFragmentManager().findFragmentByTag("waterDF");
            WaterDF waterDF = (WaterDF) currentFragment;
            bundle = waterDF.getArguments();
            int mode = bundle.getInt("mode.edit", 0);
            int water = bundle.getInt("water", 0);
            // добавляем значение
            if (water > 0 && mode == 0) {
                addWater(water);
                // редактируем значение
            } else if (water > 0 && mode == 1) {
                editWater(water);
            }
        }

        // Free calories: the edit modes store the dialog value as is, and the add modes add it to
        // the stored value truncated to int, so 120 stored plus 35 gives 155. From here the checks
        // form one else-if chain, separate from the ifs above.
        if (requestCode == REQUEST_FREE_CALORIE_DIALOG) {
            Fragment currentFragment = getFragmentManager().findFragmentByTag("freeCalorieDF");
            FreeCalorieDF freeCalorieDF = (FreeCalorieDF) currentFragment;
            bundle = freeCalorieDF.getArguments();
            int calorie = bundle.getInt("calorie");
            String mode = bundle.getString("mode", "");
            if (mode.equals("edit_income")) {
                Diary freeCalorie = new Diary();
                freeCalorie.setDate(sqlDate.toString());
                freeCalorie.setEating(categoryDiaryIncomeCalorie);
                freeCalorie.setCalorie(calorie);
                userDb.getDiaryTable().insertIncomeCalorie(freeCalorie);
                loadDataAsync();
            } else if (mode.equals("add_income")) {
                Diary freeCalorie = new Diary();
                freeCalorie.setDate(sqlDate.toString());
                freeCalorie.setEating(categoryDiaryIncomeCalorie);
                Diary free = userDb.getDiaryTable().getIncomeCalorie(freeCalorie);
                free.setCalorie((int) (calorie + free.getCalorie()));
                userDb.getDiaryTable().insertIncomeCalorie(free);
                loadDataAsync();
            } else if (mode.equals("edit_expense")) {
                Diary freeCalorie = new Diary();
                freeCalorie.setDate(sqlDate.toString());
                freeCalorie.setEating(categoryDiaryExpenseCalorie);
                freeCalorie.setCalorie(calorie);
                userDb.getDiaryTable().insertIncomeCalorie(freeCalorie);
                loadDataAsync();
            } else if (mode.equals("add_expense")) {
                Diary freeCalorie = new Diary();
                freeCalorie.setDate(sqlDate.toString());
                freeCalorie.setEating(categoryDiaryExpenseCalorie);
                Diary free = userDb.getDiaryTable().getIncomeCalorie(freeCalorie);
                free.setCalorie((int) (calorie + free.getCalorie()));
                userDb.getDiaryTable().insertIncomeCalorie(free);
                loadDataAsync();
            }
        } else if (requestCode == REQUEST_NORM_CALORIE_DIALOG) {
            Fragment currentFragment = getFragmentManager().findFragmentByTag("normaCalorieDF");
            CalorieNormDF calorieNormDF = (CalorieNormDF) currentFragment;
            int normCalorie = calorieNormDF.getNormaCalorie();

            Diary userCalorie = new Diary();
            userCalorie.setUserCalorie(normCalorie);
            userCalorie.setEating(categoryUserCalorie);
            userCalorie.setDate(sqlDate.toString());
            userDb.getDiaryTable().insertUserCalorieNorm(userCalorie, true);
            aDay.setCalorieNorm(normCalorie);


            loadDataAsync();
        } else if (requestCode == REQUEST_TIME_PICKER_DIALOG) {
            Fragment currentFragment = getFragmentManager().findFragmentByTag("timePickerDF");
            TimePickerDF timePickerDF = (TimePickerDF) currentFragment;
            bundle = timePickerDF.getArguments();
            int hour = bundle.getInt("hour");
            int minute = bundle.getInt("minute");
            String eating = bundle.getString("eating.id");

            Diary diaryTime = new Diary();
            diaryTime.setDate(sqlDate.toString());
            diaryTime.setEating(eating);
            diaryTime.setName(categoryEatingTime);
            diaryTime.setEatingHour(hour);
            diaryTime.setEatingMinute(minute);
            diaryTime.setProtein(0);
            diaryTime.setFat(0);
            diaryTime.setUglevod(0);
            diaryTime.setWeight(0);
            diaryTime.setCalorie(0);
            userDb.getDiaryTable().insertEatingTime(diaryTime);
            aDay.setEatingChanged(eating, true);
            loadDataAsync();
        } else if (requestCode == REQUEST_IMPORT_DIALOG) {
            ViewPager pager = getActivity().findViewById(R.id.pager);
            if (pager != null) {
                DayFragmentPagerAdapter pagerAdapter = (DayFragmentPagerAdapter) pager.getAdapter();
                pagerAdapter.updateList(true);
            }
        } else if (requestCode == REQUEST_COMMENT_DIALOG) {
            Fragment currentFragment = getFragmentManager().findFragmentByTag("diaryCommentDF");
            DiaryCommentDF diaryCommentDF = (DiaryCommentDF) currentFragment;
            bundle = diaryCommentDF.getArguments();
            String comment = bundle.getString("comment");

            Diary diaryComment = new Diary();
            diaryComment.setDate(sqlDate.toString());
            diaryComment.setEating(categoryDiaryComment);
            diaryComment.setName(comment);
            userDb.getDiaryTable().insertComment(diaryComment);
            loadDataAsync();
        } else if (requestCode == ACTIVITY_FOODSEARCH) {
            String eatingNameToUpdate = data.getStringExtra("eating.to.update");
            if (eatingNameToUpdate == null) {
                aDay.setAllChanged(true);
            } else {
                aDay.setEatingChanged(eatingNameToUpdate, true);
            }
            loadDataAsync();
        } else if (requestCode == ACTIVITY_SPORTSEARCH) {
            TrainingItem training = aDay.getTraining();
            if (training != null) training.setChanged(true);
            loadDataAsync();
        } else if (requestCode == ACTIVITY_DAYSLIST) {
            if (data == null) return;
            if (resultCode != Activity.RESULT_OK) return;

            long calendarTime = data.getLongExtra("selected_date", calendar.getTimeInMillis());

            calendar.setTimeInMillis(calendarTime);
            ViewPager pager = getActivity().findViewById(R.id.pager);
            DayFragmentPagerAdapter adapter = (DayFragmentPagerAdapter) pager.getAdapter();
            pager.setCurrentItem(30, false);
            ArrayList<Calendar> list = adapter.getList();
            list.clear();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(calendar.getTimeInMillis());
            list.add(calendar1);
            for (int i = 0; i < 30; i++) {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(calendar.getTimeInMillis());
                calendar2.add(Calendar.DAY_OF_MONTH, i + 1);
                list.add(calendar2);
            }
            for (int i = 0; i < 30; i++) {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(calendar.getTimeInMillis());
                calendar2.add(Calendar.DAY_OF_MONTH, -i - 1);
                list.add(0, calendar2);
            }
            adapter.updateList(true);
        } else if (requestCode == REQUEST_COPYPASTE_FRAGMENT) {
            aDay.setAllChanged(true);
            loadDataAsync();
        } else if (requestCode == REQUEST_WATER_PORTION_DIALOG) {
            String dialogAction = data.getStringExtra("dialog.action");
            if (dialogAction == null) return;
            if (dialogAction.equals("action.delete.water")) {
                deleteWater();
            } else if (dialogAction.equals("action.add.portion")) {
                int portionSize = data.getIntExtra("water.portion.size", 0);
                addWater(portionSize);
            }
        } else if (requestCode == REQUEST_STEP_DIALOG) {
            int steps = data.getIntExtra("bundle.steps", 0);
            float calorie = data.getFloatExtra("bundle.calorie", 0);
            int id = data.getIntExtra("bundle.id", 0);
            String date = data.getStringExtra("bundle.sql.date");
            StepSport stepSport = new StepSport(steps, calorie);
            stepSport.setId(id);
            stepSport.setName(getString(R.string.sportStepName));
            if (steps > 0 && calorie > 0 && id > 0) {
                String catStepSport = getResources().getString(R.string.CategorySportStep);
                Diary sport = new Diary();
                sport.setId(stepSport.getId());
                sport.setDate(date);
                sport.setEating(catStepSport);
                sport.setName(stepSport.getName());
                sport.setProtein(1);
                sport.setFat(1);
                sport.setUglevod(1);
                sport.setWeight(stepSport.getSteps());
                sport.setCalorie(stepSport.getCalorie());
                userDb.getDiaryTable().updateProduct(sport);
                // указываем что список тренировок был изменен
                TrainingItem training = aDay.getTraining();
                if (training != null) training.setChanged(true);
                loadDataAsync();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // -------CONTEXT MENU---------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String userLineId = "";
        int viewId = v.getId();
        getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, viewId);
        if (viewId == R.id.ProductLine) {
            TextView productId = v.findViewById(R.id.ProductID);
            userLineId = productId.getText().toString();
            getArguments().putString(BUNDLE_ITEM_ID, userLineId);
            getActivity().getMenuInflater().inflate(R.menu.product_context_menu, menu);
        } else if (viewId == R.id.SportLine) {
            TextView textId = v.findViewById(R.id.SportID);
            userLineId = textId.getText().toString();
            getArguments().putString(BUNDLE_ITEM_ID, userLineId);
            getActivity().getMenuInflater().inflate(R.menu.product_context_menu, menu);
            menu.removeItem(R.id.minus_m);
        } else if (viewId == R.id.PowerSportLine) {
            TextView textId = v.findViewById(R.id.SportID);
            userLineId = textId.getText().toString();
            getArguments().putString(BUNDLE_ITEM_ID, userLineId);
            getActivity().getMenuInflater().inflate(R.menu.product_context_menu, menu);
            menu.removeItem(R.id.add_m);
            menu.removeItem(R.id.minus_m);
        } else if (viewId == R.id.stepSportLine) {
            TextView textId = v.findViewById(R.id.SportID);
            userLineId = textId.getText().toString();
            getArguments().putString(BUNDLE_ITEM_ID, userLineId);
            getActivity().getMenuInflater().inflate(R.menu.product_context_menu, menu);
            menu.removeItem(R.id.add_m);
            menu.removeItem(R.id.minus_m);
        } else if (viewId == R.id.WaterLayout) {
            getActivity().getMenuInflater().inflate(R.menu.product_context_menu, menu);
            menu.removeItem(R.id.minus_m);
        } else if (viewId == R.id.EatingHeader) {
            TextView productId = v.findViewById(R.id.EatingID);
            String eating = productId.getText().toString();
            getArguments().putString(BUNDLE_ITEM_ID, eating);
            getActivity().getMenuInflater().inflate(R.menu.eating_context_menu, menu);
            // Copy to today is removed when the page's day-of-year and year are both at least
            // today's; with today on day 100 and a page on day 100, copy to today goes but copy to
            // tomorrow stays, while a page on day 99 keeps both.
            if (calendar.get(Calendar.DAY_OF_YEAR) >= today.get(Calendar.DAY_OF_YEAR) &&
                    calendar.get(Calendar.YEAR) >= today.get(Calendar.YEAR))
                menu.removeItem(R.id.copy_in_today_m);
            if (calendar.get(Calendar.DAY_OF_YEAR) >= (today.get(Calendar.DAY_OF_YEAR) + 1) &&
                    calendar.get(Calendar.YEAR) >= today.get(Calendar.YEAR))
                menu.removeItem(R.id.copy_in_tomorrow_m);
        } else if (viewId == R.id.SportHeader) {
            getActivity().getMenuInflater().inflate(R.menu.eating_context_menu, menu);
            if (calendar.get(Calendar.DAY_OF_YEAR) >= today.get(Calendar.DAY_OF_YEAR) &&
                    calendar.get(Calendar.YEAR) >= today.get(Calendar.YEAR))
                menu.removeItem(R.id.copy_in_today_m);
            if (calendar.get(Calendar.DAY_OF_YEAR) >= (today.get(Calendar.DAY_OF_YEAR) + 1) &&
                    calendar.get(Calendar.YEAR) >= today.get(Calendar.YEAR))
                menu.removeItem(R.id.copy_in_tomorrow_m);
            menu.removeItem(R.id.set_eating_time_m);
        } else if (viewId == R.id.DateText) {
            getActivity().getMenuInflater().inflate(R.menu.date_context_menu, menu);

            if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
                    calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                menu.removeItem(R.id.show_today_m);
        } else if (viewId == R.id.PoluchenoLayout) {
            getActivity().getMenuInflater().inflate(R.menu.poluch_potrach_context_menu, menu);
            menu.setHeaderTitle(resources.getString(R.string.MenuFreeInputTitle));
        } else if (viewId == R.id.PotrachenoLayout) {
            getActivity().getMenuInflater().inflate(R.menu.poluch_potrach_context_menu, menu);
            menu.setHeaderTitle(resources.getString(R.string.MenuFreeInputTitle));
        }

    }

    /**
     * Acts on the item using the view id and row id stored by onCreateContextMenu; -1 means no
     * pending menu, and the item is not handled. Each handled branch resets both keys so a later
     * item cannot act on a stale row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int viewId = getArguments().getInt(BUNDLE_CLICKED_VIEW_ID, -1);

        if (viewId == -1) return false;

        int id = item.getItemId();
        if (id == R.id.delete_m) {
            if (viewId == R.id.ProductLine) {
                // The row is read before deletion to learn its eating, so only that eating is
                // marked and rebuilt.
                String productId = getArguments().getString(BUNDLE_ITEM_ID, "");
                Diary product = userDb.getDiaryTable().getLine(productId);
                userDb.getDiaryTable().deleteLine(productId);
                aDay.setEatingChanged(product.getEating(), true);
                loadDataAsync();
            } else if (viewId == R.id.SportLine) {
                String itemId = getArguments().getString(BUNDLE_ITEM_ID, "");
                userDb.getDiaryTable().deleteLine(itemId);
                aDay.getTraining().setChanged(true);
                loadDataAsync();
            } else if (viewId == R.id.WaterLayout) {
                deleteWater();
            } else if (viewId == R.id.PowerSportLine) {
                String itemId = getArguments().getString(BUNDLE_ITEM_ID, "");
                userDb.getDiaryTable().deleteLine(itemId);
                aDay.getTraining().setChanged(true);
                loadDataAsync();
            } else if (viewId == R.id.stepSportLine) {
                String itemId = getArguments().getString(BUNDLE_ITEM_ID, "");
                userDb.getDiaryTable().deleteLine(itemId);
                aDay.getTraining().setChanged(true);
                loadDataAsync();
            }
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.edit_m) {
            if (viewId == R.id.ProductLine) {
                String productId = getArguments().getString(BUNDLE_ITEM_ID, "");
                Diary product = userDb.getDiaryTable().getLine(productId);
                int weight = product.getWeight();
                String eatingName = product.getEating();
                int intId = product.getId();
                // Editing a product opens the weight dialog in mode 1 with its current weight and
                // eating, which onActivityResult treats as set-and-move.
                showWeightPlaceDialog(weight, eatingName, intId, 1);
            } else if (viewId == R.id.SportLine) {
                String itemId = getArguments().getString(BUNDLE_ITEM_ID, "");
                Diary sportLine = userDb.getDiaryTable().getLine(itemId);

                TimeSportDF timeSportDF;
                timeSportDF = TimeSportDF.newInstance();
                timeSportDF.setTargetFragment(this, REQUEST_TIME_SPORT_DIALOG);
                Bundle bundle = timeSportDF.getArguments();
                bundle.putInt("time", sportLine.getWeight());
                bundle.putInt("mode.edit", 1);
                bundle.putInt("sport.index", Integer.parseInt(itemId));
                timeSportDF.show(getFragmentManager(), "timeSportDF");
            } else if (viewId == R.id.WaterLayout) {
                WaterDF dialog = WaterDF.newInstance();
                dialog.setTargetFragment(this, REQUEST_WATER_DIALOG);
                Bundle bundle = dialog.getArguments();
                bundle.putInt("mode.edit", 1);
                bundle.putInt("water", aDay.getWater());
                dialog.show(getFragmentManager(), "waterDF");
            } else if (viewId == R.id.PowerSportLine) {
                String itemId = getArguments().getString(BUNDLE_ITEM_ID, "");
                Diary sportLine = userDb.getDiaryTable().getLine(itemId);
                SportPower power = new SportPower();
                power.setName(sportLine.getName());
                power.setEfficiency((int) sportLine.getProtein() / 1000);
                power.setLength((int) sportLine.getProtein() % 1000);
                power.setUserPercent((int) sportLine.getFat());
                power.setWeight(sportLine.getUglevod());
                power.setSets(sportLine.getWeight() / 10000);
                power.setRepeats(sportLine.getWeight() % 10000);

                PowerSportDF dialog = PowerSportDF.newInstance();
                dialog.setTargetFragment(this, REQUEST_POWER_SPORT_DIALOG);
                Bundle bundle = dialog.getArguments();
                bundle.putInt("sets", power.getSets());
                bundle.putInt("repeats", power.getRepeats());
                bundle.putFloat("weight", power.getWeight());
                // The strength dialog is told to ask for body weight when the stored user percent
                // is above zero, and gets the row id so its result updates the same row.
                bundle.putBoolean("needUserWeight", power.getUserPercent() > 0);
                bundle.putInt("sport.index", Integer.parseInt(itemId));
                dialog.show(getFragmentManager(), "PowerSportDF");
            } else if (viewId == R.id.stepSportLine) {
                String itemId = getArguments().getString(BUNDLE_ITEM_ID, "");
                Diary sportLine = userDb.getDiaryTable().getLine(itemId);
                StepSport stepSport = new StepSport();
                stepSport.setId(sportLine.getId());
                stepSport.setSteps(sportLine.getWeight());
                stepSport.setCalorie(sportLine.getCalorie());
                StepDF stepDF = StepDF.newInstance();
                stepDF.setTargetFragment(this, REQUEST_STEP_DIALOG);
                stepDF.getArguments().putString("bundle.sql.date", sqlDate.toString());
                stepDF.getArguments().putInt("bundle.steps", stepSport.getSteps());
                stepDF.getArguments().putFloat("bundle.calorie", stepSport.getCalorie());
                stepDF.getArguments().putInt("bundle.id", stepSport.getId());
                stepDF.getArguments().putInt("mode", 1);
                stepDF.show(getFragmentManager(), "step.dialog.fragment");
            }
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.add_m) {
            if (viewId == R.id.ProductLine) {
                String productId = getArguments().getString(BUNDLE_ITEM_ID, "");
                Diary product = userDb.getDiaryTable().getLine(productId);
                int intId = product.getId();
                showWeightPlaceDialog(0, "", intId, 2);
            } else if (viewId == R.id.SportLine) {
                String itemId = getArguments().getString(BUNDLE_ITEM_ID, "");

                TimeSportDF timeSportDF = TimeSportDF.newInstance();
                timeSportDF.setTargetFragment(this, REQUEST_TIME_SPORT_DIALOG);
                Bundle bundle = timeSportDF.getArguments();
                bundle.putInt("time", 0);
                bundle.putInt("mode.edit", 2);
                bundle.putInt("sport.index", Integer.parseInt(itemId));
                timeSportDF.show(getFragmentManager(), "timeSportDF");
            } else if (viewId == R.id.WaterLayout) {
                WaterDF dialog = WaterDF.newInstance();
                dialog.setTargetFragment(this, REQUEST_WATER_DIALOG);
                Bundle bundle = dialog.getArguments();
                bundle.putInt("mode.edit", 0);
                dialog.show(getFragmentManager(), "waterDF");
            }
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.minus_m) {
            if (viewId == R.id.ProductLine) {
                String productId = getArguments().getString(BUNDLE_ITEM_ID, "");
                Diary product = userDb.getDiaryTable().getLine(productId);
                int intId = product.getId();
                showWeightPlaceDialog(0, "", intId, 3);
            }
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.copy_in_today_m) {
            if (viewId == R.id.EatingHeader) {
                String eatingCategory = getArguments().getString(BUNDLE_ITEM_ID);
                Date date = new Date(today.getTimeInMillis());
                userDb.getDiaryTable().copyEating(eatingCategory, sqlDate.toString(), date.toString());
                if (!eatingsInnerList.contains(eatingCategory)) {
                    userDb.getEatingTable().insertUsedEating(eatingCategory, eatingsIDList.indexOf(eatingCategory), date.toString());
                }
                String message = (resources.getString(R.string.ToastCopyInTodayDone));
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.SportHeader) {
                Date date = new Date(today.getTime().getTime());
                String catSport = resources.getString(R.string.CategorySport);
                userDb.getDiaryTable().copyEating(catSport, sqlDate.toString(), date.toString());
                String catPowerSport = resources.getString(R.string.CategoryPowerSport);
                userDb.getDiaryTable().copyEating(catPowerSport, sqlDate.toString(), date.toString());
                String catStepSport = resources.getString(R.string.CategorySportStep);
                userDb.getDiaryTable().copyEating(catStepSport, sqlDate.toString(), date.toString());
                String message = (resources.getString(R.string.ToastCopyInTodayDone));
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            ViewPager pager = getActivity().findViewById(R.id.pager);
            if (pager != null) {
                DayFragmentPagerAdapter pagerAdapter = (DayFragmentPagerAdapter) pager.getAdapter();
                pagerAdapter.updateList(false);
            }

            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.copy_in_tomorrow_m) {

            // Tomorrow is now plus 24 hours, counted from the current time rather than from the
            // page's date.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.HOUR, 24);
            if (viewId == R.id.EatingHeader) {
                String eatingCategory = getArguments().getString(BUNDLE_ITEM_ID);
                Date date = new Date(tomorrow.getTime().getTime());
                userDb.getDiaryTable().copyEating(eatingCategory, sqlDate.toString(), date.toString());
                if (!eatingsInnerList.contains(eatingCategory)) {
                    userDb.getEatingTable().insertUsedEating(eatingCategory, eatingsIDList.indexOf(eatingCategory), date.toString());
                }
                String message = (resources.getString(R.string.ToastCopyInTomorrowDone));
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.SportHeader) {
                Date date = new Date(tomorrow.getTime().getTime());
                String catSport = resources.getString(R.string.CategorySport);
                userDb.getDiaryTable().copyEating(catSport, sqlDate.toString(), date.toString());
                String catPowerSport = resources.getString(R.string.CategoryPowerSport);
                userDb.getDiaryTable().copyEating(catPowerSport, sqlDate.toString(), date.toString());
                String catStepSport = resources.getString(R.string.CategorySportStep);
                userDb.getDiaryTable().copyEating(catStepSport, sqlDate.toString(), date.toString());
                String message = (resources.getString(R.string.ToastCopyInTomorrowDone));
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            ViewPager pager = getActivity().findViewById(R.id.pager);
            if (pager != null) {
                DayFragmentPagerAdapter pagerAdapter = (DayFragmentPagerAdapter) pager.getAdapter();
                pagerAdapter.updateList(false);
            }

            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.show_today_m) {
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return false;
        } else if (id == R.id.diary_comment_m) {
            DiaryCommentDF diaryCommentDF = DiaryCommentDF.newInstance();
            diaryCommentDF.setTargetFragment(this, REQUEST_COMMENT_DIALOG);
            Diary diary = userDb.getDiaryTable().getComment(categoryDiaryComment, sqlDate.toString());
            Bundle comment = diaryCommentDF.getArguments();
            comment.putString("date", sqlDate.toString());
            comment.putString("comment", diary.getName());

            diaryCommentDF.show(getFragmentManager(), "diaryCommentDF");
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.set_eating_time_m) {
            if (viewId == R.id.EatingHeader) {
                String eating = getArguments().getString(BUNDLE_ITEM_ID);

                int minutes = 0;
                int hourOfDay = 12;
                ArrayList<EatingItem> eatings = aDay.getEatings();
                for (int i = 0; i < eatings.size(); i++) {
                    EatingItem eatingItem = eatings.get(i);
                    if (eatingItem.getName().equals(eating) && eatingItem.isHaveTime()) {
                        hourOfDay = eatingItem.getTime().get(Calendar.HOUR_OF_DAY);
                        minutes = eatingItem.getTime().get(Calendar.MINUTE);
                    }
                }
                TimePickerDF timePickerDF = TimePickerDF.newInstance(hourOfDay, minutes);

                timePickerDF.getArguments().putString("eating.id", eating);
                timePickerDF.setTargetFragment(this, REQUEST_TIME_PICKER_DIALOG);
                timePickerDF.show(getFragmentManager(), "timePickerDF");
            }

            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.add_calorie_m) {
            if (viewId == R.id.PoluchenoLayout) {
                FreeCalorieDF freeCalorieDF = FreeCalorieDF.newInstance("add_income", 0);
                freeCalorieDF.setTargetFragment(this, REQUEST_FREE_CALORIE_DIALOG);
                freeCalorieDF.show(getFragmentManager(), "freeCalorieDF");
            } else if (viewId == R.id.PotrachenoLayout) {
                FreeCalorieDF freeCalorieDF = FreeCalorieDF.newInstance("add_expense", 0);
                freeCalorieDF.setTargetFragment(this, REQUEST_FREE_CALORIE_DIALOG);
                freeCalorieDF.show(getFragmentManager(), "freeCalorieDF");
            }
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.edit_calorie_m) {
            if (viewId == R.id.PoluchenoLayout) {
                Diary diary = new Diary();
                diary.setDate(sqlDate.toString());
                diary.setEating(categoryDiaryIncomeCalorie);
                diary = userDb.getDiaryTable().getIncomeCalorie(diary);
                FreeCalorieDF freeCalorieDF = FreeCalorieDF.newInstance("edit_income", (int) diary.getCalorie());
                freeCalorieDF.setTargetFragment(this, REQUEST_FREE_CALORIE_DIALOG);
                freeCalorieDF.show(getFragmentManager(), "freeCalorieDF");
            } else if (viewId == R.id.PotrachenoLayout) {
                Diary diary = new Diary();
                diary.setDate(sqlDate.toString());
                diary.setEating(categoryDiaryExpenseCalorie);
                diary = userDb.getDiaryTable().getExpenseCalorie(diary);
                FreeCalorieDF freeCalorieDF = FreeCalorieDF.newInstance("edit_expense", (int) diary.getCalorie());
                freeCalorieDF.setTargetFragment(this, REQUEST_FREE_CALORIE_DIALOG);
                freeCalorieDF.show(getFragmentManager(), "freeCalorieDF");
            }
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.delete_calorie_m) {
            if (viewId == R.id.PoluchenoLayout) {
                Diary diary = new Diary();
                diary.setDate(sqlDate.toString());
                diary.setEating(categoryDiaryIncomeCalorie);

                userDb.getDiaryTable().deleteIncomeCalorie(diary);
                loadDataAsync();
            } else if (viewId == R.id.PotrachenoLayout) {
                Diary diary = new Diary();
                diary.setDate(sqlDate.toString());
                diary.setEating(categoryDiaryExpenseCalorie);

                userDb.getDiaryTable().deleteExpenseCalorie(diary);
                loadDataAsync();
            }
            getArguments().putString(BUNDLE_ITEM_ID, "");
            getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
            return true;
        } else if (id == R.id.copy) {
            if (viewId == R.id.EatingHeader) {
                String eating = getArguments().getString(BUNDLE_ITEM_ID);
                ArrayList<EatingItem> eatings = aDay.getEatings();
                for (int i = 0; i < eatings.size(); i++) {
                    EatingItem eatingItem = eatings.get(i);
                    if (eatingItem.getName().equals(eating)) {
                        ArrayList<Diary> currentProductList = eatingItem.getProductList();
                        String eatingName = eatingItem.getVisibleName();
                        CopyPaste copyPaste = new CopyPaste();
                        copyPaste.setGroupName(eatingName);
                        copyPaste.setGroupList(currentProductList);
                        copyPaste.setGroupType(0);
                        userDb.getCopyPasteTable().saveGroup(copyPaste);
                    }
                }

                String message = resources.getString(R.string.toastCopyDone);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                getArguments().putString(BUNDLE_ITEM_ID, "");
                getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
                return true;
            } else if (viewId == R.id.SportHeader) {
                TrainingItem training = aDay.getTraining();
                CopyPaste copyPaste = new CopyPaste();
                copyPaste.setGroupName(training.getName());
                copyPaste.setGroupList(training.getSportList());
                copyPaste.setGroupType(1);
                userDb.getCopyPasteTable().saveGroup(copyPaste);
            }
        }
        getArguments().putString(BUNDLE_ITEM_ID, "");
        getArguments().putInt(BUNDLE_CLICKED_VIEW_ID, -1);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Copy-paste opens a fragment added over pagerContainer with a back stack entry, so Back
     * removes it; it gets the eating ids, the page time and today, and reports back through
     * REQUEST_COPYPASTE_FRAGMENT.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.copypaste_m) {
            CopyPasteFragment copyPasteFragment = CopyPasteFragment.newInstance();
            Bundle bundle = copyPasteFragment.getArguments();
            bundle.putStringArray("eatings.list", eatingsID);
            bundle.putLong("time.milliseconds", calendar.getTimeInMillis());
            bundle.putLong("today.milliseconds", today.getTimeInMillis());
            copyPasteFragment.setTargetFragment(this, REQUEST_COPYPASTE_FRAGMENT);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
            transaction.addToBackStack("copyPasteFragment");
            transaction.add(R.id.pagerContainer, copyPasteFragment, "copyPasteFragment");
            transaction.commit();
            return true;
        } else if (id == R.id.mysport_m) {
            intent = new Intent(getContext(), SportEditActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.exit_m) {
            getActivity().finish();
            return true;
        } else if (id == R.id.settings_m) {
            intent = new Intent(getActivity(), SettingsActivity.class);
            getActivity().startActivityForResult(intent, ACTIVITY_SETTINGS);
            return true;
        } else if (id == R.id.reserve_m) {
            intent = new Intent(getActivity(), BackupActivity.class);
            getActivity().startActivityForResult(intent, ACTIVITY_BACKUP);
            return true;
        } else if (id == R.id.notification_m) {
            intent = new Intent(getActivity(), NotificationActivity.class);
            getActivity().startActivityForResult(intent, ACTIVITY_NOTIFICATION);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Totals from the last load. While doInBackground runs they may already have been reset to
     * zero and only partly summed again.
     */
    public int getWeightTotal() {
        return WeightTotal;
    }

    public float getProteinTotal() {
        return aDay.getProtein();
    }

    public float getFatTotal() {
        return aDay.getFat();
    }

    public float getUglevodTotal() {
        return aDay.getUglevod();
    }

    public float getPoluchenoCalorie() {
        return aDay.getFullCalorieIncome();
    }

    public float getPotrachenoCalorie() {
        return aDay.getFullCalorieExpense();
    }

    public float getNormaCalorie() {
        return aDay.getCalorieNorm();
    }

    public int getWaterTotal() {
        return aDay.getWater();
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    /**
     * Saves the live scroll position; onCreate and onActivityCreated read it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        scrollPosition = scrollView.getScrollY();
        outState.putInt(BUNDLE_SCROLL_POSITION, scrollPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Marks every section of aDay for rebuilding without reloading; the caller must start a load
     * for it to show.
     */
    public void setAllChanged(boolean allChanged) {
        aDay.setAllChanged(allChanged);
    }

    public Day getDay() {
        return aDay;
    }

    /**
     * Removes all water rows for this date and marks every section changed before reloading.
     */
    private void deleteWater() {
        userDb.getDiaryTable().deleteAllWater(sqlDate.toString());
        aDay.setAllChanged(true);
        loadDataAsync();
    }

    /**
     * Adds a water row under eatingsInner[0] with zero calories and nutrients; it needs at least
     * one entry from the last setEatingsList. editWater builds the same row but passes true to
     * insertWater to replace the day's value.
     */
    private void addWater(int water) {
        Diary diary = new Diary();
        diary.setDate(sqlDate.toString());
        diary.setEating(eatingsInner[0]);
        diary.setName(resources.getString(R.string.Water));
        diary.setProtein(0);
        diary.setFat(0);
        diary.setUglevod(0);
        diary.setWeight(water);
        diary.setCalorie(0);
        userDb.getDiaryTable().insertWater(diary, false);
        loadDataAsync();
    }

    private void editWater(int water) {
        Diary diary = new Diary();
        diary.setDate(sqlDate.toString());
        diary.setEating(eatingsInner[0]);
        diary.setName(resources.getString(R.string.Water));
        diary.setProtein(0);
        diary.setFat(0);
        diary.setUglevod(0);
        diary.setWeight(water);
        diary.setCalorie(0);
        userDb.getDiaryTable().insertWater(diary, true);
        loadDataAsync();
    }

    /**
     * The "dialogMode.picker.weight.and.place" preference picks the picker dialog when 0 and the
     * keyboard dialog otherwise, 1 by default. Both get the row id and the eating ids, and both
     * return through REQUEST_WEIGHT_PLACE_DIALOG with the mode given here: 1 edit, 2 add, 3
     * subtract.
     */
    private void showWeightPlaceDialog(int weight, String eating, int intId, int mode) {
        int dialogMode = prefs.getInt("dialogMode.picker.weight.and.place", 1);
        if (dialogMode == 0) {
            WeightAndPlacePickerDF weightAndPlacePickerDF = WeightAndPlacePickerDF.newInstance(weight, mode, eating);
            weightAndPlacePickerDF.setTargetFragment(this, REQUEST_WEIGHT_PLACE_DIALOG);
            Bundle bundle = weightAndPlacePickerDF.getArguments();
            bundle.putInt("id", intId);
            bundle.putStringArray("bundle.eatingNames.list", eatingsID);
            weightAndPlacePickerDF.show(getFragmentManager(), "weight.and.place.picker.dialog");
        } else {
            WeightAndPlaceKeyboardDF weightAndPlaceKeyboardDF = WeightAndPlaceKeyboardDF.newInstance(weight, mode, eating);
            weightAndPlaceKeyboardDF.setTargetFragment(this, REQUEST_WEIGHT_PLACE_DIALOG);
            Bundle bundle = weightAndPlaceKeyboardDF.getArguments();
            bundle.putInt("id", intId);
            bundle.putStringArray("bundle.eatingNames.list", eatingsID);
            weightAndPlaceKeyboardDF.show(getFragmentManager(), "weight.and.place.keyboard.dialog");
        }
    }


}
