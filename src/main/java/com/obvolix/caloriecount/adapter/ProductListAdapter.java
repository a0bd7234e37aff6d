/*
 * Backs a product search list. Each row shows the name, calorie value, protein, fat and
 * carbohydrate grams, a recipe or portion marker, the source database name and an optional
 * barcode. getView fills a recycled or newly inflated search_product_line row from the product at
 * that position. It then hands the barcode part to setBarcodeView, which is protected, as are the
 * fields, so it can be overridden on its own.
 */
package com.obvolix.caloriecount.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.view.BarcodeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList<Product> itemsList;
	
	protected DecimalFormat dec1;

    protected boolean useMultipleDrawable=false;

	public ProductListAdapter(Context _context, ArrayList<Product> _items) {
		super();
		this.context = _context;
		this.itemsList = _items;
		DecimalFormatSymbols decSymbol = new DecimalFormatSymbols();
		decSymbol.setDecimalSeparator('.');
		dec1 = new DecimalFormat("0.0", decSymbol);
	}
	
	@Override
	public int getCount() {
		return this.itemsList.size();
	}
	
	
	@Override
	public Product getItem(int arg0) {
		return itemsList.get(arg0);
	}
	
	@Override
	public long getItemId(int id) {
		return 0;
	}

    public void setUseMultipleDrawable (boolean mult) {
        useMultipleDrawable = mult;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView; 
		
		final Resources res = context.getResources();
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.search_product_line, null);
		} 
		
		Product  product = itemsList.get(position);
		
		boolean haveRecipe = false;
		haveRecipe = product.isHaveRecipe();
		
		
		TextView tView=(TextView)v.findViewById(R.id.ProductName);
		tView.setText(product.getName());
		
		// The name color follows a fixed priority: user-created products come before edited ones,
		// and every other product gets the income-calorie color.
		if (product.isFromUser()) {
			tView.setTextColor(ContextCompat.getColor(context, R.color.text_search_name_user));
		} else if (product.isEdited()) {
			tView.setTextColor(ContextCompat.getColor(context, R.color.text_search_name_main));
		} else {
			tView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
		} 
		
		// The ID view receives the row position as text, e.g. "3" for the fourth row, not an
		// identifier stored in the product.
		tView=(TextView)v.findViewById(R.id.ProductID);
		String positionString = Integer.toString(position);
		tView.setText(positionString);
		
		tView=(TextView)v.findViewById(R.id.ProductCalorie);
		tView.setText(dec1.format(product.getCalorie()));
	
		tView=(TextView)v.findViewById(R.id.ProductWeight);
		// For recipes, the weight view shows the Recipe label. Otherwise it gets the position text
		// and is made INVISIBLE, which keeps its layout space, unlike the GONE used for the
		// portion marker below. Its text color is set only in the recipe branch.
		if (haveRecipe) {
			tView.setText(res.getString(R.string.Recipe));
			tView.setVisibility(View.VISIBLE);
			tView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
		} else {
			tView.setText(positionString);
			tView.setVisibility(View.INVISIBLE);
		}

		boolean isPortion=product.isHavePortion();

		tView = (TextView) v.findViewById(R.id.hasPortion);
		if (isPortion){
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(View.GONE);
		}
		
		tView=(TextView)v.findViewById(R.id.ProductProtein);
		tView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
		// Each macro line is built from a localized letter label, the value with one decimal and
		// the gram unit, joined by single spaces.
		tView.setText(res.getString(R.string.B_)+" "+dec1.format(product.getProtein())+" "+res.getString(R.string.g));
		tView=(TextView)v.findViewById(R.id.ProductFat);
		tView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
			tView.setText(res.getString(R.string.G_)+" "+dec1.format(product.getFat())+" "+res.getString(R.string.g));
		tView=(TextView)v.findViewById(R.id.ProductUglevod);
		tView.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
			tView.setText(res.getString(R.string.U_)+" "+dec1.format(product.getUglevod())+" "+res.getString(R.string.g));

		tView=(TextView)v.findViewById(R.id.ProductDatabase);
		tView.setText(product.getDatabaseName());

		setBarcodeView(product, v);

		return v;
	}


    protected void setBarcodeView (Product product, View v) {
        BarcodeView barcodeView=(BarcodeView)v.findViewById(R.id.barcode);
        String barcode=product.getBarcode();
        // Expects a non-null barcode string. An empty one removes the barcode view from the
        // layout, and any other value is shown as its text.
        if(barcode.isEmpty()){
            barcodeView.setVisibility(View.GONE);
        } else {
            barcodeView.setVisibility(View.VISIBLE);
            barcodeView.setText(barcode);
        }

    }
    
}
