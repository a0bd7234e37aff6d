/*
 * Aggregates the diary rows of one meal. reset() must run first, because it is the only place
 * productList is created. analyzeList then appends rows and runs three passes over that shared
 * list in a fixed order: findTime takes the meal time from marker rows named after
 * categoryEatingTime and removes them, findWater sums and removes nutrient-free rows, and
 * findVisibleData totals what remains. Totals and water are added to rather than assigned, so
 * reset() must clear them before another meal is analyzed.
 */
package com.obvolix.caloriecount.object;

import java.util.ArrayList;
import java.util.Calendar;

public class Eating {

    private String name = "";
    private String visibleName = "";
    private float calorie = 0;
    private int weight = 0;
    private float protein = 0;
    private float fat = 0;
    private float uglevod = 0;
    private boolean haveVisibleData = false;
    private String timeString = "";
    private String categoryEatingTime = "";
    private Calendar time;
    private boolean haveTime = false;
    private int water = 0;

    /**
     * Null until reset() runs; the constructor does not create it.
     */
    private ArrayList<Diary> productList;

    public Eating(String name){
        this.name = name;
        this.calorie = 0;
        this.weight = 0;
        this.protein = 0;
        this.fat = 0;
        this.uglevod = 0;
        this.haveVisibleData = false;
        this.timeString = "";
        this.categoryEatingTime = "";
        this.time = Calendar.getInstance();
        this.haveTime = false;
        this.water = 0;

    }

    public String getVisibleName() {
        return visibleName;
    }

    public void setVisibleName(String visibleName) {
        this.visibleName = visibleName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public void addCalorie(float calorie) {
        this.calorie += calorie;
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

    public boolean isHaveVisibleData() {
        return haveVisibleData;
    }

    public int getWater() {
        return water;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public void analyzeList(ArrayList<Diary> list){

        this.productList.addAll(list);

        // A marker row at 00:00 with zero calorie and uglevod also passes isWater; running
        // findTime first removes it before findWater could count its weight as water.
        this.findTime(this.productList);
        this.findWater(this.productList);
        this.findVisibleData(this.productList);

    }

    private void findVisibleData(ArrayList<Diary> list){

        int listSize = list.size();

        for(int i = 0; i < listSize; i++){
            Diary item = list.get(i);

            if(!item.isEatingTime(this.categoryEatingTime) && !item.isWater()){

                this.addCalorie(item.getCalorie());
                this.addProtein(item.getProtein());
                this.addFat(item.getFat());
                this.addUglevod(item.getUglevod());
                this.addWeight(item.getWeight());

            }

        }

        // Uses the list size after the removals, so a meal holding only markers and water reports
        // no visible data.
        this.haveVisibleData = listSize > 0;

    }

    private void findTime(ArrayList<Diary> list){

        int listSize = list.size();

        for(int i = 0; i < listSize; i++){
            Diary item = list.get(i);

            if(item.isEatingTime(this.categoryEatingTime)){

                // Only the first marker sets the time; later markers are just removed.
                if(!this.haveTime){
                    item.setEatingHour();
                    item.setEatingMinute();
                    // Only hour and minute change; the date and seconds stay as they were when
                    // Calendar.getInstance() ran in the constructor or reset().
                    this.time.set(Calendar.HOUR_OF_DAY, item.getEatingHour());
                    this.time.set(Calendar.MINUTE, item.getEatingMinute());

                    list.remove(i); //remove firstItem

                    this.haveTime = true;

                    // After remove(i) the next row shifts into index i, so i is stepped back and
                    // the bound refreshed; otherwise the row right after each removed one would be
                    // skipped.
                    i--;
                    listSize = list.size();

                }else if(this.haveTime){

                    list.remove(i); //remove another items

                    this.haveTime = true;

                    i--;
                    listSize = list.size();

                }

            }

        }

    }

    private void findWater(ArrayList<Diary> list){

        for(int i = 0; i < list.size(); i++){
            Diary item = list.get(i);

            if(item.isWater()){

                // Water is counted as weight in grams, e.g. rows of 200 and 300 give water 500.
                this.water += item.getWeight();

                list.remove(i); //remove item

                // Same step-back after removal; here the loop bound re-reads list.size() on every
                // pass.
                i--;

            }

        }

    }

    public String getTimeString() {
        return timeString;
    }

    public void setCategoryEatingTime(String categoryEatingTime) {
        this.categoryEatingTime = categoryEatingTime;
    }

    public Calendar getTime() {
        return time;
    }

    public boolean isHaveTime() {
        return haveTime;
    }

    public void reset(){

        this.calorie = 0;
        this.weight = 0;
        this.protein = 0;
        this.fat = 0;
        this.uglevod = 0;
        this.haveVisibleData = false;
        this.timeString = "";
        this.categoryEatingTime = "";
        // A fresh Calendar is taken, so time restarts from the current moment.
        this.time = Calendar.getInstance();
        this.haveTime = false;
        this.water = 0;

        this.productList = new ArrayList<>();

    }

    public ArrayList<Diary> getProductList() {
        return productList;
    }

}
