/*
 * Holds summed day values: calories eaten and burned, the calorie norm, water, protein, fat and
 * uglevod, their weight and percent norms, a date string, a time in milliseconds, a comment and a
 * collected flag. The constructor starts every number at zero and both strings as empty, and the
 * add methods accumulate onto the current values. The deficit is derived from norm, income and
 * expense each time it is read.
 */
package com.obvolix.caloriecount.object;

public class DaySum {

    private String date;
    private long milliseconds;
    private float water;
    private float protein;
    private float fat;
    private float uglevod;
    private float calorieNorm;
    private float calorieDeficit;
    private float calorieIncome;
    private float calorieExpense;
    private float proteinWeightNorm;
    private float fatWeightNorm;
    private float uglevodWeightNorm;
    private float proteinPercentNorm;
    private float fatPercentNorm;
    private float uglevodPercentNorm;
    /**
     * Only stored and returned, through setCollected and isCollected.
     */
    private boolean collected;

    private String comment;

    /**
     * Date and comment start as empty strings rather than null, so they can be used before any
     * setter runs.
     */
    public DaySum () {
        calorieNorm = 0;
        calorieDeficit = 0;
        calorieIncome = 0;
        calorieExpense = 0;
        proteinWeightNorm = 0;
        fatWeightNorm = 0;
        uglevodWeightNorm = 0;
        proteinPercentNorm = 0;
        fatPercentNorm = 0;
        uglevodPercentNorm = 0;
        water = 0;
        protein = 0;
        fat = 0;
        uglevod = 0;
        date = "";
        milliseconds = 0;
        comment = "";
        collected = false;
    }

    public float getCalorieNorm() {
        return calorieNorm;
    }

    public void setCalorieNorm(float calorieNorm) {
        this.calorieNorm = calorieNorm;
    }

    /**
     * Adds onto the norm, so summing several values gives a combined norm that getCalorieDeficit
     * then uses.
     */
    public void addCalorieNorm(float calorieNorm) {
        this.calorieNorm += calorieNorm;
    }

    /**
     * Recomputes the field from norm, income and expense and returns it, so values from
     * setCalorieDeficit or addCalorieDeficit are replaced on the next read. For example, norm
     * 1800, income 2100 and expense 400 give 1800 - 2100 + 400 = 100.
     */
    public float getCalorieDeficit() {
        calorieDeficit = this.calorieNorm - this.calorieIncome + this.calorieExpense;
        return calorieDeficit;
    }

    public void setCalorieDeficit(float calorieDeficit) {
        this.calorieDeficit = calorieDeficit;
    }

    /**
     * The added amount lasts only until the next getCalorieDeficit call overwrites the field.
     */
    public void addCalorieDeficit(float calorieDeficit) {
        this.calorieDeficit += calorieDeficit;
    }

    public float getCalorieIncome() {
        return calorieIncome;
    }

    public void setCalorieIncome(float calorieIncome) {
        this.calorieIncome = calorieIncome;
    }

    public void addCalorieIncome(float calorieIncome) {
        this.calorieIncome += calorieIncome;
    }

    public float getCalorieExpense() {
        return calorieExpense;
    }

    public void setCalorieExpense(float calorieExpense) {
        this.calorieExpense = calorieExpense;
    }

    public void addCalorieExpense(float calorieExpense) {
        this.calorieExpense += calorieExpense;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public void addWater(float water) {
        this.water += water;
    }

    public float getProtein() {
        return protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public void addProtein(float protein) {
        this.protein += protein;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void addFat(float fat) {
        this.fat += fat;
    }

    public float getUglevod() {
        return uglevod;
    }

    public void setUglevod(float uglevod) {
        this.uglevod = uglevod;
    }

    public void addUglevod(float uglevod) {
        this.uglevod += uglevod;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The time is kept in the milliseconds field behind the getTime and setTime names.
     */
    public long getTime() {
        return milliseconds;
    }

    public void setTime(long time) {
        this.milliseconds = time;
    }

    public void setProteinWeightNorm(float proteinWeightNorm) {
        this.proteinWeightNorm = proteinWeightNorm;
    }

    public float getProteinWeightNorm() {
        return proteinWeightNorm;
    }

    public void addProteinWeightNorm(float proteinWeightNorm) {
        this.proteinWeightNorm += proteinWeightNorm;
    }

    public void setFatWeightNorm(float fatWeightNorm) {
        this.fatWeightNorm = fatWeightNorm;
    }

    public float getFatWeightNorm() {
        return fatWeightNorm;
    }

    public void addFatWeightNorm(float fatWeightNorm) {
        this.fatWeightNorm += fatWeightNorm;
    }

    public void setUglevodWeightNorm(float uglevodWeightNorm) {
        this.uglevodWeightNorm = uglevodWeightNorm;
    }

    public float getUglevodWeightNorm() {
        return uglevodWeightNorm;
    }

    public void addUglevodWeightNorm(float uglevodWeightNorm) {
        this.uglevodWeightNorm += uglevodWeightNorm;
    }

    public void setProteinPercentNorm(float proteinPercentNorm) {
        this.proteinPercentNorm = proteinPercentNorm;
    }

    public float getProteinPercentNorm() {
        return proteinPercentNorm;
    }

    public void setFatPercentNorm(float fatPercentNorm) {
        this.fatPercentNorm = fatPercentNorm;
    }

    public float getFatPercentNorm() {
        return fatPercentNorm;
    }

    public void setUglevodPercentNorm(float uglevodPercentNorm) {
        this.uglevodPercentNorm = uglevodPercentNorm;
    }

    public float getUglevodPercentNorm() {
        return uglevodPercentNorm;
    }

    /**
     * True only when all six totals (income, expense, water, protein, fat and uglevod) are exactly
     * zero. Norms, date, comment and collected are not checked, so a sum with only a norm set
     * counts as empty. The float comparison is exact, so a leftover such as 0.0001 makes it
     * non-empty.
     */
    public boolean isEmpty() {
        return (calorieIncome == 0 && calorieExpense == 0 && water == 0 && protein == 0 && fat == 0 && uglevod == 0);
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
