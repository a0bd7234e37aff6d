/*
 * Gathers the Firestore collection, document and field name strings as constants, so other code
 * can use one spelling of each key.
 */
package com.obvolix.caloriecount.object;

public class FirestoreField {

    //Collections
    public static final String sandboxFirestore = "BarcodeSandbox";
    public static final String mainFirestore = "BarcodeProduct";
    public static final String dataCollection = "Data";
    public static final String withoutBarcode = "NoBarcodeSandbox";

    //Document
    public static final String valuesDocument = "VALUES";

    //Fields
    public static final String id = "id";
    /**
     * The nutrient keys match the names of the nutrient properties in Diary and Ingredient,
     * uglevod included.
     */
    public static final String protein = "protein";
    public static final String fat = "fat";
    public static final String uglevod = "uglevod";
    public static final String calorie = "calorie";
    public static final String database = "database";
    public static final String name = "name";
    public static final String barcode = "barcode";
    public static final String timestamp = "timestamp";
    public static final String locale = "locale";

}
