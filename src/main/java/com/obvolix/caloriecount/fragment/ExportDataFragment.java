/*
 * Lets the user pick a date range and an output folder, then writes a per-day diary report for
 * that range as a CSV or HTML file. The fragment-mode argument chooses the format. onCreateView
 * sets a default range of the seven days ending today, resolves the folder from preferences and
 * gets the user database. onResume then refreshes the permission icon, buttons, date labels and
 * subscription panel, and date pickers and the folder chooser report back through
 * onActivityResult. Export runs only with external-storage write permission: initDay builds a Day
 * for each calendar day in the range, collectDay fills it, and printDayCsv or HtmlPrinter writes
 * it.
 */
package com.obvolix.caloriecount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.OpenFileActivity;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.dialog.AnyDatePickerDF;
import com.obvolix.caloriecount.object.Day;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.EatingItem;
import com.obvolix.caloriecount.object.HtmlPrinter;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.TrainingItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One onClick serves the folder button, the export button and the header, told apart by view id.
 * Each branch first checks hasWriteStoragePermission and, when it is not granted, asks for the
 * permission instead of acting.
 */
public class ExportDataFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = "export.data.fragment";
    /**
     * Argument key for the output format, FRAGMENT_MODE_CSV or FRAGMENT_MODE_HTML. Readers default
     * to 0, so a missing value means CSV, and any other value makes the export button do nothing.
     */
    public static final String BUNDLE_FRAGMENT_MODE = "fragment.mode";
    public static final int FRAGMENT_MODE_CSV = 0;
    public static final int FRAGMENT_MODE_HTML = 1;

    /**
     * Request codes are kept distinct so onRequestPermissionsResult and onActivityResult can tell
     * which request a result belongs to.
     */
    private static final int REQUEST_PERMISSION_WRITE_STORAGE = 1;
    private static final int REQUEST_OPEN_FILE_ACTIVITY = 2;
    private static final int REQUEST_START_DATE = 3;
    private static final int REQUEST_END_DATE = 4;
    /**
     * Argument key read by setSubscriptionMessage; the flag only affects the panel in HTML mode.
     */
    public static final String BUNDLE_SUBSCRIPTION = "subscription";
    /**
     * Preference key of the export folder. onActivityResult rereads it after the folder chooser
     * returns, so the chosen path comes from preferences rather than from the result intent.
     */
    public static final String PREFS_PATH = "import.path";

    private View rootView;
    private SharedPreferences prefs;
    /**
     * Folder path shown on screen and passed to getExportFolder, which uses it only when the
     * preference key is absent. An empty stored value is replaced by the Downloads folder on
     * external storage.
     */
    private String importPath = "";
    /**
     * Result of the last permission check, compared with PackageManager.PERMISSION_GRANTED.
     * setDeviceIcon refreshes it in onResume, onRequestPermissionsResult sets it on a grant, and
     * setButtons and onClick read it.
     */
    private int hasWriteStoragePermission = 0;

    private UserDBAdapter userDb;
    private SimpleDateFormat simpleDateFormatY;
    /**
     * Inclusive bounds of the export range. Only their calendar days matter to the export loops,
     * and setDates swaps them whenever start is later than end.
     */
    private Calendar startCalendar, endCalendar;
    private boolean fileExists = false;
    /**
     * Number formats with a comma decimal separator, fixed in onCreate so output does not depend
     * on the device locale. CSV fields are separated by ';', so the comma stays inside its field.
     * dec1 turns 12.34 into "12,3" and dec0 turns 150.6 into "151".
     */
    private DecimalFormat dec0;
    private DecimalFormat dec1;
    /**
     * The export file name is the base name, '_', the start date, '_', the end date and the
     * extension, with dates in dd.MM.yyyy form, for example CalorieDiary_<start>_<end>.csv.
     */
    private String diaryFileName = "CalorieDiary";
    private String measurementsFileName = "CalorieMeasurements";
    private String fileExtensionCsv = ".csv";
    private String fileExtensionHtml = ".html";
    //разделители полей
    private String separator1 = "#%#";
    /**
     * getEatingsList splits the eatings list stored in preferences on separator2. collectDay
     * splits an eating name on separator1 and uses the first part as the visible name.
     * String.split treats both as regular expressions, but they hold no metacharacters, so they
     * match literally.
     */
    private String separator2 = "#!#";
    private boolean haveSubscription = false;

    /**
     * The empty Bundle lets callers put the mode and subscription flags into getArguments() after
     * newInstance. It also lets setSubscriptionMessage and onClick read arguments without a null
     * check.
     */
    public ExportDataFragment() {
        // Required public no-argument constructor
        Bundle args = new Bundle();
        this.setArguments(args);
    }

    public static ExportDataFragment newInstance() {
        return new ExportDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // сепаратор дробной части только запятая
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        dec0 = new DecimalFormat("0", otherSymbols);
        dec1 = new DecimalFormat("0.0", otherSymbols);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_export_data, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String language = Localizer.getLanguage(getContext());
        Locale currentLocale = new Locale(language);
        // Formats dates as dd.MM.yyyy for the date labels, the file name and the first CSV column.
        // The locale comes from the language the app chose, not from the device setting.
        simpleDateFormatY = new SimpleDateFormat("dd.MM.yyyy", currentLocale);
        endCalendar = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        // Start moves back six days, so with today as the end the default range covers seven days
        // inclusive.
        startCalendar.add(Calendar.DAY_OF_YEAR, -6); //начало сдвигаем на 7 дней назад

        // An empty preference means no folder has been chosen yet, so the Downloads folder of
        // external storage is shown instead.
        importPath = prefs.getString(PREFS_PATH, "");
        if (importPath.equals("")) {
            File sdCard = Environment.getExternalStorageDirectory();
            File folder = new File(sdCard, Environment.DIRECTORY_DOWNLOADS);
            importPath = folder.getPath();
        }
        TextView filePathView = (TextView) rootView.findViewById(R.id.filePath);
        filePathView.setText(importPath);

        TextView folderText = (TextView) rootView.findViewById(R.id.deviceFolderName);
        folderText.setTextColor(getInterfaceColor());

        //получаем ссылку на БД
        getDatabase();

        blockBackgroundClick(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because the permission may have changed while the fragment was
        // hidden. setDeviceIcon must come before setButtons, since it refreshes
        // hasWriteStoragePermission, which setButtons reads.
        setDeviceIcon(rootView);
        setMessageLine(rootView);
        setButtons(rootView);
        setDates(rootView);
        setSubscriptionMessage(rootView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or chooser leaves the current dates and path untouched.
        if (resultCode != Activity.RESULT_OK) return;

            if (requestCode == REQUEST_OPEN_FILE_ACTIVITY) {
                // The chooser's choice is read back from the same preference key, with the same
                // Downloads fallback as onCreateView.
                importPath = prefs.getString(PREFS_PATH, "");
                if (importPath.equals("")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File folder = new File(sdCard, Environment.DIRECTORY_DOWNLOADS);
                    importPath = folder.getPath();
                }
                TextView filePathView = (TextView)rootView.findViewById(R.id.filePath);
                filePathView.setText(importPath);

                setMessageLine(rootView);
                setButtons(rootView);
            }else if (requestCode == REQUEST_START_DATE) {
                // The picker returns the chosen time in milliseconds under "long.date"; if that
                // extra is absent, the current start is kept.
                long milliseconds = data.getLongExtra("long.date", startCalendar.getTimeInMillis());
                startCalendar.setTimeInMillis(milliseconds);
                setDates(rootView);
            }else if (requestCode == REQUEST_END_DATE) {
                long milliseconds = data.getLongExtra("long.date", endCalendar.getTimeInMillis());
                endCalendar.setTimeInMillis(milliseconds);
                setDates(rootView);
            }

    }

    /**
     * The header gets a click listener only while the permission is missing, so tapping it asks
     * for the permission. Once the permission is granted, the lock icon is swapped for the normal
     * one.
     */
    private void setDeviceIcon(View rootView) {
        ImageView deviceFolderView = (ImageView) rootView.findViewById(R.id.sdcardIcon);
        hasWriteStoragePermission = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            deviceFolderView.setImageResource(R.drawable.ic_sdcard_lock);
            View headerLayout = rootView.findViewById(R.id.headerLayout);
            headerLayout.setOnClickListener(this);
        }else {
            deviceFolderView.setImageResource(R.drawable.ic_sdcard);
        }
    }
    /**
     * Hides the message line; it is called again after folder or permission changes.
     */
    private void setMessageLine(View rootView) {
        TextView messageTextView = (TextView) rootView.findViewById(R.id.fileMessage);
        messageTextView.setVisibility(View.GONE);
    }

    /**
     * The panel shows the HTML-export subscription message and is visible only in HTML mode when
     * the subscription flag is false. In CSV mode it is always hidden, and any other mode leaves
     * its visibility as laid out.
     */
    private void setSubscriptionMessage(View rootView) {
        haveSubscription = getArguments().getBoolean(BUNDLE_SUBSCRIPTION, false);

        int  mode = getArguments().getInt(BUNDLE_FRAGMENT_MODE, 0);

        View subscriptionLayout = rootView.findViewById(R.id.subscriptionMessageLayout);
        TextView subscriptionMessageView = (TextView)subscriptionLayout.findViewById(R.id.subscriptionMessage);

        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // reaching the views beneath it.
        subscriptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
        });

        subscriptionMessageView.setText(getText(R.string.subscriptionMessageHtmlExport));

        if (mode == FRAGMENT_MODE_HTML) {
            if (haveSubscription) {
                subscriptionLayout.setVisibility(View.GONE);
            }else {
                subscriptionLayout.setVisibility(View.VISIBLE);
            }
        }else if (mode == FRAGMENT_MODE_CSV) {
            subscriptionLayout.setVisibility(View.GONE);
        }

    }
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.folderButton) {
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissionWriteStorage();
            }else {
                Intent intent = new Intent(getContext(), OpenFileActivity.class);
                startActivityForResult(intent, REQUEST_OPEN_FILE_ACTIVITY);
            }
        } else if (id == R.id.headerLayout) {

            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissionWriteStorage();
            }

        } else if (id == R.id.exportButton) {
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissionWriteStorage();
            }else {
                // The mode is read at click time, so arguments changed after creation take effect
                // on the next export.
                int  mode = getArguments().getInt(BUNDLE_FRAGMENT_MODE, 0);
                if (mode == FRAGMENT_MODE_CSV) {
                    exportCsvFile();
                }else if (mode == FRAGMENT_MODE_HTML) {
                    exportHtmlFile();
                }
            }
        }

    }

    /**
     * If the system reports that the user declined before, an explanation dialog appears first,
     * and only its OK button sends the request; Cancel leaves the permission unrequested. Either
     * way the answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION_WRITE_STORAGE.
     */
    private void requestPermissionWriteStorage() {
        // Required permission in Android Marshmellow and above
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            AlertDialog alert = new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.needPermissionWrite))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permissions, REQUEST_PERMISSION_WRITE_STORAGE);
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel), null)
                    .create();
            alert.show();
        } else {
            // No explanation needed, we can request the permission.
            String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_PERMISSION_WRITE_STORAGE);
            // The callback method gets the result of the request.
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_WRITE_STORAGE) {
            // Iterates over the shorter of the two arrays so the index stays in range for both.
            // For example, two permissions with one result checks only the first.
            int length = permissions.length;
            if ( grantResults.length < length) {
                length = grantResults.length;
            }
            for (int i = 0; i < length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                // Only a grant changes anything; a denial leaves the lock icon and the disabled
                // buttons as they are.
                if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && result == PackageManager.PERMISSION_GRANTED) {

                    hasWriteStoragePermission = result;
                    View rootView = getView();
                    // The result can arrive after the view is destroyed, in which case only the
                    // stored permission state is updated.
                    if(rootView == null) {
                        return;
                    }
                    ImageView deviceFolderView = (ImageView) rootView.findViewById(R.id.sdcardIcon);
                    deviceFolderView.setImageResource(R.drawable.ic_sdcard);

                    setMessageLine(rootView);
                    setButtons(rootView);
                }

            }
        }
    }

    /**
     * Listeners are attached on every call, and setOnClickListener replaces the previous one. Both
     * buttons are enabled only with write permission.
     */
    private void setButtons(View rootView) {
        Button importButton = (Button)rootView.findViewById(R.id.exportButton);
        Button folderButton = (Button)rootView.findViewById(R.id.folderButton);

        importButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);

        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            importButton.setEnabled(false);
            folderButton.setEnabled(false);
        }else {
            importButton.setEnabled(true);
            folderButton.setEnabled(true);
        }
    }

    private void setDates(View rootView) {
        long startTime = startCalendar.getTimeInMillis();
        long endTime = endCalendar.getTimeInMillis();

        // Swapping keeps start no later than end. Picking a start after the current end makes that
        // day the new end and the old end the new start.
        if (startTime > endTime) {
            startCalendar.setTimeInMillis(endTime);
            endCalendar.setTimeInMillis(startTime);
        }
        TextView startDateValue = (TextView)rootView.findViewById(R.id.startDateValue);
        startDateValue.setText(simpleDateFormatY.format(startCalendar.getTimeInMillis()));

        View startDateView = rootView.findViewById(R.id.startDate);
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnyDatePickerDF newDateDialog = AnyDatePickerDF.newInstance();
                // The dialog gets the current start as its initial date and this fragment as its
                // target with REQUEST_START_DATE, so its result returns through onActivityResult.
                newDateDialog.getArguments().putLong("long.date", startCalendar.getTimeInMillis());
                newDateDialog.setTargetFragment(ExportDataFragment.this, REQUEST_START_DATE);
                newDateDialog.show(getFragmentManager(), "any.date.picker.dialog.fragment");
            }
        });

        TextView endDateValue = (TextView)rootView.findViewById(R.id.endDateValue);
        endDateValue.setText(simpleDateFormatY.format(endCalendar.getTimeInMillis()));

        View endDateView = rootView.findViewById(R.id.endDate);
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnyDatePickerDF newDateDialog = AnyDatePickerDF.newInstance();
                // Works like the start picker, but the result comes back with REQUEST_END_DATE and
                // updates endCalendar.
                newDateDialog.getArguments().putLong("long.date", endCalendar.getTimeInMillis());
                newDateDialog.setTargetFragment(ExportDataFragment.this, REQUEST_END_DATE);
                newDateDialog.show(getFragmentManager(), "any.date.picker.dialog.fragment");
            }
        });
    }

    /**
     * The stored preference wins over path, which is used only when the key is absent, and an
     * empty stored value selects the public Downloads folder. A missing non-empty folder is
     * created; if creation fails, the public Downloads folder is used, so an unwritable custom
     * path ends in Downloads. The result of creating Downloads is not checked, so the returned
     * folder may still not exist.
     */
    private File getExportFolder(String path) {


        // путь специфицированный пользователем
        File folder = new File(prefs.getString(PREFS_PATH, path));

        // путь сохраненный по умолчанию
        if (folder.getPath().equals("")) {
            folder = Environment.getExternalStoragePublicDirectory (
                    Environment.DIRECTORY_DOWNLOADS);
            if (!folder.exists()) {
                folder.mkdirs();
                long freeSpace = folder.getFreeSpace();
            }
            return folder;
        }

        // проверим существование папки специфицированной пользователем
        if (!folder.exists()) {
            if (!folder.mkdirs()) {

                // загрузки как путь по умолчанию
                folder = Environment.getExternalStoragePublicDirectory (
                        Environment.DIRECTORY_DOWNLOADS);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                return folder;
            }
        }

        return folder;
    }

    private void getDatabase() {
        // Requires the hosting activity's application to be CalorieCount, which holds the user
        // database. The adapter is kept in userDb for every later query.
        CalorieCount application = (CalorieCount)getActivity().getApplication();
        userDb = application.getUserDatabase();
    }

    /**
     * Starts with the eating names saved in preferences under "eatingsList", split on separator2
     * with empty pieces dropped, so "A#!##!#B" yields A and B. The eating table then adds the
     * names recorded for the given date into the same list.
     */
    private ArrayList<String> getEatingsList(String date, UserDBAdapter userDb) {
        ArrayList<String> eatingItems = new ArrayList<String>();
        String eatingString;

//восстановим список приемов пищи из preferences
        eatingString = prefs.getString("eatingsList", "");
        //разбиваем
        String[] stringsArray = eatingString.split(separator2);

        for (int i = 0; i < stringsArray.length; i++) {
            if (stringsArray[i].isEmpty()) {
                continue;
            }
            eatingItems.add(stringsArray[i]);
        }

        //добавим самостоятельно добавленные через БД пищи
        userDb.getEatingTable().getEatingsList(date, eatingItems);

        return eatingItems;
    }
    /**
     * Ids are only list positions, so three titles give 0, 1 and 2.
     */
    private ArrayList<Integer> getEatingIds(ArrayList<String> eatingItems) {
        ArrayList<Integer> ids = new ArrayList<>();
        for(int i = 0; i < eatingItems.size(); i++) {
            ids.add(Integer.valueOf(i));
        }
        return ids;
    }
    private void exportCsvFile() {
// получим даты за которые будем делать отчет
        String startDate = simpleDateFormatY.format(startCalendar.getTimeInMillis());
        String endDate = simpleDateFormatY.format(endCalendar.getTimeInMillis());

        String fileName = diaryFileName + "_" + startDate + "_" + endDate + fileExtensionCsv;
        File exportFolder = getExportFolder(importPath);

        long startTime = startCalendar.getTimeInMillis();
        long endTime = endCalendar.getTimeInMillis();
        long diffTime = endTime - startTime;
        long dayCount = diffTime / (1000 * 60 * 60 * 24); // получим количество дней передачи

        ArrayList<Day> days = new ArrayList<>();

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime);
        // The end bound is the start of the day after the chosen end date, so the loop below also
        // includes the end date whatever the times of day the dates were picked at. With start
        // 01.03 and end 03.03 the loop runs for 01.03, 02.03 and 03.03.
        Calendar endCal = Calendar.getInstance(); //на 1 день больше
        endCal.setTimeInMillis(endTime);
        endCal.add(Calendar.DAY_OF_YEAR, 1);
        endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        endCal.set(Calendar.MILLISECOND, 0);

        // создаем массив дней
        while (startCal.before(endCal)) {
            // initDay reads startCal's time before it is advanced, so each Day holds the timestamp
            // of its own day. collectDay must follow initDay because it fills the eatings and the
            // training item that initDay creates.
            Day day = initDay(startCal);
            collectDay(day);
            startCal.add(Calendar.DAY_OF_YEAR, 1);
            days.add(day);
        }

        // откроем файл кинемся писать
        File file = new File(exportFolder, fileName);
        try {
            // append=false truncates any existing file with the same name, so exporting the same
            // range again overwrites it.
            FileOutputStream fOut = new FileOutputStream(file, false);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, Charset.forName("UTF-8").newEncoder());
            // The UTF-8 writer encodes U+FEFF as the three bytes EF BB BF at the very start of the
            // file.
            myOutWriter.write(0xfeff);//BOM, чтобы файл открывался как юникод
            String line_separator = System.getProperty("line.separator");

            for (int i = 0; i < days.size(); i++) {
                Day day = days.get(i);
                // Days are written in range order with no header row, each day appending its own
                // rows.
                printDayCsv(day, myOutWriter);
            }

            myOutWriter.flush();
            myOutWriter.close();
            fOut.flush();
            fOut.close();
