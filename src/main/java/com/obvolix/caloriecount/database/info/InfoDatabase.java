package com.obvolix.caloriecount.database.info;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvolix.caloriecount.database.info.table.ProductTable;
import com.obvolix.caloriecount.database.info.table.SportPowerTable;
import com.obvolix.caloriecount.database.info.table.SportStopwatchTable;
import com.obvolix.caloriecount.database.main.MainDBAdapter;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportPower;
import com.obvolix.caloriecount.object.SportStopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *  Класс для работы с БД, содержащей список еды и спорта
 */
public class InfoDatabase { 
	
	/**
	 * The copy check in open() compares the file's stored user_version against this value, so
	 * raising it makes every existing copy be replaced from the bundled asset on the next open().
	 */
	private static final int VERSION = 21;

	public static final String InfoDatabaseName = "Info.db";
	public static final String WorkDatabaseName = "Work.db";

	public static final String fileInfoName = "Info";
    public static final String fileInfoExtension = ".db";
	
	/**
	 * Used both as the asset name to copy and as the file name under the app's databases folder,
	 * so the two must match.
	 */
	private String databaseName = ""; //имя файла с БД для этого класса
	private MainDBHelper DBHelper;

	private Context context;
	private SQLiteDatabase database;

    private ProductTable productTable; // класс для таблицы с продуктами
    private SportStopwatchTable sportStopwatchTable; // класс для таблицы со спортом по секундомеру
    private SportPowerTable sportPowerTable; // класс для таблицы с силовым спортом
    
    public static final String[] localesArray = {"ru", "en", "uk", "pl", "de"};

	/**
	 * Does not touch the file; nothing is usable until open() or openNotCopy() has run init().
	 */
	public InfoDatabase(Context context, String databaseName){
		this.context = context;
		DBHelper = new MainDBHelper(this.context, databaseName, null, VERSION);
		this.databaseName = databaseName;
	}
	
	/**
	 * Copies the bundled asset over the local file when the file is missing or its version differs
	 * from VERSION, then opens it and builds the table objects. A file that cannot be opened reads
	 * as version 0 and is therefore replaced too.
	 */
	public void open() throws android.database.SQLException {
		File dbFile = context.getDatabasePath(databaseName);
        int version = 0;

        if (dbFile.exists()) //если файл существует, то проверяем его версию БД
            version = DBHelper.checkDatabase(dbFile);

        // Re-checks existence after the version check, so a missing file always leads to a copy
        // even though version stays 0.
        if (!(dbFile.exists()) || (version != VERSION)) {   //копируем файл, если его нет, или если обнаружили другую версию БД
            DBHelper.copyDataBase(databaseName);
        }
		// The copy must finish before this call, because the helper opens whatever file is on
		// disk; onCreate and onUpgrade are empty, so the helper itself never builds or migrates
		// the schema.
		database = DBHelper.getWritableDatabase();
	    init();
	}
	
	/**
	 * Opens the current file as it is, without the version check or copy, for files this code
	 * writes itself, such as those filled by the generate methods.
	 */
	public void openNotCopy() throws SQLException {
		database = DBHelper.getWritableDatabase();
        init();
	}
	
	/**
	 * Throws a NullPointerException if neither open method has run, because database is still
	 * null.
	 */
	public void close() {
	    if (database.isOpen())
	    	database.close();
	}

	/**
	 * Table objects hold the database instance from this moment, so they must be rebuilt after
	 * every reopen.
	 */
	private void init() {
        //создание объектов таблиц
        productTable = new ProductTable(database);
        sportStopwatchTable = new SportStopwatchTable(database);
        sportPowerTable = new SportPowerTable(database);
	}

	//заполнение списка продуктов
	public void generateProductTable(MainDBAdapter mainDBAdapter, String locale, boolean needObfuscate) {
		ArrayList<Product> productsList;

		this.beginTransaction();
		//генерация новых продуктов
		productsList = mainDBAdapter.getAllFood();
		for (int i = 0; i < productsList.size(); i++) {
			Product product = productsList.get(i);
			product.setLocale(locale);
			productTable.insertProduct(product, needObfuscate);
		}
		// endTransaction here always marks success, so any rows inserted before a thrown exception
		// are not rolled back through this path.
		this.endTransaction();
        // VACUUM cannot run inside a transaction, so it must stay after endTransaction.
        this.vacuum();
	}

	//генерация списка спорта с использованием секундомера
	public void generateSportStopwatchTable(MainDBAdapter mainDBAdapter, String locale, boolean needObfuscate) {
		ArrayList<SportStopwatch> sportHeightLengthList;
		SportStopwatch sportStopwatch;

		this.beginTransaction();
		//генерация новых видов спорта без длины
		sportHeightLengthList = mainDBAdapter.getAllSportStopwatch();
		for (int i = 0; i < sportHeightLengthList.size(); i++) {
            sportStopwatch = sportHeightLengthList.get(i);
            sportStopwatch.setLocale(locale);
			sportStopwatchTable.insert(sportStopwatch);
		}
		this.endTransaction();
        this.vacuum();
	}

    //генерация списка спорта с использованием длины
    public void generateSportPowerTable(MainDBAdapter mainDBAdapter, String locale, boolean needObfuscate) {
        ArrayList<SportPower> sportLengthList;
        SportPower sportLengthProtect;

        this.beginTransaction();
        //генерация новых видов спорта с длиной
        sportLengthList = mainDBAdapter.getAllSportPower();
        for (int i = 0; i < sportLengthList.size(); i++) {
            sportLengthProtect = sportLengthList.get(i);
            sportLengthProtect.setLocale(locale);
            sportPowerTable.insert(sportLengthProtect);
        }
        this.endTransaction();
        this.vacuum();
    }

