/*
 * Reads the day's totals from Intent extras, each defaulting to 0 and the date to now. It converts
 * nutrient grams to calories with per-gram factors from resources and computes their percent
 * shares. It feeds the shares to DiagramView and writes all totals into text views.
 */
package com.obvolix.caloriecount.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.view.DiagramView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The day's totals handed over by the diary, with the calorie shares of protein, fat and
 * carbohydrate drawn by DiagramView.
 */
public class TotalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total);
        setToolbar(getString(R.string.profile_total_title));

        Intent intent = getIntent();
        int weight = intent.getIntExtra("weight.total", 0);
        float protein = intent.getFloatExtra("protein.total", 0);
        float fat = intent.getFloatExtra("fat.total", 0);
        float uglevod = intent.getFloatExtra("uglevod.total", 0);
        float income = intent.getFloatExtra("polucheno.calorie", 0);
        float expense = intent.getFloatExtra("potracheno.calorie", 0);
        float norma = intent.getFloatExtra("norma.calorie", 0);
        int water = intent.getIntExtra("water.total", 0);
        // A missing timestamp shows today's date.
        long time = intent.getLongExtra("time.in.milliseconds", System.currentTimeMillis());

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        // Both formats use '.' whatever the locale; dec0 rounds calories to whole numbers.
        DecimalFormat dec0 = new DecimalFormat("0", symbols);
        DecimalFormat dec1 = new DecimalFormat("0.0", symbols);

        // A single TypedValue is reused for the three resource reads, and each value is consumed
        // before the next read.
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.protein_calorie, value, true);
        float calProt = protein * value.getFloat();
        getResources().getValue(R.dimen.fat_calorie, value, true);
        float calFat = fat * value.getFloat();
        getResources().getValue(R.dimen.uglevod_calorie, value, true);
        float calCarb = uglevod * value.getFloat();

        // As DiagramGraphicFragment: shares of the intake, or of the nutrients' own calories when
        // these reach the intake; what the nutrients leave of the intake is grey
        float base = Math.max(calProt + calFat + calCarb, income);
        // Example: nutrients giving 200 + 450 + 800 = 1450 kcal against an intake of 2000 use base
        // 2000, giving 10, 22.5 and 40 percent with 27.5 grey. Against an intake of 1200, the base
        // is 1450 and grey is about 0. A zero base gives all zeros instead of dividing by zero.
        float protPerc = base > 0 ? calProt * 100 / base : 0;
        float fatPerc = base > 0 ? calFat * 100 / base : 0;
        float carbPerc = base > 0 ? calCarb * 100 / base : 0;
        float grey = base > 0 ? 100 - protPerc - fatPerc - carbPerc : 0;

        DiagramView diagramView = (DiagramView) findViewById(R.id.diagramBGUenergy);
        diagramView.setProteinPercent(protPerc);
        diagramView.setFatPercent(fatPerc);
        diagramView.setUglevodPercent(carbPerc);
        // A grey share of 1 percent or less is not drawn, though its text below still shows it.
        diagramView.setGreyPercent(grey > 1.0f ? grey : 0);

        String g = " " + getString(R.string.g);
        String kcal = " " + getString(R.string.kcalShortcut);
        setText(R.id.totalDate, new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(time));
        setText(R.id.ProteinPercentEnergy, dec1.format(protPerc) + " %");
        setText(R.id.FatPercentEnergy, dec1.format(fatPerc) + " %");
        setText(R.id.UglevodPercentEnergy, dec1.format(carbPerc) + " %");
        // Float rounding can push grey slightly below zero, so the text clamps it at 0.
        setText(R.id.GreyPercentEnergy, dec1.format(Math.max(grey, 0)) + " %");
        setText(R.id.ProteinWeightEnergy, dec1.format(protein) + g);
        setText(R.id.FatWeightEnergy, dec1.format(fat) + g);
        setText(R.id.UglevodWeightEnergy, dec1.format(uglevod) + g);
        setText(R.id.totalIncome, dec0.format(income) + kcal);
        setText(R.id.totalExpense, dec0.format(expense) + kcal);
        setText(R.id.totalNorma, dec0.format(norma) + kcal);
        setText(R.id.totalWeight, weight + g);
        // The water extra is divided by 1000 and shown with one decimal, so 1750 prints as 1.8.
        setText(R.id.totalWater, dec1.format(water / 1000f) + " " + getString(R.string.WaterLiter));
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