// сообщим пользователю о завершении выгрузки
            String toastText = getString(R.string.toastDriveExportDone);
            // The toast appears only after the streams are closed. On any I/O error the stack
            // trace is printed and no message is shown.
            Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * java.sql.Date.toString gives the day in yyyy-mm-dd form in the default time zone, and that
     * string is the key for the eating list and for every diary query of the day. The Day gets one
     * eating per title with positional ids, the timestamp of the given calendar, and a single
     * training item named by SportName with id 0.
     */
    private Day initDay(Calendar day) {
        // получим список приемов
        ArrayList<String> titleList = getEatingsList(new Date(day.getTimeInMillis()).toString(), userDb);//массив заголовков
        ArrayList<Integer> idList = getEatingIds(titleList);//массив ид 0 1 2 ...

        // создадим и заполним его
        Day eatingDay = new Day(getContext());
        eatingDay.setEatings(titleList, idList, getLayoutInflater());
        eatingDay.setTime(day.getTimeInMillis());
        eatingDay.setTraining(getString(R.string.SportName), 0, getLayoutInflater());
        return eatingDay;
    }

    /**
     * The order matters. Energy factors and norms are set first, then each eating and the training
     * are analysed from diary rows, then custom income, expense and water are set. collectTotals
     * runs last because it works on everything set before it.
     */
    private void collectDay(Day day) {
        Date date = new Date(day.getTime());

        TypedValue value = new TypedValue();
        // The energy factors for protein, fat and uglevod are stored as dimension resources and
        // read as raw floats through TypedValue, with references resolved.
        getResources().getValue(R.dimen.protein_calorie, value, true);
        day.setProteinEnegry(value.getFloat());
        getResources().getValue(R.dimen.fat_calorie, value, true);
        day.setFatEnergy(value.getFloat());
        getResources().getValue(R.dimen.uglevod_calorie, value, true);
        day.setUglevodEnergy(value.getFloat());

        String categoryNormaCalorie = getString(R.string.CategoryDiaryNormaCalorie);
        // The day's norm is the diary entry of the calorie-norm category for that date. Its
        // protein, fat and uglevod values are passed to Day as norm percentages.
        Diary diaryPfu = userDb.getDiaryTable().getUserCalorieNormAdjust(categoryNormaCalorie, date.toString());
        // установим норму на день

        int calorie = diaryPfu.getUserCalorie();
        float protein = diaryPfu.getProtein();
        float fat = diaryPfu.getFat();
        float uglevod = diaryPfu.getUglevod();

        day.setCalorieNorm(calorie);
        day.setProteinNormPercent(protein);
        day.setFatNormPercent(fat);
        day.setUglevodNormPercent(uglevod);

        ArrayList<EatingItem> eatings = day.getEatings();
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem item = eatings.get(i);
            item.reset();
            //получим список продуктов
            ArrayList<Diary> productList = new ArrayList<>();
            productList.addAll(userDb.getDiaryTable().getEating(item.getName(), date.toString()));
            //передадим продукты в item, там они посчитаются
            item.analyzeList(productList);

            // The visible name is the part before the first separator1, so "Lunch#%#2" shows
            // "Lunch". A name that starts with separator1 splits into an empty first element, so
            // its visible name is left unchanged.
            String[] tempStringArray = item.getName().split(separator1);
            if (tempStringArray.length > 0) {
                if(!tempStringArray[0].isEmpty()) {
                    item.setVisibleName(tempStringArray[0]);
                }
            }
        }

        // посчитаем упражнения
        TrainingItem trainingItem = day.getTraining();
        // Cardio, strength and step entries go into one list, so the training item analyses all
        // three categories together; printDayCsv later tells them apart by category.
        ArrayList<Diary> sportList = new ArrayList<>();

        // Кардио
        String categorySport = getString(R.string.CategorySport);
        sportList.addAll(userDb.getDiaryTable().getEating(categorySport, date.toString()));

        // Силовые
        String categoryPowerSport = getString(R.string.CategoryPowerSport);
        sportList.addAll(userDb.getDiaryTable().getEating(categoryPowerSport, date.toString()));

        // шаги
        String categoryStepSport = getString(R.string.CategorySportStep);
        sportList.addAll(userDb.getDiaryTable().getEating(categoryStepSport, date.toString()));

        //передадим продукты в item, там они посчитаются
        trainingItem.analyzeList(sportList);

