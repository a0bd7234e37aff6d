/*
 * Copies data from a second user database file, Import.db, into the app's own user database while
 * a dialog shows progress. onCreateDialog opens both databases, and onStart runs an AsyncTask
 * whose doInBackground calls checkLocale and then a fixed series of import methods in order. Each
 * import method reads rows from importDb, skips rows the user database already has where it
 * checks, writes the rest to userDb, and reports through updateProgress. The progress call carries
 * three integers: an index into importNames, the current position and the total. When the task
 * finishes, or when Stop is pressed, the target fragment gets RESULT_OK and the dialog closes.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.database.user.table.CloudProductTable;
import com.obvolix.caloriecount.database.user.table.DeletedProductTable;
import com.obvolix.caloriecount.database.user.table.PreferencesTable;
import com.obvolix.caloriecount.database.user.table.RatingTable;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Measurement;
import com.obvolix.caloriecount.object.Portion;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.ProductString;
import com.obvolix.caloriecount.object.Rating;
import com.obvolix.caloriecount.object.Sport;
import com.obvolix.caloriecount.object.SportStopwatch;
import com.obvolix.caloriecount.object.SportString;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class ImportDF extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Fragment tag that callers can use when showing this dialog.
	 */
	public static final String TAG = "importDF";
	/**
	 * Created again on each onStart; onPause and the cancellation checks inside the import methods
	 * use it.
	 */
	private ImportTask task;
	/**
	 * Source database, opened in onCreateDialog and closed in onPostExecute.
	 */
	private UserDBAdapter importDb;
	/**
	 * Destination database, taken from the application object, so this fragment does not open or
	 * close it.
	 */
	private UserDBAdapter userDb;
	private TextView name;
	/**
	 * Label text for each import step, indexed by the first value passed to updateProgress.
	 */
	private String[] importNames;
	/**
	 * Set by checkLocale from the Language table, or reset to "ru" when that table is absent.
	 */
	private String locale = "ru";

	/**
	 * The arguments bundle is empty; the target fragment and request code must be set by the
	 * caller, because onClick and onPostExecute call getTargetFragment().
	 */
	public static ImportDF newInstance() {
		ImportDF frag = new ImportDF();
		frag.setArguments(new Bundle());
		return frag;
	}

	public interface OnImportListener {
		void onImportFinished();
	}

	public ImportDF() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The positive button is labelled Stop and is handled by onClick in this class.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.TitleImportDF))
				.setPositiveButton(getResources().getString(R.string.Stop),
						this);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.import_dialog, null);
		alert.setView(view);
		// The user database comes from the CalorieCount application, so the activity's application
		// must be that class or this cast throws.
		CalorieCount appState = (CalorieCount) getActivity().getApplication();
		userDb = appState.getUserDatabase();
		importDb = new UserDBAdapter(getContext(), "Import.db");
		importDb.open();
		importNames = getResources().getStringArray(R.array.ImportNames);
		name = (TextView) view.findViewById(R.id.name);
		return alert.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		task = new ImportTask();
		// A task built on the line above is always PENDING, so this check always passes and
		// execute runs.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			task.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(false) does not interrupt the worker thread; the import loops stop only where
		// they poll isCancelled().
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(false);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Stop ends the dialog and reports RESULT_OK to the target even if the import has not
		// finished.
		case Dialog.BUTTON_POSITIVE:
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, new Intent());
			dismiss();
			break;
		case Dialog.BUTTON_NEGATIVE:
			break;
		case Dialog.BUTTON_NEUTRAL:
		default:
			break;
		}
	}

	private class ImportTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Public bridge to the protected publishProgress, so the outer class's import methods can
		 * post progress from the background thread.
		 */
		public void updateProgress(Integer... params) {
			publishProgress(params);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			int what = progress[0];
			int progressValue = progress[1];
			int maxValue = progress[2];
			String count = "(" + Integer.toString(progressValue) + "/"
					+ Integer.toString(maxValue) + ")";
			String nam = importNames[what] + " " + count;
			name.setText(nam);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The order matters: products run before portions and diary, and the profile step
			// rebuilds the used eatings before importDiary maps diary eatings. vacuum runs even
			// when the import database is not open, and the result is always true.
			if (importDb.isOpen()) {
				checkLocale();
				importProducts(this);
				importPortions(this);
				importSports(this);
				importEatings(this);
				importMeasurements(this);
				importDeletedProducts(this);
				importEditedProducts(this);
				importCloudProducts(this);
				importRatings(this);
				importFavoriteProducts(this);
				importLastProducts(this);
				importLastSports(this);
				importFavoriteSports(this);
                importProfile(this);
				importDiary(this);
			}
			userDb.vacuum();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				String toast = getResources().getString(R.string.ToastImportDone);
				Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
			}
			importDb.close();
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, new Intent());
			dismiss();
		}
	}

	private void checkLocale() {
		// Besides reading the locale, this step rewrites names inside importDb itself so the later
		// import steps see matching names.
		if (importDb.isHaveTable("Language")) {
			locale = importDb.getLocale();
		} else {
			locale = "ru";
		}
		if (importDb.isHaveTable("Measurement") && !task.isCancelled()) {
			ArrayList<Measurement> measures = new ArrayList<>();
			measures.addAll(importDb.getMeasurementTable().getAllMeasurements());
			String[] names = getResources().getStringArray(
					R.array.MeasurementNames);
			// Measurements are renamed by position. Only the first names.length rows get a new
			// name; any further rows keep their own.
			for (int i = 0; i < measures.size(); i++) {
				Measurement measure = measures.get(i);
				if (i < names.length) {
					String name = names[i];
					importDb.getMeasurementTable().updateMeasurementName(
							measure.getId(), name);
				}
			}
			measures.clear();
			measures.addAll(userDb.getMeasurementTable().getAllMeasurements());
			String category = getString(R.string.CategoryMeasurement);
			// For each measurement in the user database, the import database's diary rows are
			// updated with the measurement category.
			for (int i = 0; i < measures.size(); i++) {
				Measurement measure = measures.get(i);
				importDb.getDiaryTable().updateMeasurementName(measure,
						category);
			}
			importDb.getDiaryTable().updateCategorySport();
		}
	}

	private void importProducts(ImportTask task) {
		if (importDb.isHaveTable("Product")
				&& !task.isCancelled()) {
			// Products are imported only when the import file has both a Product table and a
			// Recipe table.
			if (importDb.isHaveTable("Recipe")) {
				ArrayList<Product> products = importDb.getProductTable()
						.getAllProducts();
				ArrayList<ProductString> productStrings = importDb
						.getProductTable().getAllProductStrings();
				ArrayList<Ingredient> ingredients = new ArrayList<>();
				// Products and their strings are paired by list index, so the two lists must be
				// the same length and in the same order.
				for (int i = 0; i < products.size(); i++) {
					if (task.isCancelled()) {
						break;
					}
					Product product = products.get(i);
					// The database name is set before the copy, so the copy keeps the new name but
					// also keeps the imported id after product's id is replaced.
					product.setDatabaseName("User.db");
					Product copy = product.copy();
					ProductString productString = productStrings.get(i);
					// Deduplication is by the product's string; a product that already exists is
					// skipped along with its portions.
					if (!userDb.getProductTable().isHaveProduct(productString)) {
						ingredients.clear();
						ingredients = importDb.getRecipeTable()
								.getRecipeIngredients(product);
						// More than one ingredient means a recipe, saved inside a transaction.
						// Otherwise the product is inserted and takes the new row id, so its
						// portions link to the user row.
						if (ingredients.size() > 1) {
							userDb.beginTransaction();
							userDb.getRecipeTable()
									.saveRecipe(product, ingredients);
							userDb.endTransaction();
						} else {
							int id = (int) userDb.getProductTable()
									.insertProduct(product);
							product.setId(id);
						}
						ArrayList<Portion> portions = importDb
								.getPortionTable().getPortions(copy);
						for (int j = 0; j < portions.size(); j++) {
							Portion portion = portions.get(j);
							userDb.getPortionTable().insertPortion(product,
									portion);
						}
					}
					// Progress is posted on even indices only. Example: 5 products report (0/5),
					// (2/5) and (4/5).
					if (products.size() > 0 && i % 2 == 0) {
						task.updateProgress(1, i, products.size());
					}
				}
			}
		}
	}

	private void importSports(ImportTask task) {
		if (importDb.isHaveTable("Sport") && !task.isCancelled()) {
			ArrayList<Sport> sports = importDb.getSportTable().getAllSport();
			ArrayList<SportString> sportStrings = importDb.getSportTable()
					.getAllSportStrings();
			// The loop runs over the strings and indexes sports with the same i; each sport must
			// be a SportStopwatch or the cast throws.
			for (int i = 0; i < sportStrings.size(); i++) {
				if (task.isCancelled()) {
					break;
				}
				SportStopwatch sport = (SportStopwatch) sports.get(i);
				SportString sportString = sportStrings.get(i);
				if (!userDb.getSportTable().isHaveSport(sportString)) {
					userDb.getSportTable().insertNewSport(sport);
				}
				if (sports.size() > 0 && i % 2 == 0) {
					task.updateProgress(2, i, sportStrings.size());
				}
			}
		}
	}

	private void importEatings(ImportTask task) {
		if (importDb.isHaveTable("Eatings") && !task.isCancelled()) {
			ArrayList<Diary> eatings = importDb.getEatingTable()
					.getAllEatings();
			for (int i = 0; i < eatings.size(); i++) {
				if (task.isCancelled()) {
					break;
				}
				Diary eat = eatings.get(i);
				// Each past eating is re-added with its eating name, weight and date. There is no
				// duplicate check, so rows the user already has are inserted again.
				userDb.getEatingTable().insertUsedEating(eat.getEating(),
						eat.getWeight(), eat.getDate());
			}
		}
	}

	private void importMeasurements(ImportTask task) {
		if (importDb.isHaveTable("Measurement") && !task.isCancelled()) {
			ArrayList<Measurement> measurements = new ArrayList<>();
			measurements.addAll(importDb.getMeasurementTable()
					.getAllMeasurements());
			String categoryMeasurement = getResources().getString(
					R.string.CategoryMeasurement);
			// Every measurement is written to the diary with today's date. java.sql.Date.toString
			// gives the yyyy-mm-dd form.
			Date date = new Date(Calendar.getInstance().getTimeInMillis());
			for (int i = 0; i < measurements.size(); i++) {
				if (task.isCancelled()) {
					break;
				}
				Measurement measurement = measurements.get(i);
				Diary diary = new Diary();
				diary.setDate(date.toString());
				diary.setEating(categoryMeasurement);
				diary.setName(measurement.getName());
				// The diary row stores the measurement id in the weight field and the measurement
				// value in the calorie field.
				diary.setWeight(measurement.getId());
				diary.setCalorie(measurement.getValue());
				userDb.getDiaryTable().insertUserMeasurement(diary);
				userDb.getMeasurementTable().updateMeasurementUsing(measurement);
				if (measurements.size() > 0) {
					task.updateProgress(3, i, measurements.size());
				}
			}
		}
	}

	private void importDeletedProducts(ImportTask task) {
		if (importDb.isHaveTable("DeletedProduct")) {
			ArrayList<Product> deletedProducts = importDb
					.getDeletedProductTable().getAllDeletedProducts();
			DeletedProductTable delProdTable = userDb.getDeletedProductTable();
			for (int i = 0; i < deletedProducts.size(); i++) {
				Product delProd = deletedProducts.get(i);
				// Each product deleted in the import file is also deleted from the main product
				// set here.
				delProdTable.deleteProductFromMain(delProd);
				task.updateProgress(4, i, deletedProducts.size());
			}
		}
	}

	private void importEditedProducts(ImportTask task) {
		if (importDb.isHaveTable("EditedProduct")) {
			ArrayList<Product> products = new ArrayList<>();
			products.addAll(importDb.getEditedProductTable()
					.getAllEditedProducts());
			for (int i = 0; i < products.size(); i++) {
				Product product = products.get(i);
				userDb.getEditedProductTable().insertEditedProductFromMain(
						product);
				// Progress is posted every 20th product, starting at index 0.
				if (i % 20 == 0) {
					task.updateProgress(5, i, products.size());
				}
			}
		}
	}

	private void importProfile(ImportTask task) {
        // The profile reader wraps the import database's raw database handle directly.
        PreferencesTable profile = new PreferencesTable(importDb.getDatabase());
		if (importDb.isHaveTable("Preferences") && !task.isCancelled()) {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor prefsEditor = prefs.edit();
			task.updateProgress(6, 1, 1);

			// Each setting uses the imported value when there is one, then the current preference,
			// then a built-in default. Everything is staged in the editor and written by the
			// single commit at the end.
			int genderId = prefs.getInt("gender.id", 0);
			genderId = profile.getInt("gender.id", genderId);
			prefsEditor.putInt("gender.id", genderId);

			int caloryNeed = prefs.getInt("caloryNeed", 1400);
			caloryNeed = profile.getInt("caloryNeed", caloryNeed);
			prefsEditor.putInt("caloryNeed", caloryNeed);

			float protein = prefs.getFloat("protein.percent", 20);
			protein = profile.getFloat("protein.percent", protein);
			prefsEditor.putFloat("protein.percent", protein);

			float fat = prefs.getFloat("fat.percent", 30);
			fat = profile.getFloat("fat.percent", fat);
			prefsEditor.putFloat("fat.percent", fat);

			float uglv = prefs.getFloat("uglevod.percent", 50);
			uglv = profile.getFloat("uglevod.percent", uglv);
			prefsEditor.putFloat("uglevod.percent", uglv);

			int delta = prefs.getInt("delta", 0);
			delta = profile.getInt("delta", delta);
			prefsEditor.putInt("delta", delta);

			String birthdate = prefs.getString("birthdate", "01.01.2000");
			birthdate = profile.getString("birthdate", birthdate);
			prefsEditor.putString("birthdate", birthdate);

			int height = prefs.getInt("heightInt", 170);
			height = profile.getInt("heightInt", height);
			prefsEditor.putInt("heightInt", height);

			float weight = prefs.getFloat("weightFloat", 67.8F);
			weight = profile.getFloat("weightFloat", weight);
			prefsEditor.putFloat("weightFloat", weight);

			// Custom eatings are stored as one string. Entries are separated by "#!#", and inside
			// an entry the part after "#%#" is its id.
			String eatingsList = profile.getString("eatingsList", "");
			if (!eatingsList.isEmpty()) {
				Localizer loc = Localizer.newInstance(getActivity());
				ArrayList<String> oldEatings = loc
						.getOldInnerEatings(getActivity());
				ArrayList<String> oldCustomEatings = new ArrayList<>();
				String[] eatingsArr = eatingsList.split("#!#");
				for (String anEatingsArr : eatingsArr) {
					if (!anEatingsArr.isEmpty()) {
						oldCustomEatings.add(anEatingsArr);
					}
				}
				for (int i = 0; i < oldCustomEatings.size(); i++) {
					String eating = oldCustomEatings.get(i);
					String[] eat = eating.split("#%#");
					if (eat.length > 1) {
						String id = eat[1];
						// Built-in eatings (ids 0-4) are skipped, custom ones are kept
						if (!(id.equals("0") || id.equals("1") || id.equals("2")
								|| id.equals("3") || id.equals("4"))) {
							// A kept eating is inserted at its own list position when that index
							// fits, and appended otherwise. This keeps the order the import file
							// used.
							if (i < oldEatings.size()) {
								oldEatings.add(i, eating);
							} else {
								oldEatings.add(eating);
							}
						}
					}
				}
				// Custom eatings already in use on this device are merged by the same rule, after
				// the imported ones.
				ArrayList<String> usedEatingsList = loc
						.getUsedEatings(getActivity());
				for (int i = 0; i < usedEatingsList.size(); i++) {
					String eating = usedEatingsList.get(i);
					String[] eat = eating.split("#%#");
					if (eat.length > 1) {
						String id = eat[1];
						if (!(id.equals("0") || id.equals("1") || id.equals("2")
								|| id.equals("3") || id.equals("4"))) {
							if (i < oldEatings.size()) {
								oldEatings.add(i, eating);
							} else {
								oldEatings.add(eating);
							}
						}
					}
				}
				// Duplicates are removed while keeping the first occurrence. s is advanced before
				// the inner scan, and p-- rechecks the slot that a removal shifted down. Example:
				// [A, B, A, C, B] becomes [A, B, C].
				int s = 0;
				while (s < oldEatings.size()) {
					String eat = oldEatings.get(s);
					for (int p = ++s; p < oldEatings.size(); p++) {
						String eat2 = oldEatings.get(p);
						if (eat.equals(eat2)) {
							oldEatings.remove(p);
							p--;
						}
					}
				}
				loc.saveUsedEatings(oldEatings, getActivity());
			}

			prefsEditor.commit();
		}
	}

	private void importDiary(ImportTask task) {
		Localizer loc = Localizer.newInstance(getActivity());
		if (importDb.isHaveTable("Diary") && !task.isCancelled()) {
			ArrayList<Diary> diary = importDb.getDiaryTable().getAllDiary();
			// Diary eatings that end in "#%#" plus an index are replaced by the name at that index
			// in the old built-in list. Example: "...#%#2" becomes oldEatings.get(2).
			ArrayList<String> oldEatings = loc.getOldInnerEatings(getActivity());
			ArrayList<String> eatingsForParsing = new ArrayList<>();
			for (int i = 0; i < oldEatings.size(); i++) {
				eatingsForParsing.add("#%#" + Integer.toString(i));
			}
			for (int i = 0; i < diary.size(); i++) {
				Diary diary1 = diary.get(i);
				for (int p = 0; p < eatingsForParsing.size(); p++) {
					if (diary1.getEating().endsWith(eatingsForParsing.get(p))) {
						diary1.setEating(oldEatings.get(p));
					}
				}
			}
			ArrayList<Diary> definitelyHaveDiary = userDb.getDiaryTable()
					.getAllDiary();
			// Each imported row that matches an existing row on date, eating, name and weight is
			// dropped, and the matching row is used up. Example: two identical imported rows
			// against one existing row leave one row to import.
			for (int i = 0; i < diary.size(); i++) {
				if (task.isCancelled()) {
					break;
				}
				Diary diary1 = diary.get(i);
				for (int p = 0; p < definitelyHaveDiary.size(); p++) {
					Diary def = definitelyHaveDiary.get(p);
					if (diary1.getDate().equals(def.getDate())
							&& diary1.getEating().equals(def.getEating())
							&& diary1.getName().equals(def.getName())
							&& diary1.getWeight() == def.getWeight()) {
						diary.remove(diary1);
						definitelyHaveDiary.remove(def);
						// The imported row was removed at i, so i is stepped back to look at the
						// row that moved into that slot.
						i--;
						break;
					}
				}
			}
			ArrayList<String> specialCategories = getSpecialCategories();
			boolean transactionStarted = false;
			// Writes are grouped in transactions. One opens whenever none is open and closes at
			// each i that is a multiple of 100. So row 0 is alone, then rows 1–100 and 101–200 are
			// grouped, and the last partial group is closed below.
			for (int i = 0; i < diary.size(); i++) {
				if (task.isCancelled()) {
					break;
				}
				if (!transactionStarted) {
					userDb.beginTransaction();
					transactionStarted = true;
				}
				Diary diary1 = diary.get(i);
				// Special categories are checked before water, so a special row is never routed as
				// water.
				if (isSpecialCategory(diary1, specialCategories)) {
					userDb.getDiaryTable().importSpecialDiaryLine(diary1);
				} else if (diary1.isWater()) {
					userDb.getDiaryTable().insertWater(diary1, true);
				} else {
					userDb.getDiaryTable().importDiaryLine(diary1);
				}
				if (i % 100 == 0) {
					userDb.endTransaction();
					transactionStarted = false;
					task.updateProgress(0, i, diary.size());
				}
			}
			if (transactionStarted) {
				userDb.endTransaction();
			}
		}
	}

	private void importFavoriteProducts(ImportTask task) {
		if (importDb.isHaveTable("FavoriteProduct")) {
			ArrayList<Product> favoriteProducts = new ArrayList<>();
			favoriteProducts.addAll(importDb.getFavoriteProductTable()
					.getFavoriteProducts());
			for (int i = 0; i < favoriteProducts.size(); i++) {
				Product product = favoriteProducts.get(i);
				userDb.getFavoriteProductTable().insertFavoriteProduct(product);
				task.updateProgress(7, i, favoriteProducts.size());
			}
		}
	}

	private void importLastProducts(ImportTask task) {
		if (importDb.isHaveTable("LastProduct")) {
			ArrayList<Product> lastProducts = new ArrayList<>();
			Calendar calendar = Calendar.getInstance();
			Date today = new Date(calendar.getTimeInMillis());
			// The window runs from 15 days ago to today. Each product found in it is saved again
			// with today's date.
			calendar.add(Calendar.DAY_OF_YEAR, -15);
			Date fifteenthDay = new Date(calendar.getTimeInMillis());
			lastProducts.addAll(importDb.getLastProductTable().getLastProducts(
					today.toString(), fifteenthDay.toString()));
			for (int i = 0; i < lastProducts.size(); i++) {
				Product product = lastProducts.get(i);
				userDb.getLastProductTable().insertLastProduct(product,
						today.toString());
				task.updateProgress(8, i, lastProducts.size());
			}
		}
	}

	private void importLastSports(ImportTask task) {
		if (importDb.isHaveTable("LastSport")) {
			ArrayList<Sport> lastSports = new ArrayList<>();
			Calendar calendar = Calendar.getInstance();
			Date today = new Date(calendar.getTimeInMillis());
			calendar.add(Calendar.DAY_OF_YEAR, -15);
			Date fifteenthDay = new Date(calendar.getTimeInMillis());
			lastSports.addAll(importDb.getLastSportTable().getLastSports(
					today.toString(), fifteenthDay.toString()));
			for (int i = 0; i < lastSports.size(); i++) {
				Sport sport = lastSports.get(i);
				userDb.getLastSportTable()
						.insertLastSport(sport, today.toString());
				// Last sports use progress label 10 and favorite sports use label 9, even though
				// last sports run first.
				task.updateProgress(10, i, lastSports.size());
			}
		}
	}

	private void importFavoriteSports(ImportTask task) {
		if (importDb.isHaveTable("FavoriteSport")) {
			ArrayList<Sport> favoriteSports = new ArrayList<>();
			favoriteSports.addAll(importDb.getFavoriteSportTable()
					.getFavoriteSports());
			for (int i = 0; i < favoriteSports.size(); i++) {
				Sport sport = favoriteSports.get(i);
				userDb.getFavoriteSportTable().insertFavoriteSport(sport);
				task.updateProgress(9, i, favoriteSports.size());
			}
		}

	}

	private void importPortions(ImportTask task) {
		if (importDb.isHaveTable("Portion")) {
			ArrayList<Portion> definitelyHavePortions = new ArrayList<>();
			definitelyHavePortions.addAll(userDb.getPortionTable()
					.getAllPortions());
			ArrayList<Portion> portionsForCheck = new ArrayList<>();
			portionsForCheck.addAll(importDb.getPortionTable().getAllPortions());
			// Portions whose database name is "User.db" are removed first, and i-- keeps the index
			// on the element that shifted into the removed slot.
			for (int i = 0; i < portionsForCheck.size(); i++) {
				Portion portion = portionsForCheck.get(i);
				if (portion.getDatabaseName().equals("User.db")) {
					portionsForCheck.remove(i);
					i--;
				}
			}
			for (int i = 0; i < portionsForCheck.size(); i++) {
				Portion portionForCheck = portionsForCheck.get(i);
				boolean isHave = false;
				// A portion counts as present only if name, product id, weight and database name
				// all match. Each existing portion can match only once because it is removed when
				// matched.
				for (int p = 0; p < definitelyHavePortions.size(); p++) {
					Portion portion = definitelyHavePortions.get(p);
					if (portionForCheck.getName().equals(portion.getName())
							&& portionForCheck.getProductId() == portion
							.getProductId()
							&& portionForCheck.getWeight() == portion
							.getWeight()
							&& portionForCheck.getDatabaseName().equals(
							portion.getDatabaseName())) {
						definitelyHavePortions.remove(portion);
						isHave = true;
						break;
					}
				}
				if (isHave) {
					portionsForCheck.remove(portionForCheck);
					i--;
				}
			}
			for (int i = 0; i < portionsForCheck.size(); i++) {
				Portion portion = portionsForCheck.get(i);
				userDb.getPortionTable().importPortion(portion);
				task.updateProgress(11, i, portionsForCheck.size());
			}
		}
	}

	/**
	 * Category names are read from string resources, so they are in the current app language.
	 */
	private ArrayList<String> getSpecialCategories() {
		ArrayList<String> specialCategories = new ArrayList<String>();
		specialCategories
				.add(getString(R.string.CategoryDiaryNormaCalorie));
		specialCategories.add(getString(R.string.CategoryDiaryWeight));
		specialCategories.add(getString(R.string.CategoryMeasurement));
		specialCategories.add(getString(R.string.CategoryDiaryComment));
		return specialCategories;
	}

	private boolean isSpecialCategory(Diary diary,
									  ArrayList<String> specialCategories) {
		boolean isSpecial = false;
		for (int i = 0; i < specialCategories.size(); i++) {
			String category = specialCategories.get(i);
			// Matching is an exact string comparison of the diary row's eating against each
			// category.
			if (diary.getEating().equals(category)) {
				isSpecial = true;
				break;
			}
		}
		return isSpecial;
	}

	private void importRatings(ImportTask task) {
		if (importDb.isHaveTable("Rating")) {
			ArrayList<Rating> ratings = importDb.getRatingTable()
					.getAllRatings();
			RatingTable ratTable = userDb.getRatingTable();
			for (Rating rating : ratings) {
				ratTable.updateRating(rating);
				// indexOf returns the first equal element, so equal ratings can repeat an earlier
				// progress position.
				task.updateProgress(12, ratings.indexOf(rating), ratings.size());
			}
		}
	}

	private void importCloudProducts(ImportTask task) {
		if (importDb.isHaveTable("CloudProduct")) {
			ArrayList<Product> cloud = importDb.getCloudProductTable()
					.getAllProducts();
			CloudProductTable cPTable = userDb.getCloudProductTable();
			for (Product product : cloud) {
				// Products are inserted by their own id, and progress uses the same indexOf lookup
				// as ratings.
				cPTable.insertProductById(product);
				task.updateProgress(13, cloud.indexOf(product), cloud.size());
			}
		}
	}

}
