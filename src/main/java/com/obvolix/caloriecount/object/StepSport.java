/*
 * Sport entry that pairs a step count with a calorie value, both zero unless given to the
 * constructor.
 */
package com.obvolix.caloriecount.object;

public class StepSport extends Sport {
    private int steps;
    private float calorie;

    public StepSport(int steps, float calorie) {
        this.steps = steps;
        this.calorie = calorie;
    }

    public StepSport() {
        this.steps = 0;
        this.calorie = 0;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Empty when either value is zero: 1200 steps with 0 calories is empty, as is 0 steps with 50
     * calories.
     */
    public boolean isEmpty(){
        if (steps == 0 || calorie == 0) return true;
        return false;
    }
}
