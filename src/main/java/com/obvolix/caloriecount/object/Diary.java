/*
 * Holds one diary row: a food's name, its total protein, fat, uglevod and calorie for the eaten
 * weight in grams, and the meal it belongs to. The per-100-gram and per-gram getters derive
 * density by dividing these totals by weight, and return 0 when weight is not positive. A row
 * whose name equals a meal category acts as a time marker, and setEatingHour() and
 * setEatingMinute() read the hour and minute from its protein and fat fields. A row with all four
 * nutrients at zero counts as water.
 */
package com.obvolix.caloriecount.object;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Diary {

    private int id = 0;
    private String date = "2010-10-10";
    private String eating = "";

    private String name = "";
    private float protein = 0;
    private float fat = 0;
    private float uglevod = 0;
    private int weight = 0;
    private float calorie = 0;
    private float userWeight = 0;
    private int userCalorie = 0;
    private int eatingHour = 0;
    private int eatingMinute = 0;

    private DecimalFormatSymbols decSymbol = new DecimalFormatSymbols();
    private DecimalFormat dec1;

    public Diary() {

        // Only the separator is overridden, so getUserWeight prints a point even in locales that
        // use a comma.
        this.decSymbol.setDecimalSeparator('.');

        this.dec1 = new DecimalFormat("0.0", decSymbol);

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEating() {
        return eating;
    }

    public void setEating(String eating) {
        this.eating = eating;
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

    public void addWeight(int weight) {
        this.weight += weight;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public float getProtein100Gramm() {

        // Example: protein 15 in 250 g gives 15 / 250 * 100 = 6.0 per 100 g.
        return (weight > 0 ? protein / weight * 100 : 0f);

    }

    public float getFat100Gramm() {

        return (weight > 0 ? fat / weight * 100 : 0f);

    }

    public float getUglevod100Gramm() {

        return (weight > 0 ? uglevod / weight * 100 : 0f);

    }

    public float getCalorie100Gramm() {

        return (weight > 0 ? calorie / weight * 100 : 0f);

    }

    public float getCalorie1Minute(){

        return calorie/weight;

    }

    public boolean isWater() {

        // Exact float comparison, so any nonzero nutrient, however small, makes the row count as
        // food.
        return (this.calorie == 0.0f && this.protein == 0.0f && this.fat == 0.0f && this.uglevod == 0.0f);

    }

    public boolean isEatingTime(String eating){

        // Compares the row's name, not its eating field, with the given category; Eating uses this
        // to tell time markers apart from food.
        return this.name.equals(eating);

    }

    public String getUserWeight() {
        // Returned as text with one decimal, e.g. 72.46 becomes "72.5".
        return dec1.format(userWeight);
    }

    public void setUserWeight(float userWeight) {
        this.userWeight = userWeight;
    }

    public int getUserCalorie() {
        return userCalorie;
    }

    public void setUserCalorie(int userCalorie) {
        this.userCalorie = userCalorie;
    }

    public int getEatingHour() {
        return eatingHour;
    }

    public void setEatingHour(int eatingHour) {
        this.eatingHour = eatingHour;
    }

    public void setEatingHour() {
        // The cast truncates, so a stored 8.9 gives hour 8; on marker rows the protein field
        // carries the hour.
        this.eatingHour = (int)this.protein;
    }

    public int getEatingMinute() {
        return eatingMinute;
    }

    public void setEatingMinute(int eatingMinute) {
        this.eatingMinute = eatingMinute;
    }

    public void setEatingMinute() {
        this.eatingMinute = (int)this.fat;
    }

    public float getProteinPerGramm(){
        return this.weight > 0 ? this.getProtein() / this.weight : 0f;
    }

    public float getFatPerGramm(){
        return this.weight > 0 ? this.getFat() / this.weight : 0f;
    }

    public float getUglevodPerGramm(){
        return this.weight > 0 ? this.getUglevod() / this.weight : 0f;
    }

    public float getCaloriePerGramm(){
        return this.weight > 0 ? this.getCalorie() / this.weight : 0f;
    }

    public void replaceWeight(int weight){

        // Per-gram values are computed from the current weight, so setWeight must come last;
        // setting it first would divide by the new weight. Example: protein 10 at 200 g is 0.05
        // per gram, and replaceWeight(50) stores 2.5. If the old weight is 0, every nutrient
        // becomes 0.
        this.setProtein(this.getProteinPerGramm() * (float)weight);
        this.setFat(this.getFatPerGramm() * (float)weight);
        this.setUglevod(this.getUglevodPerGramm() * (float)weight);
        this.setCalorie(this.getCaloriePerGramm() * (float)weight);
        this.setWeight(weight);

    }
}
