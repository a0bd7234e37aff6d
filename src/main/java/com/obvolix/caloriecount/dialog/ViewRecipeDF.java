/*
 * Shows a read-only dialog listing a recipe product's ingredients with their weights in grams,
 * with a single Close button. The product is set through setProduct before the dialog is shown. On
 * recreation, onCreateDialog reloads it from the application's user database, using the id and
 * database name stored by onSaveInstanceState, but only when that name is "User.db". Each
 * ingredient is inflated as a row into R.id.ListLayout, skipping the entry named with the
 * RecipeOutputWeight string.
 */
package com.obvolix.caloriecount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolix.caloriecount.CalorieCount;
import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.database.user.UserDBAdapter;
import com.obvolix.caloriecount.object.Ingredient;
import com.obvolix.caloriecount.object.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class ViewRecipeDF  extends DialogFragment implements OnClickListener{
	public static final String TAG = "viewRecipeDF";
	
	/**
	 * Must be set before onCreateDialog, which passes it to the recipe table to fetch ingredients,
	 * and before onSaveInstanceState, which reads its id.
	 */
	private Product product;

	private UserDBAdapter userDBAdapter;
	private View v = null;

	private DecimalFormatSymbols decSymbol;
	private DecimalFormat dec0;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		decSymbol = new DecimalFormatSymbols();
		decSymbol.setDecimalSeparator('.');
		//Формат для вывода цифр без знаков после запятой
		dec0 = new DecimalFormat("0", decSymbol);

		//устанавливаем связь с базой данных
		userDBAdapter = ((CalorieCount)getActivity().getApplication()).getUserDatabase();
		
		// On recreation the product comes from the bundle; only a "User.db" product is looked up
		// again, by its id converted to a string.
		if (savedInstanceState != null){
			String databaseName = savedInstanceState.getString("database");
			int productId = savedInstanceState.getInt("productId");

			if (databaseName.equals("User.db")){
				
				product = userDBAdapter.getProductTable()
				.getProductByID(Integer.toString(productId));
			}
		}
		
		ArrayList<Ingredient> ingrList = new ArrayList<Ingredient>();
		ingrList.addAll(userDBAdapter.getRecipeTable().getRecipeIngredients(product));
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setTitle(getResources().getString(R.string.TitleViewRecipe));

		alertDialog.setNegativeButton(R.string.Close, this);

		LayoutInflater ltInflater = getActivity().getLayoutInflater();
		this.v = ltInflater.inflate(R.layout.view_recipe_dialog,  null);

		LinearLayout linLayout = (LinearLayout) v.findViewById(R.id.ListLayout);

		for (int i=0;i<ingrList.size();i++) {
			
			Ingredient ingredient = ingrList.get(i);

			// The ingredient named as the recipe's output weight gets no row; every other
			// ingredient gets one line.
			if (!ingredient.getName().equals(
					getResources().getString(R.string.RecipeOutputWeight))){
				
				View view1 = ltInflater.inflate(R.layout.view_recipe_line, null);

				TextView name = (TextView)view1.findViewById(R.id.ProductName); 
				name.setText(ingredient.getName());

				String wightMeasure = getResources().getString(R.string.g);
				
				TextView weight = (TextView)view1.findViewById(R.id.ProductWeight); 
				// Weight is shown as a whole number, a space and the grams label, e.g. a weight of
				// 150 shows as 150 followed by that label.
				weight.setText(Integer.toString(ingredient.getWeight()) + " " + wightMeasure);

				linLayout.addView(view1);
			}
		}

		alertDialog.setView(v);

		return alertDialog.create();
	}

	public void setProduct(Product product){
		this.product = product;
	}

	/**
	 * Close needs no handling: the dialog dismisses itself and nothing is saved.
	 */
	public void onClick(DialogInterface dialog, int which){}

	/**
	 * Stores only the id and database name, which onCreateDialog uses to reload the product.
	 */
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("productId", this.product.getId());
		outState.putString("database", product.getDatabaseName());
	}
}
