package com.obvolix.caloriecount.object;

/**
 * A daily reminder. The start time is stored as minutes since midnight (hours * 60 + minutes), so
 * it sorts in time order and stays below 1440.
 */
public class Notification {
    private int id = 0;
    private String text = "";
    /**
     * Minutes since midnight; 0 is 00:00.
     */
    private int startTime = 0;
    private boolean enabled = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * No range check. Hours 0..23 and minutes 0..59 keep the value below 1440: 7:30 gives 7 * 60 +
     * 30 = 450.
     */
    public void setStartTime(int hours, int minutes) {
        this.startTime = hours * 60 + minutes;
    }

    /**
     * 450 / 60 = 7 hours.
     */
    public int getStartTimeHours() {
        return startTime / 60;
    }

    /**
     * 450 % 60 = 30 minutes.
     */
    public int getStartTimeMinutes() {
        return startTime % 60;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