//посчитаем свободные доходы расходы
        String categoryFreeIncomeCalorie = getString(R.string.CategoryFreeIncomeCalorie);
        String categoryFreeExpenseCalorie = getString(R.string.CategoryFreeExpenseCalorie);
//получим запись
        Diary freeIncomeCalorie = new Diary();
//установим дату записи
        freeIncomeCalorie.setDate(date.toString());
//установим категорию записи
        freeIncomeCalorie.setEating(categoryFreeIncomeCalorie);
//получить свободные доходы за день
        freeIncomeCalorie = userDb.getDiaryTable().getIncomeCalorie(freeIncomeCalorie);
//установим за день свободные доходы
        day.setCalorieIncomeCustom(freeIncomeCalorie.getCalorie());

//посчитаем свободные расходы
//получим запись
        Diary freeExpenseCalorie = new Diary();
// установим дату записи
        freeExpenseCalorie.setDate(date.toString());
//установить категорию записи
        freeExpenseCalorie.setEating(categoryFreeExpenseCalorie);
//получить свободный расход за день
        freeExpenseCalorie = userDb.getDiaryTable().getExpenseCalorie(freeExpenseCalorie);
//установим за день свободный расход
        day.setCalorieExpenseCustom(freeExpenseCalorie.getCalorie());

        // соберем данные по воде
        ArrayList<Diary> waterList = userDb.getDiaryTable().getAllWater(date.toString());
        // Water rows are handed over as a list, and Day works out the water total itself.
        day.setWaterList(waterList);

        // посчитаем все вышесобранное (данные по воде сами)
        day.collectTotals();


    }

    /**
     * Every row has the same columns: date, section, name, protein, fat, uglevod, weight and
     * calorie, followed by a trailing ';'. A row without a value leaves that column empty, and
     * exercise and custom-expense calories are written negative. An I/O failure skips the rest of
     * this day's rows and is only printed, and the caller moves on to the next day.
     */
    private void printDayCsv(Day day, OutputStreamWriter myOutWriter) {
        String line_separator = System.getProperty("line.separator");

        try {
            // запишем приемы весь список приемов всех событий в день
            ArrayList<EatingItem> eatings = day.getEatings();
            for (int i = 0; i < eatings.size(); i++ ) {
                EatingItem eatingItem = eatings.get(i);
                ArrayList<Diary> productList = eatingItem.getProductList();//список продуктов
                for (int j = 0 ; j < productList.size(); j++) {
                    Diary diary = productList.get(j);
                    // Writes one food row for each product of each eating, for example
                    // date;<visible name>;<product>;12,3;4,0;20,5;150;180,0;
                    myOutWriter.append(simpleDateFormatY.format(day.getTime())
                                    + ";" + eatingItem.getVisibleName()
                                    + ";" + diary.getName()
                                    + ";" + dec1.format(diary.getProtein())
                                    + ";" + dec1.format(diary.getFat())
                                    + ";" + dec1.format(diary.getUglevod())
                                    + ";" + Integer.toString(diary.getWeight())
                                    + ";" + dec1.format(diary.getCalorie())
                                    + ";" + line_separator
                    );
                }
            }

            // запишем спорт
            String categorySport = getString(R.string.CategorySport);
            String categoryPowerSport = getString(R.string.CategoryPowerSport);
            String categorySportStep = getString(R.string.CategorySportStep);

            TrainingItem trainingItem = day.getTraining();
            // Названия упражнений
            ArrayList<Diary> sportList = trainingItem.getSportList();

            for (int i = 0; i < sportList.size(); i++) {
                Diary diary = sportList.get(i);
                // Cardio rows put the diary weight value in the weight column and leave the three
                // nutrient columns empty. The calorie is negated, so 250 prints as -250,0.
                if (diary.getEating().equals(categorySport)) {
                    myOutWriter.append(
                            simpleDateFormatY.format(day.getTime())
                                    + ";" + trainingItem.getName()
                                    + ";" + diary.getName()
                                    + ";" + ";" + ";" + ";" + Integer.toString(diary.getWeight())
                                    + ";" + dec1.format(-diary.getCalorie())
                                    + ";" + line_separator
                    );
                } else if (diary.getEating().equals(categoryPowerSport)) {
                    // Strength entries pack sets and reps into the weight as sets * 10000 + reps,
                    // so 30012 gives 3 sets of 12. The lifted weight is read from the uglevod
                    // field. The row puts the lifted weight, sets and reps in the fat, uglevod and
                    // weight columns.
                    int sets = diary.getWeight() / 10000;
                    int reps = diary.getWeight() % 10000;
                    float weight = diary.getUglevod();
                    myOutWriter.append(
                            simpleDateFormatY.format(day.getTime())
                                    + ";" + trainingItem.getName()
                                    + ";" + diary.getName()
                                    + ";" + ";" + dec1.format(weight) + ";" + Integer.toString(sets) + ";" + Integer.toString(reps)
                                    + ";" + dec1.format(-diary.getCalorie())
                                    + ";" + line_separator
                    );
                } else if (diary.getEating().equals(categorySportStep)) {
                    // Steps use a fixed localised name instead of the diary name, with the step
                    // count in the weight column.
                    int stepCount = diary.getWeight();
                    String stepName = getString(R.string.sportStepName);
                    myOutWriter.append(
                            simpleDateFormatY.format(day.getTime())
                                    + ";" + trainingItem.getName()
                                    + ";" + stepName
                                    + ";" + ";" + ";" + ";" + Integer.toString(stepCount)
                                    + ";" + dec1.format(-diary.getCalorie())
                                    + ";" + line_separator
                    );
                }
            }
            // запишем воду
            int water = day.getWater();
            // The water name goes in the section column, the amount in the weight column and 0 in
            // the calorie column. A day with no water writes no row.
            if (water > 0) {
                String waterName = getString(R.string.Water);
                myOutWriter.append(
                        simpleDateFormatY.format(day.getTime())
                                + ";" + waterName
                                + ";" + ";" + ";" + ";" + ";" + Integer.toString(water)
                                + ";" + "0" + ";"
                                + line_separator
                );
            }

            // запишем доп доходы
            float calorieIncomeCustom = day.getCalorieIncomeCustom();
            // Custom income is written only when positive, rounded to a whole number in the
            // calorie column, so 150.6 prints as 151.
            if (calorieIncomeCustom > 0) {
                String incomeName = getString(R.string.totalBguIncome);
                myOutWriter.append(
                        simpleDateFormatY.format(day.getTime())
                                + ";" + incomeName
                                + ";" + ";" + ";" + ";" + ";" + ";" + dec0.format(calorieIncomeCustom)
                                + ";" + line_separator
                );

            }
            //запишем доп расходы
            float calorieExpenseCustom = day.getCalorieExpenseCustom();
            // Custom expense is written negated, so 200 prints as -200; a zero or negative value
            // writes nothing.
            if (calorieExpenseCustom > 0) {
                String expenseName = getString(R.string.totalBguExpense);
                myOutWriter.append(
                        simpleDateFormatY.format(day.getTime())
                                + ";" + expenseName
                                + ";" + ";" + ";" + ";" + ";" + ";" + dec0.format(-calorieExpenseCustom)
                                + ";" + line_separator
                );

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same list of days as exportCsvFile, over the same inclusive range, but writes it
     * through HtmlPrinter into a file with the .html extension.
     */
    private void exportHtmlFile() {
// получим даты за которые будем делать отчет
        String startDate = simpleDateFormatY.format(startCalendar.getTimeInMillis());
        String endDate = simpleDateFormatY.format(endCalendar.getTimeInMillis());

        String fileName = diaryFileName + "_" + startDate + "_" + endDate + fileExtensionHtml;
        File exportFolder = getExportFolder(importPath);

        long startTime = startCalendar.getTimeInMillis();
        long endTime = endCalendar.getTimeInMillis();
        long diffTime = endTime - startTime;
        long dayCount = diffTime / (1000 * 60 * 60 * 24); // получим количество дней передачи

        ArrayList<Day> days = new ArrayList<>();

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime);
        // The end bound is the start of the day after the chosen end date, so the HTML loop also
        // covers the end date whatever the times of day the dates were picked at.
        Calendar endCal = Calendar.getInstance(); //на 1 день больше
        endCal.setTimeInMillis(endTime);
        endCal.add(Calendar.DAY_OF_YEAR, 1);
        endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        endCal.set(Calendar.MILLISECOND, 0);

        // создаем массив дней
        while (startCal.before(endCal)) {
            Day day = initDay(startCal);
            collectDay(day);
            startCal.add(Calendar.DAY_OF_YEAR, 1);
            days.add(day);
        }

        // откроем файл кинемся писать
        File file = new File(exportFolder, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file, false);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, Charset.forName("UTF-8").newEncoder());
            myOutWriter.write(0xfeff);//BOM, чтобы файл открывался как юникод

            HtmlPrinter printer = new HtmlPrinter();
            // printFileStart must come before the day blocks and printFileEnd after them. Each day
            // is written in a fixed order: date, norms, a spacer, eatings, training, water, custom
            // expense, custom income and a closing spacer.
            printer.printFileStart(myOutWriter);

            for (int i = 0; i < days.size(); i++) {
                // получим день
                Day day = days.get(i);
                // напечатаем дату
                printer.printDate(day, myOutWriter);
                // напечатаем норму
                printer.printNorm(day, myOutWriter);
                // напечатаем норму по нутриентам
                printer.printNutrientNorm(day, myOutWriter);
                //напечатаем разделитель
                printer.printSpace(myOutWriter);
                //напечатаем приемы
                printer.printEatings(day, myOutWriter);
                //напечатаем тренировки
                printer.printTraining(day, myOutWriter);
                //напечатаем воду
                printer.printWater(day, myOutWriter);
                //напечатаем доп расходы
                printer.printCustomExpense(day, myOutWriter);
                //напечатаем доп доходы
                printer.printCustomIncome(day, myOutWriter);
                //напечатаем разделитель
                printer.printSpace(myOutWriter);

            }
            printer.printFileEnd(myOutWriter);

            myOutWriter.flush();
            myOutWriter.close();
            fOut.flush();
            fOut.close();
            String toastText = getString(R.string.toastDriveExportDone);
            // As in the CSV export, the toast appears only when writing finished without an
            // exception.
            Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void printDayHtml(Day day, OutputStreamWriter myOutWriter) {
    }
}
