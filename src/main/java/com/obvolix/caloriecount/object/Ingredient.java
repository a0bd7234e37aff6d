/*
 * Holds one recipe ingredient: its name, weight in grams, total protein, fat, uglevod and calorie,
 * and the database and recipe it is tied to. As in Diary, per-100-gram values are derived from the
 * totals, and an ingredient with all four nutrients at zero is treated as water.
 */
package com.obvolix.caloriecount.object;

public class Ingredient {

    private int id = 0;
    private String name = "";
    private float protein = 0;
    private float fat = 0;
    private float uglevod = 0;
    private int weight = 0;
    private float calorie = 0;
    private String databaseName = "";
    private String recipeName = "";

    public Ingredient(){

        // Sets the same defaults as the field initializers; databaseName and recipeName keep their
        // empty initial strings.
        this.id = 0;
        this.name = "";
        this.protein = 0;
        this.fat = 0;
        this.uglevod = 0;
        this.weight = 0;
        this.calorie = 0;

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

    public void setName(String name) {
        this.name = name;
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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public float getProtein100Gramm() {

        // Example: fat 9 in 300 g gives 9 / 300 * 100 = 3.0 per 100 g; a non-positive weight
        // returns 0, so no division by zero happens.
        return (weight > 0 ? protein / weight *100 : 0f);

    }

    public float getFat100Gramm() {

        return (weight > 0 ? fat / weight *100 : 0f);

    }

    public float getUglevod100Gramm() {

        return (weight > 0 ? uglevod / weight *100 : 0f);

    }

    public float getCalorie100Gramm() {

        return (weight > 0 ? calorie / weight *100 : 0f);

    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public boolean isWater() {

        // Exact comparison with 0f, so the smallest nonzero nutrient value makes the ingredient
        // count as food.
        return (this.calorie == 0f && this.protein == 0f && this.fat == 0f && this.uglevod == 0f);

    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }
}
