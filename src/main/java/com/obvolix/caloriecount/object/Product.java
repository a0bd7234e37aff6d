/*
 * Holds one food entry's name, nutrient values, source database name, flags, rating, barcode,
 * locale and document, and can be serialized. setName keeps a default-locale lowercase copy of the
 * name, which nameComparator sorts on, while ratingComparator puts higher ratings first. copy
 * builds a new instance through the setters, and isWater, isFromUser and isValidBarcode answer
 * from stored values.
 */
package com.obvolix.caloriecount.object;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public class Product implements Serializable {
    /**
     * Compares the stored lowercase names with String.compareTo, so the order is by character code
     * and ignores case only as far as those copies were lowercased.
     */
    public static Comparator<Product> nameComparator = new Comparator<Product>() {
        @Override
        public int compare(Product product, Product anotherProduct) {
            //natural order is lowercase
            return product.getLowerCaseName().compareTo(anotherProduct.getLowerCaseName());
        }
    };

    /**
     * Ratings 5 and 2 give 2 - 5 = -3, so the product rated 5 sorts first.
     */
    public static Comparator<Product> ratingComparator = new Comparator<Product>() {
        @Override
        public int compare(Product product, Product anotherProduct) {
            int rating1 = product.getRating();
            int rating2 = anotherProduct.getRating();

            //descending order
            return rating2 - rating1;
        }
    };
    private int id = 0;
    private String name = "";
    private String lowercaseName = "";
    private float protein = 0;
    private float fat = 0;
    private float uglevod = 0;
    private float calorie = 0;
    private String databaseName = "";
    private boolean haveRecipe = false;
    private boolean edited = false;
    private boolean havePortion = false;
    private int rating = 0;
    private String barcode = "";
    private String locale = "";
    private String document = "";

    public Product(){
        id = 0;
        name = "";
        protein = 0;
        fat = 0;
        uglevod = 0;
        calorie = 0;
        databaseName = "";
        barcode = "";
        document = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Trims only the stored name; the lowercase copy comes from the argument as given, so " Apple
     * " gives "Apple" and " apple ". A null argument throws NullPointerException.
     */
    public void setName(String name) {
        this.name = name.trim();

        setLowerCaseName(name);
    }

    public String getLowerCaseName(){ return lowercaseName; }

    /**
     * Lowercasing follows the device default locale, so nameComparator order can differ between
     * locales.
     */
    public void setLowerCaseName(String name){
        //natural order
        this.lowercaseName = name.toLowerCase(Locale.getDefault());
    }

    public float getProtein() {
        return protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getUglevod() {
        return uglevod;
    }

    public void setUglevod(float uglevod) {
        this.uglevod = uglevod;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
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

    public boolean isFromDatabase(String databaseName) {
        if (this.databaseName.equals(databaseName)) return true;
        return false;
    }

    public boolean isHaveRecipe() {
        return haveRecipe;
    }

    public void setHaveRecipe(boolean haveRecipe) {
        this.haveRecipe = haveRecipe;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * The portion flag, rating, barcode, locale and document are not copied and keep their
     * defaults in the new product.
     */
    public Product copy(){
         Product product = new Product();
         product.setId(this.getId());
        product.setName(this.getName());
        // Runs after setName so the copy keeps the source's lowercase name exactly, overwriting
        // the one setName derived.
        product.setLowerCaseName(this.getLowerCaseName());
        product.setProtein(this.getProtein());
        product.setFat(this.getFat());
        product.setUglevod(this.getUglevod());
        product.setCalorie(this.getCalorie());
        product.setDatabaseName(this.getDatabaseName());
        product.setHaveRecipe(this.isHaveRecipe());
        product.setEdited(this.isEdited());

        return product;
    }

    public boolean isHavePortion() {
        return havePortion;
    }

    public void setHavePortion(boolean havePortion) {
        this.havePortion = havePortion;
    }

    public int getRating(){ return rating; }

    public void setRating(int rating){
        this.rating = rating;
    }

    /**
     * True only when calorie, protein, fat and uglevod are all exactly zero; any nonzero value
     * gives false.
     */
    public boolean isWater() {
        if (calorie == 0 && protein == 0 && fat == 0 && uglevod == 0) return true;
        else return false;
    }

    public String getBarcode() {
        return barcode; }

    public void setBarcode(String barcode) {
        this.barcode = barcode; }

    public String getLocale() {
        return locale; }

    public void setLocale(String locale) {
        this.locale = locale; }

    public String getDocument() {
        return document; }

    public void setDocument(String document) {
        this.document = document; }

    /**
     * The pattern must match the whole barcode, so "4601234" is valid while an empty barcode or
     * one with a space or letter is not.
     */
    public boolean isValidBarcode(){
        return getBarcode().matches("[0-9]+");
    }
}
