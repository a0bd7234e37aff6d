package com.obvolix.caloriecount.object;

/**
 * One page of the charts: its kind, the time span in epoch milliseconds, which series it shows
 * (point: 0 weight, k >= 1 the k-th used measurement; bar: 102 water, 103 calorie deficit) and,
 * for diagrams, the mode.
 */
public class Graphic {
    /**
     * Values for setType; a new Graphic is TYPE_POINT.
     */
    public static final int TYPE_POINT = 0;
    public static final int TYPE_DIAGRAM = 1;
    public static final int TYPE_BAR = 2;

    private int type = TYPE_POINT;
    /**
     * Epoch milliseconds. A new Graphic spans 0..0 until both ends are set.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * 0 selects weight on a point chart. Bar charts use 102 and 103, as the class comment lists.
     */
    private int graphicId = 0;
    private int mode = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getGraphicId() {
        return graphicId;
    }

    public void setGraphicId(int graphicId) {
        this.graphicId = graphicId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
