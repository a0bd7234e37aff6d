/*
 * Draws the calorie values of a list of Diary entries as a line chart, with date and year labels
 * under it, scale lines with value labels, and a bubble showing one entry's details when the user
 * taps. setGraphicValues copies the data and marks the chart stale. The next onDraw then runs
 * calculatePoints, which turns the values into screen points and builds the line and dot paths
 * from the view's current size. values, points, dates and years are parallel lists that share one
 * index. drawDates reverses the last three and onDraw reverses them back, so after each frame they
 * again line up with values for onTouchEvent.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.object.Localizer;

import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * super.onDraw runs before any chart drawing, so any text set on this text view is painted
 * underneath the chart.
 */
public class GraphicView extends AppCompatTextView {

    private Paint paintXY;
    private Paint graphicLinePaint;
    private Paint graphicPointPaint;
    private Paint whiteFillPaint;
    private Paint dateTextPaint;
    private Paint yearTextPaint;
    private Paint smallTextPaint;
    private Paint currentWeightPaint;
    private Paint infoBackgroundPaint;
    private Paint infoStrokePaint;
    private Paint thickLinePaint;
    private Paint periodPaint;

    private Path graphicPath;
    private Path pointsPath;
    private Path pointsCenterPath;
    private Path axis;
    private Path dottedPath;

    /**
     * graphicRect is the area inside the outer paddings, and axis labels are placed against its
     * edges; gRealRect is inset from it by paddingGraphic on every side, and all data points fall
     * inside gRealRect.
     */
    private RectF graphicRect;
    private RectF gRealRect;

    private float density;
    private int graphicColor;
    private float graphicLineWidth;

    /**
     * Parallel lists: entry i of points, dates and years are all derived from values entry i;
     * dates hold day.month and years hold the four-digit year.
     */
    private ArrayList<Diary> values;
    private ArrayList<PointF> points;
    private ArrayList<String> dates;
    private ArrayList<String> years;
    /**
     * Cleared by setNeedCalculatePoints and set by calculatePoints, so onDraw recomputes the
     * geometry only when the data has changed.
     */
    private boolean calculated = false;
    private int calculatedCount = 0;

    private int paddingLeft, paddingRight, paddingBottom, paddingTop;
    private int paddingGraphic;

    /**
     * drawDates alternates between these two colours for neighbouring date labels, so dense axes
     * stay readable.
     */
    private int dateColor1 = 0;
    private int dateColor2 = 0;

    /**
     * Smallest and largest calorie value of the current data, widened by 0.3 each way when they
     * are equal; they set the vertical pixel scale and the scale-line labels.
     */
    private float minValue, maxValue;
    private DecimalFormatSymbols decSymbol;
    /**
     * dec1 gives one decimal (current value and bubble) and dec2 two decimals (scale labels); both
     * use '.' whatever the device locale.
     */
    private DecimalFormat dec1;
    private DecimalFormat dec2;

    /**
     * Header period bounds in epoch milliseconds; left at 0 they format as the epoch date.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * lastPoint is the rightmost plotted point, set in drawDates, and lastValue the calorie value
     * of the last entry; onDraw writes the value just above the point.
     */
    private PointF lastPoint;
    private float lastValue;

    /**
     * Tap selection state: pointInfo is the selected screen point (0,0 when none), valueInfo its
     * entry, and drawPointInfo turns on the marker line and bubble.
     */
    private boolean drawPointInfo = false;
    private Diary valueInfo = new Diary();
    private PointF pointInfo = new PointF(0, 0);

    /**
     * Colour of the vertical marker line; the default 0 is fully transparent until
     * setInterfaceColor is called.
     */
    private int interfaceColor = 0;
    private String valueUnit = "";
    private String fullDatePattent = "dd.MM.yyyy";


    public GraphicView(Context context) {
        super(context);
        init();
    }

    public GraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Shared by all three constructors; sizes are given in dp and multiplied by density, so on a
     * density-2 screen the 40 dp left padding becomes 80 px.
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;
        // The point radii in createPointsPath are derived from this width, so changing it also
        // changes the dot size and the spacing needed before dots are drawn.
        graphicLineWidth = 2 * density;
        graphicColor = getContext().getResources().getColor(R.color.text_product_name);

