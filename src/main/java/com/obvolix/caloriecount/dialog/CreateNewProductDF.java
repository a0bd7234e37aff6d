/*
 * Collects a product's name, calorie, protein, fat and uglevod values and its barcode in a dialog.
 * The dialog opens blank in create mode, or filled from the Product in the fragment arguments in
 * edit mode. The arguments bundle holds the working Product: getProduct copies the edited fields
 * into it, and getProductPer100g rescales it through Diary using the serving weight picked in
 * ServingSizeDF. Save checks the name and calorie fields, then notifies either the target fragment
 * or the host activity's listener. The scanner activity fills the barcode field. The product, the
 * weight and the barcodeJustCaptured flag are kept across recreation through the saved state.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.activities.BarcodeCaptureActivity;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Product;
import com.obvolix.caloriecount.view.ColoredImageButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CreateNewProductDF extends DialogFragment
            implements DialogInterface.OnClickListener, View.OnClickListener {

    public static final String BUNDLE_MODE = "mode";
    public static final String BUNDLE_WEIGHT = "weight";

    public static final String BUNDLE_PRODUCT_NAME = "product.name";
    public static final String BUNDLE_PRODUCT_DATABASE_NAME = "product.database.name";
    public static final String BUNDLE_PRODUCT_ID = "product.id";
    public static final String BUNDLE_PRODUCT = "product";
    public static final String BUNDLE_PRODUCT_CALORIE = "product.calorie";
    public static final String BUNDLE_PRODUCT_PROTEIN = "product.protein";
    public static final String BUNDLE_PRODUCT_FAT = "product.fat";
    public static final String BUNDLE_PRODUCT_UGLEVOD = "product.uglevod";

    public static final String TAG = "createNewProductDF";
    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;
    public static final int REQUEST_SERVING_SIZE = 10;
    public static final int REQUEST_BARCODE_CAPTURE = 20;

    public static final String BUNDLE_BARCODE_JUST_CAPTURED = "barcode.just.captured";

    /**
     * Set in onAttach only when the host is an AppCompatActivity; used on save when no target
     * fragment is set.
     */
    private FreeCalorieDF.OnButtonClickListener listener;
    private EditText nameET;
    /**
     * Forces '.' as the decimal separator whatever the locale, so the formatted values use the
     * same separator that Float.parseFloat in getFloatField accepts.
     */
    private DecimalFormatSymbols decSymbol;
    private DecimalFormat dec1;
    private EditText calorieET;
    private EditText proteinET;
    private EditText fatET;
    private EditText uglevodET;
    private EditText etBarcode;
    /**
     * Matches runs of one or more whitespace characters; getProduct uses it to collapse the
     * spacing inside the product name.
     */
    private String regularExpression =  "[\\s]+";
    private String[] splitedSearchString;
    private int mode = MODE_CREATE;
    private View v = null;
    /**
     * Grams the entered nutrient values refer to; shown as the "per N g" label and changed only by
     * the ServingSizeDF result.
     */
    private int weight = 100;
    private int interfaceColor = 0;
    /**
     * Blend of interfaceColor toward the white_blind color, computed in getInterfaceColor.
     */
    private int lightInerfaceColor = 0;
    /**
     * True after a successful camera scan, or when getProduct first gives a product with no
     * barcode a new barcode of 9 or more characters.
     */
    private boolean barcodeJustCaptured = false;

    /**
     * Builds a create-mode dialog around an empty Product, so getProduct always has a Product in
     * the arguments to write into.
     */
    public static CreateNewProductDF newInstance() {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_MODE, MODE_CREATE);
        args.putInt(BUNDLE_PRODUCT_ID, 0);
        args.putSerializable(BUNDLE_PRODUCT, new Product());

        CreateNewProductDF fragment = new CreateNewProductDF();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the saved interface color, falling back to background_green3. It then mixes each RGB
     * channel with white_blind, using white_blind's alpha as the weight. For example, an alpha of
     * 128 gives 128*100/255 = 50 in integer math, so blindCoef is 0.5, and a red channel of 0
     * mixed with a blind red of 255 gives (int)127.5 = 127.
     */
    private void getInterfaceColor(SharedPreferences sharedPreferences) {
        interfaceColor = sharedPreferences.getInt("interface.color", ContextCompat.getColor(getContext(), R.color.background_green3));

        //---Ligter color of interfaceColor for backgrounds----------------
        int colorRed = Color.red(interfaceColor);
        int colorGreen = Color.green(interfaceColor);
        int colorBlue = Color.blue(interfaceColor);
        // The integer step through a percentage truncates the weight to whole hundredths before
        // the float division.
        float blindCoef = ((Color.alpha(ContextCompat.getColor(getContext(), R.color.white_blind))* 100/255))/100f;
        int blindRed = Color.red(ContextCompat.getColor(getContext(), R.color.white_blind));
        int blindGreen = Color.green(ContextCompat.getColor(getContext(), R.color.white_blind));
        int blindBlue = Color.blue(ContextCompat.getColor(getContext(), R.color.white_blind));
        colorRed = (int) ((colorRed*(1-blindCoef)) + blindCoef*blindRed);
        colorGreen = (int) ((colorGreen*(1-blindCoef)) + blindCoef*blindGreen);
        colorBlue = (int) ((colorBlue*(1-blindCoef)) + blindCoef*blindBlue);
        lightInerfaceColor = Color.rgb(colorRed, colorGreen, colorBlue);
        //----------------------------------------------------------------------
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        //Вызывающая активность должна реализовать нижеследующий интерфейс
        if(context instanceof AppCompatActivity) {
            try {
                listener = (FreeCalorieDF.OnButtonClickListener)context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        getInterfaceColor(sharedPreferences);

        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        dec1 = new DecimalFormat("0.0", decSymbol);

        Product product;
        // Mode comes only from the arguments, so it stays the same across recreation, while the
        // product, weight and flag below prefer the saved state.
        mode = getArguments().getInt(BUNDLE_MODE);
        product = (Product) getArguments().getSerializable(BUNDLE_PRODUCT);

        if(savedInstanceState != null) {
            product = (Product) savedInstanceState.getSerializable(BUNDLE_PRODUCT);
            weight = savedInstanceState.getInt(BUNDLE_WEIGHT, weight);
            barcodeJustCaptured = savedInstanceState.getBoolean(BUNDLE_BARCODE_JUST_CAPTURED, false);
        } else {
            barcodeJustCaptured = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getResources().getString(R.string.TitleCreateNewProduct);
        builder.setTitle(title);

        // The inflated root is kept in v so that onActivityResult can find the weight label and
        // the barcode-capture handler can get a window token.
        v = getActivity().getLayoutInflater().inflate(R.layout.create_new_product_dialog, null);

        nameET = (EditText) v.findViewById(R.id.ProductName);
        calorieET = (EditText) v.findViewById(R.id.CalorieData);
        proteinET = (EditText) v.findViewById(R.id.ProteinData);
        fatET = (EditText) v.findViewById(R.id.FatData);
        uglevodET = (EditText) v.findViewById(R.id.UglevodData);

        //--------Buttons and text------------------
        int colorImage = interfaceColor;
        int colorPressed = ContextCompat.getColor(getContext(), R.color.transparent_white_background);
        int colorUnpressed = ContextCompat.getColor(getContext(), R.color.grey_icon_background_pressed); //grey_icon_background_pressed

        ColoredImageButton btn = (ColoredImageButton)v.findViewById(R.id.save);
        btn.setImageColor(colorImage);
        // Save, cancel and barcodeCapture share these pressed/unpressed colors. The barcodeImage
        // icon below uses the pressed color for both states and is not clickable, so it acts only
        // as an icon.
        btn.setButtonColors(colorPressed, colorUnpressed, 0.5f);
        btn.setOnClickListener(this);

        btn = (ColoredImageButton)v.findViewById(R.id.cancel);
        btn.setImageColor(colorImage);
        btn.setButtonColors(colorPressed, colorUnpressed, 0.5f);
        btn.setOnClickListener(this);

        TextView tv = (TextView)v.findViewById(R.id.weight);
        // With the default weight the label reads per, 100 and g joined by spaces, taken from the
        // string resources.
        tv.setText(getString(R.string.per) + " " + Integer.toString(weight) + " " + getString(R.string.g));
        tv.setTextColor(colorImage);
        tv.setOnClickListener(this);

        btn = (ColoredImageButton)v.findViewById(R.id.barcodeImage);
        btn.setImageColor(colorImage);
        btn.setButtonColors(colorPressed, colorPressed, 1);
        btn.setClickable(false);

        btn = (ColoredImageButton)v.findViewById(R.id.barcodeCapture);
        btn.setImageColor(colorImage);
        btn.setButtonColors(colorPressed, colorUnpressed, 0.5f);
        btn.setOnClickListener(this);

        etBarcode = (EditText)v.findViewById(R.id.barcodeEditText);
        //-----------------------------------------

        if(mode == MODE_EDIT) {
            nameET.setText(product.getName());
            if (product.getCalorie() > 0)
                calorieET.setText(dec1.format(product.getCalorie()));
            else
                calorieET.setText("");
            if (product.getProtein() > 0)
                proteinET.setText(dec1.format(product.getProtein()));
            else
                proteinET.setText("");
            if (product.getFat() > 0)
                fatET.setText(dec1.format(product.getFat()));
            else
                fatET.setText("");
            if (product.getUglevod() > 0)
                uglevodET.setText(dec1.format(product.getUglevod()));
            else
                uglevodET.setText("");

            etBarcode.setText(product.getBarcode());
        }

        builder.setView(v);

      //----------Remove line breaks from ProductName field-----------------------------------
        nameET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.toString().contains("\n")) {
                    StringBuilder str = new StringBuilder();
                    for(int i=0; i < s.length(); i++) {
                        Character ss = s.charAt(i);
                        if(ss.equals('\n'))
                            s.replace(i, i+1, "");

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start < s.length()) {
                    s.toString().contains("\n");
                }
            }
        });
      //--------------------------------------------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onClick(View view) {

        // This listener serves the custom views. The weight label opens ServingSizeDF with this
        // fragment as its target, and its result comes back through onActivityResult with
        // REQUEST_SERVING_SIZE.
        switch(view.getId()) {
            case R.id.weight:
                ServingSizeDF servingSizeDF = ServingSizeDF.newInstance(getString(R.string.TitleWeightAndPlaceDF), weight);
                servingSizeDF.setTargetFragment(this, REQUEST_SERVING_SIZE);
                servingSizeDF.show(getFragmentManager(), "serving.size.dialog.fragment");
                break;
            case R.id.save:
                final String ProductName = nameET.getText().toString();
                final String CalorieData = calorieET.getText().toString();
                // Checks run in order: empty name, empty calorie, then a parsed calorie of zero or
                // less (this also catches a lone "."). Each failure vibrates for 100 ms, shows a
                // toast and leaves the dialog open.
                if (ProductName.isEmpty()) {
                    Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    String toastText = getString(R.string.toastFoodCreateNameRequirements);
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                } else if (CalorieData.isEmpty()) {
                    Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    String toastText = getString(R.string.toastFoodCreateCalorieRequirements);
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                } else if (getFloatField(calorieET) <= 0) {
                    Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    String toastText = getString(R.string.toastFoodCreateCalorieRequirements);
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                } else {
                    if(getTargetFragment() != null) {
                        // Request code 2 with an empty Intent only signals success; the receiver
                        // has to read the values back from this fragment.
                        getTargetFragment().onActivityResult(2, Activity.RESULT_OK, new Intent());
                    } else {
                        listener.onPositiveButtonClick(getTag());
                    }
                    dismiss();
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.barcodeCapture:
                // Hides the soft keyboard before the scanner activity starts. The scanned value
                // comes back in onActivityResult under REQUEST_BARCODE_CAPTURE.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);

                startActivityForResult(intent, REQUEST_BARCODE_CAPTURE);
                break;
        }
    }

    /**
     * Handles an AlertDialog positive button by signalling success the same way as the custom save
     * button, without its field checks.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                if(getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(2, Activity.RESULT_OK, new Intent());
                } else {
                   listener.onPositiveButtonClick(getTag());
                }
                break;
        }
    }

    /**
     * Writes the current field values into the Product stored in the arguments and returns that
     * Product. A non-blank name is trimmed, split on whitespace and capitalized in the default
     * locale, then rejoined with single spaces and a trailing space: "  green   apple " becomes
     * "Green apple ". A blank name keeps the product's previous name.
     */
    public Product getProduct() {
        Product product = (Product)getArguments().getSerializable(BUNDLE_PRODUCT);

        String oldString = nameET.getText().toString().trim();
        if(! oldString.isEmpty()) {
            splitedSearchString = oldString.split(regularExpression);
            if(splitedSearchString.length > 0) {
                String stringFirstLetter = splitedSearchString[0].substring(0, 1).toUpperCase(Locale.getDefault());
                splitedSearchString[0] = stringFirstLetter + splitedSearchString[0].substring(1);
                String newName = "";
                for (int i = 0; i < splitedSearchString.length; i++) {
                    newName = newName + splitedSearchString[i] + " ";
                }
                product.setName(newName);
            }
        }

        // Empty fields, or a lone ".", become 0 through getFloatField.
        product.setCalorie(getFloatField(calorieET));
        product.setProtein(getFloatField(proteinET));
        product.setFat(getFloatField(fatET));
        product.setUglevod(getFloatField(uglevodET));

        String newBarcode = etBarcode.getText().toString();
        // The flag goes into the arguments only when the barcode field is non-empty. The barcode
        // itself is always overwritten, even with an empty string.
        if(!newBarcode.isEmpty()) {
            if(product.getBarcode().isEmpty() && newBarcode.length() >= 9) {
                barcodeJustCaptured = true;
            }
            getArguments().putBoolean(BUNDLE_BARCODE_JUST_CAPTURED, barcodeJustCaptured);
        }
        product.setBarcode(newBarcode);

        return product;
    }

    /**
     * Replaces the Product that getProduct and onCreateDialog read from the arguments.
     */
    public void setProduct(Product product) {
        getArguments().putSerializable(BUNDLE_PRODUCT, product);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Calling getProduct here also writes the current field values into the argument Product,
        // so a recreated dialog refills from the edited values.
        outState.putSerializable(BUNDLE_PRODUCT, getProduct());
        outState.putInt(BUNDLE_WEIGHT, weight);
        outState.putBoolean(BUNDLE_BARCODE_JUST_CAPTURED, barcodeJustCaptured);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent leaves the weight and barcode unchanged.
        if(data == null){
            return;
        }

        if (requestCode == REQUEST_SERVING_SIZE) {
            //Read data from ServingSizeDF
            weight = data.getIntExtra("bundle.value",  weight);

            TextView tv = (TextView) v.findViewById(R.id.weight);
            tv.setText(getString(R.string.per) + " " + Integer.toString(weight) + " " + getString(R.string.g));

        } else if (requestCode == REQUEST_BARCODE_CAPTURE) {
            // Only a SUCCESS result that carries a "Barcode" parcelable fills the field. The
            // barcode's displayValue replaces any typed text.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                if(barcode == null)
                    return;
                etBarcode.setText(barcode.displayValue);
                barcodeJustCaptured = true;
            }
        }
    }

    /**
     * Takes the values getProduct returns, which are read as amounts for the chosen weight, and
     * replaces them with Diary's per-100-gram getters for that weight.
     */
    public Product getProductPer100g() {
        Product product = getProduct();

        //Save products per 100gramm
        Diary oldDiary = new Diary();
        oldDiary.setProtein(product.getProtein());
        oldDiary.setFat(product.getFat());
        oldDiary.setUglevod(product.getUglevod());
        oldDiary.setCalorie(product.getCalorie());
        oldDiary.setWeight(weight);

        product.setProtein(oldDiary.getProtein100Gramm());
        product.setFat(oldDiary.getFat100Gramm());
        product.setUglevod(oldDiary.getUglevod100Gramm());
        product.setCalorie(oldDiary.getCalorie100Gramm());
        //-------------------------

        return product;
    }

    /**
     * Parses the field as a float. An empty string or a lone "." gives 0 instead of reaching
     * Float.parseFloat, so "." gives 0 and "12.5" gives 12.5.
     */
    private float getFloatField(EditText ed) {
        String data = ed.getText().toString();
        float result = 0;

        if(!data.isEmpty() && !data.equals(".")) {
            result = Float.parseFloat(data);
        }

        return result;
    }

    public int getWeight() {
        return weight;
    }
}