    public ProductTable getProductTable() {
        return productTable;
    }

    public SportStopwatchTable getSportStopwatchTable() {
        return sportStopwatchTable;
    }

    public SportPowerTable getSportPowerTable() {
        return sportPowerTable;
    }
	
	//проверка наличия таблицы с таким названием
	public boolean isHaveTable(String tableName){
		// Проверяем есть ли в БД таблица
		String[] columns = new String[] {"name"};
        String table = "sqlite_master";
        String selection = "name = ?";
        String[] selectionArgs = { tableName };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        
		// sqlite_master holds indexes, views and triggers as well, so any schema object with this
		// name counts as found. The cursor is not closed here.
		Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		
		if ((cursor.moveToFirst())) 
			return true; //если таблица существует то true
		else
			return false; //если таблицы не существует то false
	}

	public void beginTransaction(){
	     database.beginTransaction();
	}
	
	/**
	 * Always commits; callers cannot signal failure through this pair.
	 */
	public void endTransaction(){
	     database.setTransactionSuccessful();
	     database.endTransaction();
	}

    //сжатие файла БД
	public void vacuum(){
	     database.execSQL("VACUUM;");
	}

    /**
     * Returns matches from all locales, current language first, then the rest in localesArray
     * order; within each locale stopwatch sports come before power sports. If the current language
     * is not in localesArray, the order stays unchanged.
     */
    public ArrayList<Sport> getSport(String nameSearch) {
        ArrayList<Sport> sportList = new ArrayList<>();

        //получаем текущий язык и этот язык записываем в начало списка
        String currentLanguage = Localizer.getLanguage(context);
        ArrayList<String> searchLocalesList = new ArrayList<>(Arrays.asList(localesArray));
        for (int i = 0; i < searchLocalesList.size(); i++) {
            String locale = searchLocalesList.get(i);
            if (locale.equals(currentLanguage))  {
                // Changing the list while iterating is harmless here only because the match moves
                // to index 0, at or before i, so no element is skipped; at most one entry can
                // match.
                searchLocalesList.remove(locale);
                searchLocalesList.add(0,locale);
            }
        }

        //постепенно добавляем результаты поиска по всем локалям
        for (int i = 0; i < searchLocalesList.size(); i++) {
            String locale = searchLocalesList.get(i);
            sportList.addAll(getSportStopwatchTable().getSport(nameSearch, locale));
            sportList.addAll(getSportPowerTable().getSport(nameSearch, locale));
        }

        return sportList;
    }

    /**
     * Same ordering as getSport but without a name filter. Example: with current language "pl" the
     * order is pl, ru, en, uk, de.
     */
    public ArrayList<Sport> getAllSport() {
        ArrayList<Sport> sportList = new ArrayList<>();

        //получаем все локали в виде списка
        ArrayList<String> searchLocalesList = new ArrayList<>(Arrays.asList(localesArray));

        //получаем текущий язык и этот язык записываем в начало списка
        String currentLanguage = Localizer.getLanguage(context);
        for (int i = 0; i < searchLocalesList.size(); i++) {
            String locale = searchLocalesList.get(i);
            if (locale.equals(currentLanguage))  {
                searchLocalesList.remove(locale);
                searchLocalesList.add(0,locale);
            }
        }

        for (int i = 0; i < searchLocalesList.size(); i++) {
            String locale = searchLocalesList.get(i);
            sportList.addAll(getSportStopwatchTable().getAllSport(locale));
            sportList.addAll(getSportPowerTable().getAllSport(locale));
        }

        return sportList;
    }

	
	//класс-помощник для файла с БД
	public static class MainDBHelper extends SQLiteOpenHelper{

        private Context context;

        /**
         * Keeps the context for asset access and for resolving the database path while copying.
         */
        public MainDBHelper(Context context, String name,
					SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
            this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {  }

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		//метод для копирования файла с БД из assets в папку баз данных
		public void copyDataBase(String databaseName) {
			try {
				//Open your local db as the input stream
		    	InputStream myInput = context.getAssets().open(databaseName);		    	
		    	File newFile = context.getDatabasePath(databaseName);
		    	File newFolder = newFile.getParentFile();
		    	
		    	//создаем папку, если она не создана
		    	if (!newFolder.exists()) {
		    		// The databases folder may not exist on a fresh install, and FileOutputStream
		    		// does not create parent folders.
		    		newFolder.mkdirs();
				}
		        // Open the empty db as the output stream
		        OutputStream myOutput = new FileOutputStream(newFile, false);

		        // transfer bytes from the inputfile to the outputfile
		        byte[] buffer = new byte[1024];
		        int length;
		        while ((length = myInput.read(buffer))>0){
		            myOutput.write(buffer, 0, length);
		        }

		        //Close the streams
		        myOutput.flush();
		        myOutput.close();
		        myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
				context.getDatabasePath(databaseName).delete();
				throw new SQLException(e.toString());
			}

		}

        @Override
        public SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }

        /**
         * Returns the file's user_version, or 0 if it cannot be opened, which makes open() treat
         * the file as outdated.
         */
        public int checkDatabase(File dbFile) {
			SQLiteDatabase checkDB = null;
			int version = 0;
			try{
		    	checkDB = SQLiteDatabase.openDatabase(
		    			dbFile.getPath(), 
		    			null, 
		    			SQLiteDatabase.OPEN_READWRITE);
			}catch(SQLiteException e){
			}
			
			//проверяем версию БД
			if(checkDB != null){
            	version = checkDB.getVersion();
				checkDB.close();
			}
			
			return version;
		}

        
	}

}