        paintXY = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintXY.setColor(getContext().getResources().getColor(R.color.graphic_axis));
        paintXY.setStyle(Paint.Style.STROKE);
        paintXY.setStrokeWidth(3 * density);
        paintXY.setStrokeCap(Paint.Cap.ROUND);

        graphicLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphicLinePaint.setColor(getContext().getResources().getColor(R.color.text_product_name));
        graphicLinePaint.setStyle(Paint.Style.STROKE);
        graphicLinePaint.setStrokeWidth(graphicLineWidth);
        graphicLinePaint.setStrokeCap(Paint.Cap.ROUND);

        graphicPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphicPointPaint.setColor(getContext().getResources().getColor(R.color.text_product_name));
        graphicPointPaint.setStyle(Paint.Style.FILL);
        graphicPointPaint.setStrokeWidth(graphicLineWidth);
        graphicPointPaint.setStrokeCap(Paint.Cap.ROUND);

        whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteFillPaint.setColor(Color.WHITE);
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setStrokeWidth(graphicLineWidth);
        whiteFillPaint.setStrokeCap(Paint.Cap.ROUND);

        dateColor1 = ContextCompat.getColor(getContext(), R.color.graphic_date1);
        dateColor2 = ContextCompat.getColor(getContext(), R.color.graphic_date2);
        dateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dateTextPaint.setColor(dateColor1);
        dateTextPaint.setTextSize(13 * density);
        dateTextPaint.setSubpixelText(true);

        int cur = ContextCompat.getColor(getContext(), R.color.dark);
        currentWeightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentWeightPaint.setColor(cur);
        currentWeightPaint.setTextSize(14 * density);

        yearTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yearTextPaint.setColor(dateColor1);
        yearTextPaint.setTextSize(11 * density);
        yearTextPaint.setSubpixelText(true);

        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setColor(Color.GRAY);
        smallTextPaint.setTextSize(12 * density);
        smallTextPaint.setSubpixelText(true);

        int backC = ContextCompat.getColor(getContext(), R.color.point_info_background);
        infoBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoBackgroundPaint.setStyle(Paint.Style.FILL);
        infoBackgroundPaint.setColor(backC);
        infoBackgroundPaint.setTextSize(12 * density);

        int strokeC = ContextCompat.getColor(getContext(), R.color.point_info_stroke);
        infoStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoStrokePaint.setStyle(Paint.Style.STROKE);
        infoStrokePaint.setStrokeWidth(1 * density);
        infoStrokePaint.setColor(strokeC);

        thickLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thickLinePaint.setColor(Color.LTGRAY);
        thickLinePaint.setStrokeWidth(1 * density);
        thickLinePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 1 dp drawn and 4 dp gap, used for the horizontal scale lines.
        float[] intervals = {density * 1, 4 * density};
        thickLinePaint.setPathEffect(new DashPathEffect(intervals, 0));


        int headC = ContextCompat.getColor(getContext(), R.color.period_header);
        periodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        periodPaint.setColor(headC);
        periodPaint.setTextSize(18 * density);

        values = new ArrayList<>();
        points = new ArrayList<>();
        dates = new ArrayList<>();
        years = new ArrayList<>();
        graphicRect = new RectF();
        gRealRect = new RectF();

        paddingLeft = (int) (density * 40);
        paddingRight = (int) (density * 20);
        paddingBottom = (int) (density * 30);
        paddingTop = (int) (density * 30);
        paddingGraphic = (int) (density * 20);

        graphicPath = new Path();
        pointsPath = new Path();
        axis = new Path();
        pointsCenterPath = new Path();
        dottedPath = new Path();

        // Sentinel start values; calculatePoints overwrites both from the data before they are
        // used for scaling.
        minValue = 1000;
        maxValue = -1000;
        decSymbol = new DecimalFormatSymbols();
        // The separator is fixed to '.' so the formatted numbers do not follow the locale's
        // decimal comma.
        decSymbol.setDecimalSeparator('.');
        dec1 = new DecimalFormat("0.0", decSymbol);
        dec2 = new DecimalFormat("0.00", decSymbol);

