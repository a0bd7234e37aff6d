package com.obvolix.caloriecount.object;

/**
 * Strength exercise whose energy is estimated as mechanical work (mass × g × lift height) scaled
 * by efficiency.
 */
public class SportPower extends Sport {
    private static final float g = 9.8f;
    private int efficiency = 0;
    private int length = 0;
    private int userPercent = 0;

    private float weight = 0;
    private int sets = 0;
    private int repeats = 0;

    public int getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(int efficiency) {
        this.efficiency = efficiency;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getUserPercent() {
        return userPercent;
    }

    public void setUserPercent(int userPercent) {
        this.userPercent = userPercent;
    }

    public boolean isNeedUserWeight(){
        if (userPercent > 0) return true;
        else return false;
    }

    public float getWeight(){ return weight; }

    public void setWeight(float weight){ this.weight = weight; }

    public void setSets(int sets){ this.sets = sets; }

    public int getSets(){ return sets; }

    public void setRepeats(int repeats){ this.repeats = repeats; }

    public int getRepeats(){ return repeats; }

    /**
     * Stores the given weight, sets and repeats on this object as a side effect. efficiency must
     * be nonzero or the division gives an infinite result.
     */
    public float calculateCalorie(float weightKg, float userWeightKg, int sets, int repeats) {
        setWeight(weightKg);
        setSets(sets);
        setRepeats(repeats);

        // the share of the user's own body weight that is lifted as well
        float kg = weightKg + userWeightKg*userPercent/100f;
        float calorie = 0;
        // length is taken in centimetres, so /100 gives metres. For example, length 50 with kg 20
        // gives 0.5 × 9.8 × 20 = 98 J per repeat.
        float joule_time_person = (length*g/100f) * kg;
        float joule_time = joule_time_person * (repeats * sets);
        // 100/efficiency is float division: efficiency 30 gives 3.33.
        joule_time = joule_time * (100f/efficiency);
        // Divides by 1000, so the result is in kilojoule units of the computed work.
        calorie = joule_time/1000f;
        return calorie;
    }
}
