/*
 * Sport entry with its own calorie value, stored and returned without any calculation.
 */
package com.obvolix.caloriecount.object;

public class SportStopwatch extends Sport {
    private float calorie = 0;

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }
}