        lastPoint = new PointF();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                break;
            case Configuration.ORIENTATION_PORTRAIT:

                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        if (!calculated) {
            calculatePoints();
        }
        // Both paths are rebuilt every frame; without the reset, scale lines from earlier frames
        // would pile up.
        axis.reset();
        dottedPath.reset();
        drawPeriodHeader(canvas);
        if (!dates.isEmpty()) {

            drawDates(canvas);
            // Finds the topmost point (smallest y, highest value) and the lowest one (largest y,
            // lowest value); the 1000/-1000 starts are screen-pixel sentinels.
            PointF minPoint = new PointF(1000, 1000);
            PointF maxPoint = new PointF(-1000, -1000);

            for (int i = 0; i < points.size(); i++) {
                PointF point = points.get(i);
                if (point.y < minPoint.y) {
                    minPoint.x = point.x;
                    minPoint.y = point.y;
                }
                if (point.y > maxPoint.y) {
                    maxPoint.x = point.x;
                    maxPoint.y = point.y;
                }
            }

            // Only when at least two points differ in height; a single point or all-equal values
            // sit on one line, and no scale lines or labels are drawn.
            if (minPoint.y < maxPoint.y) {
                // head is the width of the max label plus 10 dp, so adding 10 dp back puts each
                // label's end at graphicRect.left, in the left padding.
                float head = smallTextPaint.measureText(dec2.format(maxValue)) + density * 10;
                int centerPoint = 0;
                // Midway between the top and bottom points; for example y 100 and 300 gives 200,
                // labelled with the value halfway between minValue and maxValue.
                if (minPoint.y > 0 && maxPoint.y > 0) {
                    centerPoint = (int) (minPoint.y + ((maxPoint.y - minPoint.y) / 2));
                }

                dottedPath.moveTo(gRealRect.left, minPoint.y);
                dottedPath.lineTo(gRealRect.right, minPoint.y);
                dottedPath.moveTo(gRealRect.left, centerPoint);
                dottedPath.lineTo(gRealRect.right, centerPoint);
                dottedPath.moveTo(gRealRect.left, maxPoint.y);
                dottedPath.lineTo(gRealRect.right, maxPoint.y);


                Rect buff = new Rect();
                String top = dec2.format(maxValue);
                smallTextPaint.getTextBounds(top, 0, top.length(), buff);
                // Subtracting the bounds' centerY, which is negative for text above the baseline,
                // centres each label vertically on its dashed line; the top line gets maxValue and
                // the bottom gets minValue.
                canvas.drawText(dec2.format(maxValue), graphicRect.left - head + density * 10, minPoint.y - buff.centerY(), smallTextPaint);
                canvas.drawText(dec2.format(maxValue - ((maxValue - minValue) / 2)), graphicRect.left - head + density * 10, centerPoint - buff.centerY(), smallTextPaint);
                canvas.drawText(dec2.format(minValue), graphicRect.left - head + density * 10, maxPoint.y - buff.centerY(), smallTextPaint);
            }

            float currWid = currentWeightPaint.measureText(dec1.format(lastValue));
            // Drawn 2 dp left of and 10 dp above lastPoint, which drawDates has just set to the
            // rightmost point.
            canvas.drawText(dec1.format(lastValue), lastPoint.x - density * 2, lastPoint.y - density * 10, currentWeightPaint);

            // Undoes the reversal made in drawDates, so points again match values by index for
            // calculatePoints and onTouchEvent.
            Collections.reverse(dates);
            Collections.reverse(years);
            Collections.reverse(points);
        } else {
            drawEmpty(canvas);
        }

        // The marker line is drawn before the chart paths so the line and dots cover it.
        if (drawPointInfo) {
            drawPointInfoVertical(pointInfo, canvas);
        }

        canvas.drawPath(dottedPath, thickLinePaint);

        canvas.drawPath(graphicPath, graphicLinePaint);
        canvas.drawPath(pointsPath, graphicPointPaint);
        // White 3 dp discs over the filled dots leave a ring the colour of the graph.
        canvas.drawPath(pointsCenterPath, whiteFillPaint);


