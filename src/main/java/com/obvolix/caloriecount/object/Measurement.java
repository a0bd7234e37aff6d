package com.obvolix.caloriecount.object;

/**
 * One body measurement kind (for example waist) with its chart colour "#RRGGBB", whether the user
 * tracks it, and its last value.
 */
public class Measurement {
    /**
     * 0 until setId gives it the stored id.
     */
    private int id = 0;
    private String name = "";
    private boolean used = false;
    /**
     * Empty until set; charts expect "#RRGGBB".
     */
    private String color = "";
    /**
     * The last recorded value, 0 until one is set.
     */
    private float value = 0;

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

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
