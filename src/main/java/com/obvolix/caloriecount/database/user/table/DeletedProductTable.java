/*
 * Records products removed from the main product databases, so later listings can hide them. Each
 * record holds the product id, the name of the database it came from, and a search key. Together,
 * id and database name identify a record. The write is an upsert, so deleting the same product
 * twice keeps one row. Readers get back light Product objects holding only id, name and source
 * database.
 */
package com.obvolix.caloriecount.database.user.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvolix.caloriecount.object.Localizer;
import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class DeletedProductTable {
	public final static String tableName = "DeletedProduct";
	private final String[] tableColumns = new String[] { 
			Column.id
			, Column.nameSearch
			, Column.productId
			, Column.nameSearch
			, Column.databaseName
	};

	private static class Column {
		public static final String id 			= "_id";
		public static final String nameSearch 	= "NameSearch";
		public static final String productId 	= "ProductId";
		public static final String databaseName = "DatabaseName";
	}
	
	private SQLiteDatabase database;
	private DecimalFormat dec6;

	public DeletedProductTable(SQLiteDatabase database) {
		this.database = database;

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');

		dec6 = new DecimalFormat("0.000000", symbols);
	}
	
	public String[] getTableColumns() {
		return this.tableColumns;
	}
	
	/**
	 * The search key is the lower-case name with diacritics replaced, the same form used for
	 * product search keys, so text searches line up.
	 */
	public void deleteProductFromMain(Product product) {
		ContentValues params = new ContentValues();
		
		params.put(Column.nameSearch, Localizer.replaceDiacritics(product.getLowerCaseName())); 
		params.put(Column.productId, product.getId());
		params.put(Column.databaseName, product.getDatabaseName());
		
		String[] args = new String[] {
				Integer.toString(product.getId())
				, product.getDatabaseName()
		};
		int updateResult = database.update(this.getTableName(), params, Column.productId + " = ? AND " + Column.databaseName + " = ?", args);
		
		// A row is added only when no record already exists for this id and database.
		if (updateResult == 0) {
			database.insert(this.getTableName(), null, params);
		}
	}
	
	/**
	 * Substring search on the stored key, sorted by it. An empty string returns every record.
	 */
	public ArrayList<Product> getDeletedProducts(String text) {
		ArrayList<Product> list = new ArrayList<Product>();
		
		String strQuery = Column.nameSearch + " LIKE ?";
		
		Cursor cursor = database.query(this.getTableName(), this.getTableColumns(), strQuery, new String[] { "%" + text + "%" }, null, null, Column.nameSearch);
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Product product = new Product();
				
				int 	productId 		= cursor.getInt(cursor.getColumnIndex(Column.productId));
				String 	nameSearch 		= cursor.getString(cursor.getColumnIndex(Column.nameSearch));
				String 	databaseName 	= cursor.getString(cursor.getColumnIndex(Column.databaseName));
				
				product.setId(productId);
				// The name given back is the normalised search key, not the original display name.
				product.setName(nameSearch);
				product.setDatabaseName(databaseName);
				
				list.add(product);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Same result as getDeletedProducts with no filter: all records sorted by search key.
	 */
	public ArrayList<Product> getAllDeletedProducts() {
		ArrayList<Product> list = new ArrayList<Product>();
		
		String strQuery = null;
		
		Cursor cursor = database.query(DeletedProductTable.tableName, tableColumns, strQuery, null, null, null, Column.nameSearch);
		
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Product product = new Product();
				
				String nameSearch = cursor.getString(cursor.getColumnIndex(Column.nameSearch));
				int productId = cursor.getInt(cursor.getColumnIndex(Column.productId));
				String databaseName = cursor.getString(cursor.getColumnIndex(Column.databaseName));
				
				product.setId(productId);
				product.setName(nameSearch);
				product.setDatabaseName(databaseName);
				
				list.add(product);
				
				cursor.moveToNext();		
			}
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * A product counts as deleted only when both its id and its source database name match a
	 * record.
	 */
	public boolean isDeletedProduct(Product product) {
		boolean result = false;
		
		Cursor cursor = database.query(this.getTableName(), this.getTableColumns()
				, Column.productId + " = ? AND " + Column.databaseName + " = ?"
				, new String[] {
						Integer.toString(product.getId())
						, product.getDatabaseName()
				}
				, null, null, Column.nameSearch);
		
		result = cursor.moveToFirst();
		
		cursor.close();
		
		return result;
	}
	
	/**
	 * Moves every record from one source name to another, so records stay valid when a database is
	 * renamed.
	 */
	public void changeProductDatabaseName(String newDatabaseName, String oldDatabaseName) {
		ContentValues params = new ContentValues();
		
		params.put(Column.databaseName, newDatabaseName);
		
		database.update(DeletedProductTable.tableName, params, Column.databaseName + " = ?", new String[] { oldDatabaseName });
	}

	public String getTableName() {
		return DeletedProductTable.tableName;
	}
}
