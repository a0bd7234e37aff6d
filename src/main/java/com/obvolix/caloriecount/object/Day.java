/*
 * Models one diary day: a calorie norm, eaten and burned calories (each split into item totals and
 * separate custom amounts), water, protein, fat and uglevod totals, the eating items, one training
 * item and extra water Diary entries. setEatings and setTraining build the items, and
 * collectTotals or addTotals sum them into the totals. setCalorieLine, setWaterLine and
 * setStaticStrings write formatted values into a row view. setResources must be called before
 * these view methods, because they read strings through it.
 */
package com.obvolix.caloriecount.object;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvolix.caloriecount.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class Day {
    private Context context;

    private int calorieNorm = 0;
    private float calorieIncome = 0; // calories in eating
    private float calorieExpense = 0; // calories in traning
    /**
     * Only stored by setCalorieDeficit; getCalorieDeficit computes its own result and never reads
     * this field.
     */
    private float calorieDeficit = 0;

    private float calorieIncomeCustom = 0;
    private float calorieExpenseCustom = 0;

    private int water = 0;

    private float protein = 0;
    private float fat = 0;
    private float uglevod = 0;

    private float proteinEnegry = 0;
    private float fatEnergy = 0;
    private float uglevodEnergy = 0;

    private float proteinNormPercent = 0;
    private float fatNormPercent = 0;
    private float uglevodNormPercent = 0;

    private long time = 0;

    private ArrayList<EatingItem> eatings;
    private ArrayList<Diary> waterList;
    private TrainingItem training;

    private Resources resources;

    /**
     * All three formatters use '.' as the decimal separator regardless of locale, with zero, one
     * and two fixed decimals.
     */
    private DecimalFormat dec0;
    private DecimalFormat dec1;
    private DecimalFormat dec2;

    // get control string in strings.xml
    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Day(Context c) {
        this.context = c;

        DecimalFormatSymbols ds = new DecimalFormatSymbols();
        ds.setDecimalSeparator('.');

        dec0 = new DecimalFormat("0", ds);
        dec1 = new DecimalFormat("0.0", ds);
        dec2 = new DecimalFormat("0.00", ds);

        eatings = new ArrayList<>();
        training = null;

        waterList = new ArrayList<>();
    }

    public int getCalorieNorm() {
        return calorieNorm;
    }

    public void setCalorieNorm(int calorieNorm) {
        this.calorieNorm = calorieNorm;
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

    /**
     * Norm minus full income plus full expense, where each full value includes its custom amount.
     * For example, norm 2000, income 1500 + custom 200 and expense 300 + custom 0 give 2000 - 1700
     * + 300 = 600. A negative result means more was eaten than the norm plus burned calories.
     */
    public float getCalorieDeficit() {
        return getCalorieNorm() - getFullCalorieIncome() + getFullCalorieExpense();
    }

    public void setCalorieDeficit(float calorieDeficit) {
        this.calorieDeficit = calorieDeficit;
    }

    /**
     * Fills the norm, income, expense and remainder cells, and income and expense change color
     * when a custom amount above zero is part of their sum. The remainder shows the absolute
     * deficit. Zero or above is green with the Deficit label. A negative value turns red with the
     * Izbitok label only when isExpense is true; otherwise the cell keeps its previous color and
     * label.
     */
    public void setCalorieLine(View contentRowView, boolean isExpense) {

        ((TextView) contentRowView.findViewById(R.id.NormaData)).setText(dec0.format(getCalorieNorm()));

        TextView tv = (TextView) contentRowView.findViewById(R.id.PoluchenoData);
        tv.setText(dec0.format(getCalorieIncome() + getCalorieIncomeCustom()));
        if (getCalorieIncomeCustom() > 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_has_income_calorie));
        } else {
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
        }

        tv = (TextView) contentRowView.findViewById(R.id.PotrachenoData);
        tv.setText(dec0.format(getCalorieExpense() + getCalorieExpenseCustom()));
        if (calorieExpenseCustom > 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_has_income_calorie));
        } else {
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_income_calorie));
        }

        tv = (TextView) contentRowView.findViewById(R.id.OstatokData);
        tv.setText(dec0.format(Math.abs(getCalorieDeficit())));

        TextView tvv = (TextView) contentRowView.findViewById(R.id.OstatokText);

        if (getCalorieDeficit() >= 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_norma_green));
            tvv.setText(resources.getString(R.string.Deficit));
        } else {
            if (isExpense) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.text_norma_red));
                tvv.setText(R.string.Izbitok);
            }
        }
    }

    public float getCalorieIncomeCustom() {
        return calorieIncomeCustom;
    }

    public void setCalorieIncomeCustom(float calorieIncomeCustom) {
        this.calorieIncomeCustom = calorieIncomeCustom;
    }

    public float getCalorieExpenseCustom() {
        return calorieExpenseCustom;
    }

    public void setCalorieExpenseCustom(float calorieExpenseCustom) {
        this.calorieExpenseCustom = calorieExpenseCustom;
    }

    /**
     * Recomputes water on every call. Each eating item's water is set to zero, and the total
     * becomes the sum of the waterList weights, so any amount from setWater or addWater is
     * discarded.
     */
    public int getWater() {
        water = 0;
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem dv = eatings.get(i);
            dv.setWater(0);
        }
        // find custom water
        for (int i = 0; i < waterList.size(); i++) {
            Diary d = waterList.get(i);
            addWater(d.getWeight());
        }
        return water;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public void addWater(int water) {
        this.water += water;
    }

    /**
     * Like getFat and getUglevod, this recomputes the total from the eating items on every call
     * and overwrites whatever setProtein or addProtein stored.
     */
    public float getProtein() {
        protein = 0;
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem dv = eatings.get(i);
            addProtein(dv.getProtein());
        }
        return protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public void addProtein(float protein) {
        this.protein += protein;
    }

    public float getFat() {
        fat = 0;
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem dv = eatings.get(i);
            addFat(dv.getFat());
        }
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void addFat(float fat) {
        this.fat += fat;
    }

    public float getUglevod() {
        uglevod = 0;
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem dv = eatings.get(i);
            addUglevod(dv.getUglevod());
        }
        return uglevod;
    }

    public void setUglevod(float uglevod) {
        this.uglevod = uglevod;
    }

    public void addUglevod(float uglevod) {
        this.uglevod += uglevod;
    }

    /**
     * Uses the stored calorieIncome as it is, but recomputes the three macro totals through their
     * getters.
     */
    public boolean isHaveFood() {
        return getCalorieIncome() > 0 && (getProtein() > 0 || getFat() > 0 || getUglevod() > 0);
    }

    /**
     * Divides the total by 1000 for the liter label. A total of 0 prints as plain 0. A total with
     * a remainder modulo 100 gets two decimals, so 1250 gives 1.25. A total without one gets one
     * decimal, so 1500 gives 1.5.
     */
    public void setWaterLine(View contentRowView) {

        TextView tv;
        tv = (TextView) contentRowView.findViewById(R.id.WaterData);
        int w = getWater();

        if (w == 0) {
            tv.setText("0 " + resources.getString(R.string.WaterLiter));
        } else {
            if (w%100 > 0) {
                tv.setText(dec2.format(getWater() / 1000f) + " " + resources.getString(R.string.WaterLiter));
            } else {
                tv.setText(dec1.format(getWater() / 1000f) + " " + resources.getString(R.string.WaterLiter));
            }
        }
    }

    /**
     * Rebuilds the eating list from the name and type lists; eatingTypes needs at least as many
     * entries as eatingNames. Each new item whose name matches an old one is then replaced by that
     * old instance, which keeps its state. An old item is reused only once because it is removed
     * from the temporary copy: with two new Lunch items and one old one, only the first gets the
     * old instance. Old items whose names are not in the new list are dropped.
     */
    public void setEatings(ArrayList<String> eatingNames, ArrayList<Integer> eatingTypes, LayoutInflater inflater) {

        ArrayList<EatingItem> tempEatings = new ArrayList<>();
        tempEatings.addAll(eatings);
        this.eatings.clear();

        for (int i = 0; i < eatingNames.size(); i++) {
            EatingItem e = new EatingItem(inflater, eatingTypes.get(i), eatingNames.get(i));
            this.eatings.add(e);
        }

        // save prepared items if present
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem e = eatings.get(i);
            for (int j = 0; j < tempEatings.size(); j++) {
                EatingItem t = tempEatings.get(j);
                if (e.getName().equals(t.getName())) {
                    // Removing and re-inserting at the same index keeps the order given by
                    // eatingNames.
                    eatings.remove(i);
                    eatings.add(i, t);
                    tempEatings.remove(j);
                    break;
                }
            }
        }
    }

    public ArrayList<EatingItem> getEatings() {
        return this.eatings;
    }

    /**
     * Creates the training item only on the first call; later calls leave the existing item as it
     * is, even with a different name or type.
     */
    public void setTraining(String elementName, int trainingType, LayoutInflater inflater) {
        if (training == null) {
            training = new TrainingItem(inflater, trainingType, elementName);
        }
    }

    public TrainingItem getTraining() {
        return training;
    }

    /**
     * Applies to every eating whose name matches, not just the first.
     */
    public void setEatingChanged(String eatingName, boolean isChanged) {
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem e = eatings.get(i);
            if (e.getName().equals(eatingName)) {
                e.setChanged(isChanged);
            }
        }
    }

    /**
     * Sets the changed flag to true on every eating item, and on the training when one exists.
     */
    public void setAllChanged(boolean isChanged) {
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem e = eatings.get(i);
            e.setChanged(true);
        }
        if (training != null) training.setChanged(true);
    }

    /**
     * Resets the income, expense, water and macro totals, then sums them again from all eating
     * items plus the training's calories; custom amounts are not touched. setTraining must have
     * been called first, because the training's calories are read directly.
     */
    public void collectTotals() {
        calorieIncome = 0;
        calorieExpense = 0;
        water = 0;
        protein = 0;
        fat = 0;
        uglevod = 0;
        for (int i = 0; i < eatings.size(); i++) {
            EatingItem e = eatings.get(i);
            addCalorieIncome(e.getCalorie());
            addWater(e.getWater());
            addProtein(e.getProtein());
            addFat(e.getFat());
            addUglevod(e.getUglevod());
        }
        addCalorieExpense(training.getCalorie());
    }

    /**
     * Adds one item on top of the current totals without resetting them, so an item that
     * collectTotals already counted would be counted twice.
     */
    public void addTotals(EatingItem item) {
        addCalorieIncome(item.getCalorie());
        addWater(item.getWater());
        addProtein(item.getProtein());
        addFat(item.getFat());
        addUglevod(item.getUglevod());
    }

    /**
     * Item total plus custom amount; getCalorieDeficit uses this together with
     * getFullCalorieIncome.
     */
    public float getFullCalorieExpense() {
        return getCalorieExpense() + getCalorieExpenseCustom();
    }

    public float getFullCalorieIncome() {
        return getCalorieIncome() + getCalorieIncomeCustom();
    }

    /**
     * The energy and norm percent values are only stored and returned; nothing in this class
     * computes them.
     */
    public float getProteinEnegry() {
        return proteinEnegry;
    }

    public void setProteinEnegry(float proteinEnegry) {
        this.proteinEnegry = proteinEnegry;
    }

    public float getFatEnergy() {
        return fatEnergy;
    }

    public void setFatEnergy(float fatEnergy) {
        this.fatEnergy = fatEnergy;
    }

    public float getUglevodEnergy() {
        return uglevodEnergy;
    }

    public void setUglevodEnergy(float uglevodEnergy) {
        this.uglevodEnergy = uglevodEnergy;
    }

    public float getProteinNormPercent() {
        return proteinNormPercent;
    }

    public void setProteinNormPercent(float proteinNormPercent) {
        this.proteinNormPercent = proteinNormPercent;
    }

    public float getFatNormPercent() {
        return fatNormPercent;
    }

    public void setFatNormPercent(float fatNormPercent) {
        this.fatNormPercent = fatNormPercent;
    }

    public float getUglevodNormPercent() {
        return uglevodNormPercent;
    }

    public void setUglevodNormPercent(float uglevodNormPercent) {
        this.uglevodNormPercent = uglevodNormPercent;
    }

    /**
     * Writes the fixed labels for the norm, income, expense and water cells, so resources must
     * already be set.
     */
    public void setStaticStrings(View contentRowView) {

        TextView tv;

        tv = (TextView) contentRowView.findViewById(R.id.NormaText);
        tv.setText(resources.getString(R.string.Norma));

        tv = (TextView) contentRowView.findViewById(R.id.PoluchenoText);
        tv.setText(resources.getString(R.string.Polucheno));

        tv = (TextView) contentRowView.findViewById(R.id.PotrachenoText);
        tv.setText(resources.getString(R.string.Potracheno));

        tv = (TextView) contentRowView.findViewById(R.id.WaterText);
        tv.setText(resources.getString(R.string.Water));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Copies the entries into the held list, so later additions to or removals from the caller's
     * list do not change what getWater sums.
     */
    public void setWaterList(ArrayList<Diary> waterList) {
        this.waterList.clear();
        this.waterList.addAll(waterList);
    }
}
