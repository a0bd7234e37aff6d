/*
 * Collects diary entries under a name and keeps a running calorie total with a flag saying whether
 * it is above zero.
 */
package com.obvolix.caloriecount.object;

import java.util.ArrayList;

public class Training {
    private float calorie = 0;
    private String name;
    private boolean haveVisibleData;
    private ArrayList<Diary> sportList;

    public Training(String name){
        this.name = name;
        haveVisibleData = false;
        sportList = new ArrayList<Diary>();
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public void addCalorie(float calorie){
        this.calorie = this.calorie + calorie;
    }

    public String getName(){ return name; }

    public void setName(String name){ this.name = name; }

    /**
     * The whole accumulated list is summed onto the current total, so without reset between calls,
     * lists worth 100 then 50 give 100 + (100 + 50) = 250.
     */
    public void analyzeList(ArrayList<Diary> trainingList){
        sportList.addAll(trainingList);
        findVisibleData(sportList);
    }

    private void findVisibleData(ArrayList<Diary> trainingList){
        boolean haveVisible = false;
        for (int i = 0; i < trainingList.size(); i++){
            addCalorie(trainingList.get(i).getCalorie());
        }
        if (getCalorie() > 0) haveVisible = true;
        haveVisibleData = haveVisible;
    }

    public boolean isHaveVisibleData(){
        return haveVisibleData;
    }

    /**
     * Assigns a new list rather than clearing it, so a list earlier returned by getSportList keeps
     * its entries.
     */
    public void reset(){
        this.calorie = 0;
        this.haveVisibleData = false;
        this.sportList = new ArrayList<Diary>();
    }

    public ArrayList<Diary> getSportList(){
        return sportList;
    }
}
