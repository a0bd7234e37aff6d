/*
 * Local SQLite store of product records with nutrition values, a search key, barcode, locale,
 * document and source database name. Lookups build each Product through parseProduct; search
 * methods also ask RecipeTable whether a recipe exists for each product. Nutrition values are
 * written as six-decimal text through dec6. The search key is the lower-case name with diacritics
 * replaced. Writes are upserts: try an update first and insert only when no row matched.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.object.ProductString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CloudProductTable {
	public final static String tableName = "CloudProduct";
	/**
	 * The query methods locate columns by name through getColumnIndex, so this order does not
	 * matter to them, but it does set which columns a cursor holds.
	 */
	private final String[] tableColumns = new String[] { 
			Column.id
			, Column.name
			, Column.protein
			, Column.fat
			, Column.uglevod
			, Column.calorie
			, Column.nameSearch
			, Column.barcode
			, Column.locale
			, Column.document
			, Column.databaseName
	};

	private static class Column {
		private static final String id = "_id";
		private static final String name = "Name";
		private static final String protein = "Protein";
		private static final String fat = "Fat";
		private static final String uglevod = "Uglevod";
		private static final String calorie = "Calorie";
		private static final String nameSearch = "NameSearch";
		private static final String barcode = "Barcode";
		private static final String locale = "Locale";
		private static final String document = "Document";
		private static final String databaseName = "DatabaseName";
	}
	
	private SQLiteDatabase database;
	private DecimalFormat dec6;
	
	public CloudProductTable(SQLiteDatabase database) {
		this.database = database;
		
		// Locale.US plus an explicit '.' keep the decimal point stable whatever the device locale,
		// so a value of 2.5 is written as 2.500000 and not 2,500000.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator('.');
		
		dec6 = new DecimalFormat("0.000000", symbols);
	}
	
	/**
	 * Substring search on NameSearch, sorted by it. The caller is expected to pass text already
	 * normalised like the stored key, since the column is lower-case with diacritics replaced. An
	 * empty string matches every row.
	 */
	public ArrayList<Product> getProduct(String inputFood) {
		ArrayList<Product> productList = new ArrayList<Product>();
		
		String strQuery = Column.nameSearch + " LIKE ?";
		
		// inputFood is bound as a parameter, but any % or _ inside it still act as LIKE wildcards.
		Cursor cursor = database.query(tableName, tableColumns, strQuery, new String[] { "%" + inputFood + "%" }, null, null, Column.nameSearch);
		
		RecipeTable recipeTable = new RecipeTable(database);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Product product = new Product();
				
				this.parseProduct(cursor, product);
				// isHaveRecipe stores its result on the product itself, so the returned value is
				// not needed here.
				recipeTable.isHaveRecipe(product);
				productList.add(product);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
		
		return productList;
	}
	
	/**
	 * Barcode is matched as a substring, so a short code also returns products whose longer
	 * barcode contains it.
	 */
	public ArrayList<Product> getProductsWithBarcode(String barcode) {
		ArrayList<Product> productList = new ArrayList<Product>();
		
		String strQuery = Column.barcode + " LIKE ?";
		
		Cursor cursor = database.query(tableName, tableColumns, strQuery, new String[] { "%" + barcode + "%" }, null, null, Column.nameSearch);
		
		RecipeTable recipeTable = new RecipeTable(database);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Product product = new Product();
				
				this.parseProduct(cursor, product);
				recipeTable.isHaveRecipe(product);
				productList.add(product);
				
				cursor.moveToNext();		
			}
		}
		
		cursor.close();
		
		return productList;
	}
	
	/**
	 * When no row has this id, an empty Product is returned, not null, so callers cannot tell a
	 * miss from a blank record by the reference alone.
	 */
	public Product getProductByID(String id) {
		Product product = new Product();
		Cursor cursor = database.query(tableName, tableColumns, Column.id + " = ?", new String[] { id }, null, null, Column.nameSearch);
		
		if (cursor.moveToFirst()) {
			this.parseProduct(cursor, product);
		}
		
		cursor.close();
		
		return product;
	}
	
	/**
	 * Every product sorted by search key. Unlike getProduct, the recipe flag is set explicitly
	 * from isHaveRecipe's return value.
	 */
	public ArrayList<Product> getAllFoodByName() {
		ArrayList<Product> productList = new ArrayList<Product>();
		
		Cursor cursor = database.query(tableName, tableColumns, null, null, null, null, Column.nameSearch);
		
		RecipeTable recipeTable = new RecipeTable(database);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Product product = new Product();
				
				this.parseProduct(cursor, product);
				product.setHaveRecipe(recipeTable.isHaveRecipe(product));
				productList.add(product);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
		
		return productList;
	}
	
	/**
	 * Rows are identified by barcode together with document, so the same barcode from two
	 * documents gives two rows.
	 */
	public long insertProduct(Product product) {
		ContentValues params = new ContentValues();
		
		params.put(Column.name, product.getName());
		params.put(Column.protein, dec6.format(product.getProtein()));
		params.put(Column.fat, dec6.format(product.getFat()));
		params.put(Column.uglevod, dec6.format(product.getUglevod()));
		params.put(Column.calorie, dec6.format(product.getCalorie()));
		params.put(Column.nameSearch, Localizer.replaceDiacritics(product.getLowerCaseName()));
		params.put(Column.barcode, product.getBarcode());
		params.put(Column.locale, product.getLocale());
		params.put(Column.document, product.getDocument());
		params.put(Column.databaseName, product.getDatabaseName());
		
		long result = database.update(tableName, params, Column.barcode + " = ? AND " + Column.document + " = ?"
				, new String[] { product.getBarcode(), product.getDocument() });
		
		// update reports zero rows when nothing matched, and only then is a new row inserted.
		if (result == 0) {
			database.insert(tableName, null, params);
		}
		
		// The result is the number of rows updated, not a row id: 0 means an insert was attempted.
		return result;
	}
	
	public void deleteProduct(Product product) {
		database.delete(tableName, Column.id + " = ?", new String[] { Integer.toString(product.getId()) });
	}
	
	/**
	 * True if some row has the same name and the same text for all four nutrition values. Equality
	 * is on strings, so 12.5 and 12.500000 do not match.
	 */
	public boolean isHaveProduct(ProductString product) {
		boolean result = false;
		
		Cursor cursor = database.query(tableName, tableColumns, Column.name + " = ?", new String[] { product.getName() }
			, null, null, Column.nameSearch);
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				String name = cursor.getString(cursor.getColumnIndex(Column.name));
				String protein = cursor.getString(cursor.getColumnIndex(Column.protein));
				String fat = cursor.getString(cursor.getColumnIndex(Column.fat));
				String uglevod = cursor.getString(cursor.getColumnIndex(Column.uglevod));
				String calorie = cursor.getString(cursor.getColumnIndex(Column.calorie));
				
				// The cursor moves before the comparison, but the values were already read, so the
				// check still uses the current row.
				cursor.moveToNext();
				
				if (name.equals(product.getName())
						&& protein.equals(product.getProtein())
						&& fat.equals(product.getFat())
						&& uglevod.equals(product.getUglevod())
						&& calorie.equals(product.getCalorie())) {
					
					result = true;
					break;
				}
			}
		}
		
		cursor.close();
		
		return result;
	}
		
	/**
	 * Copies every stored column into the given Product. The recipe flag is left untouched.
	 */
	private void parseProduct(Cursor cursor, Product product) {
		int id 					= cursor.getInt(cursor.getColumnIndex(Column.id));
		String name 			= cursor.getString(cursor.getColumnIndex(Column.name));
		float protein 			= cursor.getFloat(cursor.getColumnIndex(Column.protein));
		float fat 				= cursor.getFloat(cursor.getColumnIndex(Column.fat));
		float uglevod 			= cursor.getFloat(cursor.getColumnIndex(Column.uglevod));
		float calorie 			= cursor.getFloat(cursor.getColumnIndex(Column.calorie));
		String nameSearch 		= cursor.getString(cursor.getColumnIndex(Column.nameSearch));
		String barcode 			= cursor.getString(cursor.getColumnIndex(Column.barcode));
		String locale 			= cursor.getString(cursor.getColumnIndex(Column.locale));
		String document 		= cursor.getString(cursor.getColumnIndex(Column.document));
		String databaseName 	= cursor.getString(cursor.getColumnIndex(Column.databaseName));
		
		product.setId(id);
		product.setName(name);
		product.setProtein(protein);
		product.setFat(fat);
		product.setUglevod(uglevod);
		product.setCalorie(calorie);
		product.setLowerCaseName(nameSearch);
		product.setBarcode(barcode);
		product.setLocale(locale);
		product.setDocument(document);
		product.setDatabaseName(databaseName);
	}
	
	/**
	 * Returns every row in database order with no recipe lookup, unlike getAllFoodByName.
	 */
	public ArrayList<Product> getAllProducts() {
		ArrayList<Product> productList = new ArrayList<Product>();
		
		Cursor cursor = database.query(tableName, tableColumns, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Product product = new Product();
				this.parseProduct(cursor, product);
				productList.add(product);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
		
		return productList;
	}
	
	/**
	 * Reads each column as raw text, so numbers keep their stored form. This matches the string
	 * comparison in isHaveProduct.
	 */
	public ArrayList<ProductString> getAllProductStrings() {
		ArrayList<ProductString> productList = new ArrayList<ProductString>();
		
		Cursor cursor = database.query(tableName, tableColumns, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				ProductString product = new ProductString();
				
				String id 				= cursor.getString(cursor.getColumnIndex(Column.id));
				String name 			= cursor.getString(cursor.getColumnIndex(Column.name));
				String protein 			= cursor.getString(cursor.getColumnIndex(Column.protein));
				String fat 				= cursor.getString(cursor.getColumnIndex(Column.fat));
				String uglevod 			= cursor.getString(cursor.getColumnIndex(Column.uglevod));
				String calorie 			= cursor.getString(cursor.getColumnIndex(Column.calorie));
				String nameSearch 		= cursor.getString(cursor.getColumnIndex(Column.nameSearch));
				String barcode 			= cursor.getString(cursor.getColumnIndex(Column.barcode));
				
				product.setId(id);
				product.setName(name);
				product.setProtein(protein);
				product.setFat(fat);
				product.setUglevod(uglevod);
				product.setCalorie(calorie);
				product.setLowerCaseName(nameSearch);
				// Rows from this table are tagged with a fixed source name here instead of the
				// stored DatabaseName; locale and document are not read.
				product.setDatabaseName("UserCloud.db");
				product.setBarcode(barcode);
				
				productList.add(product);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
		
		return productList;
	}
	
	/**
	 * True as soon as any row matches, using a barcode substring together with an exact source
	 * name.
	 */
	public boolean isContainProduct(String barcode, String databaseName) {
		boolean seccess = false;
		
		String query = Column.barcode + " LIKE ? AND " + Column.databaseName + " = ?";
		
		Cursor cursor = database.query(tableName, tableColumns, query, new String[] { "%" + barcode + "%", databaseName }, null, null, Column.nameSearch);
		
		seccess = cursor.moveToFirst();
		
		cursor.close();
		
		return seccess;
	}
	
	/**
	 * Exact match on both document and source name; only the existence of a row is checked.
	 */
	public boolean isContainDocument(String document, String databaseName) {
		boolean seccess = false;
		Cursor cursor = database.query(tableName, tableColumns, Column.document + " = ? " + " AND " + Column.databaseName + " = ?"
				, new String[] { document, databaseName }, null, null, Column.nameSearch);
		seccess = cursor.moveToFirst();
		cursor.close();
		
		return seccess;
	}
	
	/**
	 * Unlike insertProduct, this keeps the caller's _id and upserts by it, so a product copied
	 * from elsewhere keeps its id here.
	 */
	public void insertProductById(Product product) {
		ContentValues params = new ContentValues();
		
		params.put(Column.id, product.getId());
		params.put(Column.name, product.getName());
		params.put(Column.protein, dec6.format(product.getProtein()));
		params.put(Column.fat, dec6.format(product.getFat()));
		params.put(Column.uglevod, dec6.format(product.getUglevod()));
		params.put(Column.calorie, dec6.format(product.getCalorie()));
		params.put(Column.nameSearch, Localizer.replaceDiacritics(product.getLowerCaseName()));
		params.put(Column.barcode, product.getBarcode());
		params.put(Column.locale, product.getLocale());
		params.put(Column.document, product.getDocument());
		params.put(Column.databaseName, product.getDatabaseName());
		
		if (database.update(tableName, params, Column.id + " = ?"
				, new String[] { Integer.toString(product.getId()) }) == 0) {
			database.insert(tableName, null, params);
		}
	}
}