        // Drawn last so the bubble covers the line, the dots and the labels.
        if (drawPointInfo) {
            drawPointInfo(pointInfo, canvas);
        }

    }

    /**
     * Copies the entries into this view's own list, drops all derived data and requests a redraw;
     * the geometry is rebuilt in the next onDraw.
     */
    public void setGraphicValues(ArrayList<Diary> val) {
        points.clear();
        dates.clear();
        years.clear();
        values.clear();
        values.addAll(val);
        setNeedCalculatePoints();
        invalidate();
    }

    /**
     * Maps every entry to a screen point in gRealRect: x is spread evenly by index, y is scaled
     * linearly between minValue at the bottom and maxValue at the top. It also formats each
     * entry's date into the parallel lists and rebuilds the line and dot paths. It relies on the
     * view already having its size.
     */
    public void calculatePoints() {
        // The app's chosen language, not the device default, sets the locale for the axis labels.
        Locale loc = new Locale(Localizer.getLanguage(getContext()));
        DateFormat frmtMonths = new SimpleDateFormat("dd.MM", loc);
        DateFormat frmtYears = new SimpleDateFormat("yyyy", loc);
        points.clear();
        dates.clear();
        years.clear();
        minValue = getMinValue(values);
        maxValue = getMaxValue(values);
        // Keeps the scale divisor from being zero: values all equal to 800 become a 799.7 to 800.3
        // range, and every point is drawn mid-height.
        if (maxValue == minValue) {
            maxValue = maxValue + 0.3f;
            minValue = minValue - 0.3f;
        }
        setGraphicRect();

        // Pixels per calorie unit: a 200 px tall rect with a 60 to 80 range gives 10, so a value
        // of 70 lands 100 px above gRealRect.bottom.
        float hei = gRealRect.height() / (maxValue - minValue);
        float widStep = getWidthStep();

        if (values.size() > 1) {
            for (int i = 0; i < values.size(); i++) {
                Diary f = values.get(i);
                PointF p = new PointF();
                p.x = gRealRect.left + (widStep * i);
                p.y = gRealRect.bottom - ((f.getCalorie() - minValue) * hei);
                points.add(p);
                // The entry's date goes through java.sql.Date.valueOf, which throws
                // IllegalArgumentException on input it cannot parse.
                Date date = Date.valueOf(f.getDate());
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date.getTime());
                String dateStr = frmtMonths.format(c.getTime());
                dates.add(dateStr);
                String dateY = frmtYears.format(c.getTime());
                years.add(dateY);
            }
        } else if (values.size() == 1) {
            // A lone entry is centred in gRealRect, since there is no range to scale it against.
            Diary f = values.get(0);
            PointF p = new PointF();
            p.x = gRealRect.left + (gRealRect.width() / 2);
            p.y = gRealRect.bottom - (gRealRect.height() / 2);
            points.add(p);
            Date date = Date.valueOf(f.getDate());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date.getTime());
            String dateStr = frmtMonths.format(c.getTime());
            dates.add(dateStr);
            String dateY = frmtYears.format(c.getTime());
            years.add(dateY);
        }
        // Reads the last entry and then restores the original order, so values stays in the order
        // the caller gave.
        if (values.size() > 0) {
            Collections.reverse(values);
            lastValue = values.get(0).getCalorie();
            Collections.reverse(values);
        }

        createGraphicPath(points);
        createPointsPath(points, widStep);

        calculated = true;
        invalidate();
    }

    /**
     * Changes the line and dot colour; it does not invalidate, so the change shows on the next
     * redraw.
     */
    public void setColor(int color) {
        graphicColor = color;
        graphicLinePaint.setColor(graphicColor);
        graphicPointPaint.setColor(graphicColor);
    }

    /**
     * Forces calculatePoints on the next onDraw, for example after the view's size or the data has
     * changed.
     */
    public void setNeedCalculatePoints() {
        calculated = false;
    }

    //нахождение минимального значения в массиве графика
    private float getMinValue(ArrayList<Diary> values) {
        // Linear scan from a 1000 start; an empty list returns 1000 unchanged.
        float min = 1000;
        for (int i = 0; i < values.size(); i++) {
            Diary f = values.get(i);
            if (f.getCalorie() <= min) {
                min = f.getCalorie();
            }
        }
        return min;
    }

    //нахождение максимального значения в массиве графика
    private float getMaxValue(ArrayList<Diary> values) {
        // Mirror of getMinValue starting at -1000, which is also what an empty list returns.
        float max = -1000;
        for (int i = 0; i < values.size(); i++) {
            Diary f = values.get(i);
            if (f.getCalorie() >= max) {
                max = f.getCalorie();
            }
        }
        return max;
    }

    private void setGraphicRect() {
        // Depends on getWidth and getHeight, so it gives useful rectangles only after layout.
        graphicRect.set(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom);
        gRealRect.set(graphicRect.left + paddingGraphic, graphicRect.top + paddingGraphic, graphicRect.right - paddingGraphic, graphicRect.bottom - paddingGraphic);
    }

    private void createGraphicPath(ArrayList<PointF> mPoints) {
        // Rewinding clears the old segments; the first point starts the polyline and each later
        // point adds a straight segment to it.
        graphicPath.rewind();
        for (int i = 0; i < mPoints.size(); i++) {
            PointF p = mPoints.get(i);
            if (i == 0) {
                graphicPath.moveTo(p.x, p.y);
            } else {
                graphicPath.lineTo(p.x, p.y);
            }
        }
    }

    private void createPointsPath(ArrayList<PointF> mPoints, float widStep) {
        // At density 1 the outer radius is 3 + 2 = 5 px and the inner 3 px.
        float radius = density * 3 + graphicLineWidth;
        float radius2 = density * 3;

        pointsPath.rewind();
        pointsCenterPath.rewind();

        // Dots are added only when neighbouring points are more than two outer radii apart, 10 dp
        // by default, so crowded charts show only the line.
        if (widStep > (2 * radius)) {
            for (int i = 0; i < mPoints.size(); i++) {
                PointF p = mPoints.get(i);
                pointsPath.moveTo(p.x, p.y);
                pointsPath.addCircle(p.x, p.y, radius, Path.Direction.CW);

                pointsCenterPath.moveTo(p.x, p.y);
                pointsCenterPath.addCircle(p.x, p.y, radius2, Path.Direction.CW);
            }
        }
    }

    private float getWidthStep() {
        // With n > 1 values the step is width / (n - 1), so the first point sits on the left edge
        // and the last on the right; 300 px and 4 values give 100. One value gets half the width.
        float width = gRealRect.width() / 2;
        if (values.size() > 1) {
            width = gRealRect.width() / (values.size() - 1);
        }
        return width;
    }

    /**
     * Labels the x axis from right to left: the three lists are reversed so index 0 is the newest
     * point, and each label is drawn only if it clears the last one drawn. The lists stay reversed
     * until onDraw restores them.
     */
    private void drawDates(Canvas canvas) {
        Collections.reverse(dates);
        Collections.reverse(years);
        Collections.reverse(points);
        lastPoint = points.get(0);
        Rect dateBounds = new Rect();
        // This local shadows the field just set and tracks the point of the last label drawn.
        PointF lastPoint = new PointF();
        float widPrev = 0;
        int dateCount = 0;

        for (int i = 0; i < dates.size(); i++) {
            String date = dates.get(i);
            String year = years.get(i);
            PointF date_point = points.get(i);
            // The rightmost label is always drawn; its width, kept in widPrev, is used for the
            // overlap test of every later label.
            if (i == 0) {
                dateTextPaint.setColor(dateColor1);
                yearTextPaint.setColor(dateColor1);
                dateTextPaint.getTextBounds(date, 0, date.length() - 1, dateBounds);
                widPrev = dateTextPaint.measureText(date);
                canvas.drawText(date, date_point.x - (widPrev / 2), graphicRect.bottom + dateBounds.height(), dateTextPaint);
                Rect yearBounds = new Rect();
                yearTextPaint.getTextBounds(year, 0, year.length() - 1, yearBounds);
                float yearWidth = yearTextPaint.measureText(year);
                canvas.drawText(year, date_point.x - (yearWidth / 2), graphicRect.bottom + dateBounds.height() + yearBounds.height() + (4 * density), yearTextPaint);
                dateCount++;
            } else {
                // Overlap example at density 1: last drawn x 300 and widPrev 40 give a left edge
                // of 278; a date at x 270 with width 40 reaches 292, so it is skipped, while one
                // at x 240 reaches only 262 and is drawn.
                float currentWid = dateTextPaint.measureText(date);
                // skip dates that would overlap the last drawn one
                if (!((lastPoint.x - (widPrev / 2) - (2 * density)) > (date_point.x + (currentWid / 2) + (2 * density)))) {
                    continue;
                }
                // The count covers only drawn labels, so visible neighbours alternate colour even
                // when some dates are skipped.
                if (dateCount % 2 == 0) {
                    dateTextPaint.setColor(dateColor1);
                    yearTextPaint.setColor(dateColor1);
                } else {
                    dateTextPaint.setColor(dateColor2);
                    yearTextPaint.setColor(dateColor2);
                }
                canvas.drawText(date, date_point.x - (currentWid / 2), graphicRect.bottom + dateBounds.height(), dateTextPaint);
                Rect yearBounds = new Rect();
                yearTextPaint.getTextBounds(year, 0, year.length() - 1, yearBounds);
                float yearWidth = yearTextPaint.measureText(year);
                canvas.drawText(year, date_point.x - (yearWidth / 2), graphicRect.bottom + dateBounds.height() + yearBounds.height() + (4 * density), yearTextPaint);
                dateCount++;
            }
            // Reached only for drawn labels, so a skipped date does not move the reference used
            // for the next overlap test.
            lastPoint = date_point;
        }
    }

    /**
     * Stores the header range only; it takes effect on the next redraw.
     */
    public void setPeriod(long st, long en) {
        startTime = st;
        endTime = en;
    }

    /**
     * Formats both bounds as day.month.year in the app language, joined by the longDash string
     * resource, centred horizontally with its baseline at the text height plus 6 dp.
     */
    private void drawPeriodHeader(Canvas canvas) {
        String longDash = getContext().getString(R.string.longDash);
        Calendar cal_st = Calendar.getInstance();
        Calendar cal_en = Calendar.getInstance();
        cal_st.setTimeInMillis(startTime);
        cal_en.setTimeInMillis(endTime);
        Locale loc = new Locale(Localizer.getLanguage(getContext()));
        DateFormat fmtDate = new SimpleDateFormat("dd.MM.yyyy", loc);
        String period = fmtDate.format(cal_st.getTime()) + " " + longDash + " " + fmtDate.format(cal_en.getTime());
        Rect buff = new Rect();
        float textWid = periodPaint.measureText(period);
        periodPaint.getTextBounds(period, 0, period.length() - 1, buff);
        PointF headerPoint = new PointF();
        headerPoint.x = getWidth() / 2 - (textWid / 2);
        headerPoint.y = buff.height() + (6 * density);

        canvas.drawText(period, headerPoint.x, headerPoint.y, periodPaint);
    }

    /**
     * Used when there are no dates to plot; draws the emptyPeriod string near the centre of the
     * view in the header paint.
     */
    private void drawEmpty(Canvas canvas) {
        String emptyPeriod = getContext().getString(R.string.emptyPeriod);
        Rect buff = new Rect();
        float textWid = periodPaint.measureText(emptyPeriod);
        periodPaint.getTextBounds(emptyPeriod, 0, emptyPeriod.length() - 1, buff);
        PointF headerPoint = new PointF();
        headerPoint.x = getWidth() / 2 - (textWid / 2);
        headerPoint.y = getHeight() / 2 - (buff.height() / 2);

        canvas.drawText(emptyPeriod, headerPoint.x, headerPoint.y, periodPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            PointF touchPoint = new PointF();
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            ArrayList<Float> distances = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                float dist = Math.abs(touchPoint.x - p.x);
                distances.add(dist);
            }
            // Points more than 1000 px away horizontally are never chosen, and with no points
            // nothing is selected.
            float mLen = 1000;
            int number = -1;
            for (int i = 0; i < distances.size(); i++) {
                float len = distances.get(i);
                // The strict comparison keeps the earliest index when two points are the same
                // distance away.
                if (len < mLen) {
                    mLen = len;
                    number = i;
                }
            }
            if (number > -1) {
                // Uses the same index in values, which works because onDraw has put points back in
                // values' order.
                Diary value = values.get(number);
                PointF p = points.get(number);
                // Tapping the selected point again clears the selection and hides the bubble and
                // marker; tapping another point moves them.
                if (p.x == pointInfo.x && p.y == pointInfo.y) {
                    drawPointInfo = false;
                    pointInfo = new PointF(0, 0);
                } else {
                    valueInfo = value;
                    pointInfo = p;
                    drawPointInfo = true;
                }
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Borrows currentWeightPaint for a full-height line in interfaceColor and puts its colour
     * back, so the current-value text keeps its own colour.
     */
    private void drawPointInfoVertical(PointF point, Canvas canvas) {
        int mC = currentWeightPaint.getColor();
        currentWeightPaint.setColor(interfaceColor);
        canvas.drawLine(point.x, 0, point.x, getHeight(), currentWeightPaint);
        currentWeightPaint.setColor(mC);
    }

    /**
     * Builds a bubble holding the value with its unit and the full date, sized to the wider text
     * plus 2 dp on each side. It is centred on the point but held inside the view, and placed 30
     * dp below or above the point with a 10 dp arrow pointing at it.
     */
    private void drawPointInfo(PointF point, Canvas canvas) {

        String value = dec1.format(valueInfo.getCalorie()) + " " + valueUnit;
        Date date = Date.valueOf(valueInfo.getDate());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());

        SimpleDateFormat fullDate = new SimpleDateFormat(fullDatePattent);
        String dateSt = fullDate.format(c.getTime());

        Rect valueRect = new Rect();
        currentWeightPaint.getTextBounds(value, 0, value.length() - 1, valueRect);
        Rect dateRect = new Rect();
        dateTextPaint.getTextBounds(dateSt, 0, dateSt.length() - 1, dateRect);

        float padding = 4 * density;
        float paddingText = 2 * density;

        RectF rectInfo = new RectF();
        // Height stacks both text heights with three 4 dp gaps: above the value, between the
        // lines, and below the date.
        float hei = valueRect.height() + dateRect.height() + (3 * padding);
        float wid = Math.max(currentWeightPaint.measureText(value), dateTextPaint.measureText(dateSt)) + (paddingText * 2);

        rectInfo.set(0, 0, wid, hei);
        // Horizontal clamp example: an 80 px box for a point at x 10 would start at -30, so it is
        // pinned to 0; near the right edge it is pinned so its right side meets getWidth.
        float leftoverSpace = rectInfo.width() / 2;
        if ((point.x + leftoverSpace) > getWidth()) {
            rectInfo.offsetTo(getWidth() - rectInfo.width(), rectInfo.top);
        } else if ((point.x - leftoverSpace) < 0) {
            rectInfo.offsetTo(0, rectInfo.top);
        } else {
            rectInfo.offsetTo(point.x - leftoverSpace, rectInfo.top);
        }
        float offset = 30 * density;
        // Points in the upper half of the plot get the bubble below them, and lower points get it
        // above, so it stays in the view.
        if (point.y <= (gRealRect.centerY())) {
            rectInfo.offsetTo(rectInfo.left, point.y + offset);
        } else {
            rectInfo.offsetTo(rectInfo.left, point.y - offset - rectInfo.height());
        }

        Path pathRect = new Path();
        float heightArrow = 10 * density;
        // The arrow is cut into the edge facing the point: 10 dp wide at its base on the box edge,
        // with its tip 10 dp out at the point's x.
        if (point.y <= (gRealRect.centerY())) {
            pathRect.moveTo(rectInfo.left, rectInfo.top);
            pathRect.lineTo(point.x - (heightArrow / 2), rectInfo.top);
            pathRect.lineTo(point.x, rectInfo.top - heightArrow);
            pathRect.lineTo(point.x + (heightArrow / 2), rectInfo.top);
            pathRect.lineTo(rectInfo.right, rectInfo.top);
            pathRect.lineTo(rectInfo.right, rectInfo.bottom);
            pathRect.lineTo(rectInfo.left, rectInfo.bottom);
            pathRect.close();
        } else {
            pathRect.moveTo(rectInfo.left, rectInfo.top);
            pathRect.lineTo(rectInfo.right, rectInfo.top);
            pathRect.lineTo(rectInfo.right, rectInfo.bottom);
            pathRect.lineTo(point.x + (heightArrow / 2), rectInfo.bottom);
            pathRect.lineTo(point.x, rectInfo.bottom + heightArrow);
            pathRect.lineTo(point.x - (heightArrow / 2), rectInfo.bottom);
            pathRect.lineTo(rectInfo.left, rectInfo.bottom);
            pathRect.close();
        }

        canvas.drawPath(pathRect, infoBackgroundPaint);
        canvas.drawPath(pathRect, infoStrokePaint);

        // drawDates may have left dateTextPaint in the alternate colour, so it is reset before the
        // bubble's date is drawn.
        dateTextPaint.setColor(dateColor1);
        float widV = currentWeightPaint.measureText(value);
        canvas.drawText(value, rectInfo.centerX() - (widV / 2), rectInfo.top + padding + valueRect.height(), currentWeightPaint);
        float widD = dateTextPaint.measureText(dateSt);
        canvas.drawText(dateSt, rectInfo.centerX() - (widD / 2), rectInfo.top + (2 * padding) + valueRect.height() + dateRect.height(), dateTextPaint);
    }

    public void setInterfaceColor(int interfaceColor) {
        this.interfaceColor = interfaceColor;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }
}
