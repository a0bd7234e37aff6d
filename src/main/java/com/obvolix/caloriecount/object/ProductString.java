/*
 * Holds a product's id, name, nutrient values, database name and barcode as plain strings, with no
 * parsing or checking of the numeric ones. setName keeps a trimmed name and a default-locale
 * lowercase copy, and isFromUser and isFromMain test the database name against fixed file names.
 */
package com.obvolix.caloriecount.object;

import java.util.Locale;

public class ProductString {
    private String id = "";
    private String name = "";
    private String lowercaseName = "";
    private String protein = "";
    private String fat = "";
    private String uglevod = "";
    private String calorie = "";
    private String databaseName = "";
    private String barcode = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * As in Product, the lowercase copy is made from the untrimmed argument, and a null name
     * throws NullPointerException.
     */
    public void setName(String name) {
        this.name = name.trim();

        setLowerCaseName(name);
    }

    public String getLowerCaseName(){ return lowercaseName; }

    public void setLowerCaseName(String name){
        //natural order
        this.lowercaseName = name.toLowerCase(Locale.getDefault());
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public String getUglevod() {
        return uglevod;
    }

    public void setUglevod(String uglevod) {
        this.uglevod = uglevod;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public boolean isFromUser() {
        if (databaseName.equals("User.db")) return true;
        return false;
    }

    /**
     * True only for a database name exactly equal to "Main.db"; a name that is neither this nor
     * "User.db" makes both checks false.
     */
    public boolean isFromMain() {
        if (databaseName.equals("Main.db")) return true;
        return false;
    }

    public String getBarcode() {
        return barcode; }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

}
