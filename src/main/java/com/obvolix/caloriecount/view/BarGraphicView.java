/*
 * Draws a bar chart of diary values on a text view. Each Diary's calorie figure becomes a vertical
 * bar above or below a zero baseline, with dashed helper lines labelled on the left, dates and
 * years under the bars, and a period header on top. setGraphicValues stores the list and marks the
 * layout stale. The next onDraw runs calculatePoints once: it scales the values in place, finds
 * the value range, sizes the plot rectangles and builds the points, labels and bar paths. A tap
 * selects the bar nearest in x, and onDraw then adds a marker line and a callout. The scale setter
 * takes effect only before the values are scaled, so call it before setGraphicValues.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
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
 * All coordinates are in pixels. points, dates and years are parallel lists: index i of each
 * belongs to values.get(i), in the order the caller supplied.
 */
public class BarGraphicView extends AppCompatTextView {
    //Paints
    private Paint baseLinePaint;            //for paint base line
    private Paint positiveBarPaint;         //for positive bar line paint
    private Paint negativeBarPaint;         //for negative bar line paint
    private Paint whiteFillPaint;           //white fill
    private Paint auxLinePaint;             //for auxiliary line
    private Paint smallTextPaint;           //for auxiliary line labels
    private Paint infoBackgroundPaint;      //for ponit informations background
    private Paint infoStrokePaint;          //for point informations stroke line
    private Paint currentWeightPaint;       //for paint current weight
    private Paint dateTextPaint;            //for paint dates
    private Paint yearTextPaint;            //for paint years
    private Paint periodPaint;              //printing period header

    /**
     * Display density factor. Every size below is written in dp and multiplied by it.
     */
    private float density;
    /**
     * Area between the value labels on the left and the view's right and bottom padding. The
     * baseline, helper lines and date labels use its edges.
     */
    private RectF graphicRect;
    private float graphicLineWidth;
    private ArrayList<Diary> values;
    private Path graphicPath;
    private Path positivePointsPath;
    private Path negativePointsPath;
    private Path axis;
    private Path pointsCenterPath;
    private Path dottedPath;
    private ArrayList<PointF> points;
    private ArrayList<String> dates;
    private ArrayList<String> years;
    /**
     * False until calculatePoints has built the cached layout. onDraw checks it, so the layout is
     * rebuilt at most once per change.
     */
    private boolean calculated = false;
    /**
     * Keeps scaleValues from multiplying the same Diary objects a second time. Only
     * setGraphicValues resets it.
     */
    private boolean valuesScaled = false;
    private int calculatedCount = 0;
    private int dateColor1 = 0;
    private int dateColor2 = 0;
    /**
     * graphicRect shrunk by paddingGraphic on every side. Bar centres and the value scale are
     * fitted into this inner box.
     */
    private RectF gRealRect;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private long startTime = 0;
    private long endTime = 0;
    private boolean drawPointInfo = false;
    /**
     * The selected diary and its point. drawPointInfo false with pointInfo at (0,0) means nothing
     * is selected.
     */
    private Diary valueInfo = new Diary();
    private PointF pointInfo = new PointF(0,0);
    private int interfaceColor = 0;
    private PointF lastPoint;
    /**
     * Calorie of the final entry in values, read after each calculation.
     */
    private float lastValue;
    private String valueUnit = "";
    private int paddingGraphic;
    private String fullDatePattent = "dd.MM.yyyy";
    /**
     * Multiplier applied to every calorie value once per new list.
     */
    private float valueScale = 1.0f;
    /**
     * Plotted value range. It always includes zero, because getMaxValue and getMinValue clamp at
     * 0.
     */
    private float maxValue;
    private float minValue;
    /**
     * Smallest top of range used while showPositiveRange is set. It is already multiplied by the
     * scale.
     */
    private float defaultMaxValue = 1;
    private float defaultMinValue = 0.0f;
    /**
     * Only its y matters for drawing: the pixel row of value 0, where bars start and the baseline
     * is drawn.
     */
    private PointF zeroPoint;
    private boolean showPositiveRange = true;
    private boolean showNegativeRange = false;
    private int graphicColor;
    /**
     * Value spacing between dashed helper lines, in scaled units. It is 0 until setAuxLineStep is
     * called.
     */
    private float auxLineStep = 0;
    /**
     * Pixels per value unit, set in calculatePoints.
     */
    private float heightStep = 0;
    /**
     * The separator is fixed to '.', so value labels use a dot whatever the device locale.
     */
    private DecimalFormatSymbols decSymbol;
    private DecimalFormat dec1;
    private DecimalFormat dec2;
    private DecimalFormat dec0;
    private int positiveBarColor = 0;
    private int negativeBarColor = 0;
    /**
     * Selects dec0 (no decimals) or dec2 (two decimals) for every value label and the callout.
     */
    private boolean valuesIntegerType = false;

    public BarGraphicView(Context context) {
        super(context);
        init();
    }

    public BarGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarGraphicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds every paint, list, path and padding from density and resource colors. The bar paints
     * start with color 0, which is fully transparent, until setColor or setBarColors gives them a
     * color.
     */
    private void init(){
        density = getResources().getDisplayMetrics().density;
        graphicLineWidth = 2*density;
        graphicColor = getContext().getResources().getColor(R.color.text_product_name);
        dateColor1 = ContextCompat.getColor(getContext(), R.color.graphic_date1);
        dateColor2 = ContextCompat.getColor(getContext(), R.color.graphic_date2);

        baseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        baseLinePaint.setColor(dateColor1);
        baseLinePaint.setStyle(Paint.Style.STROKE);
        baseLinePaint.setStrokeWidth(1 * density);
        baseLinePaint.setStrokeCap(Paint.Cap.ROUND);

        positiveBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        positiveBarPaint.setColor(positiveBarColor);
        positiveBarPaint.setStyle(Paint.Style.FILL);
        positiveBarPaint.setStrokeWidth(graphicLineWidth);
        positiveBarPaint.setStrokeCap(Paint.Cap.ROUND);

        negativeBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        negativeBarPaint.setColor(negativeBarColor);
        negativeBarPaint.setStyle(Paint.Style.FILL);
        negativeBarPaint.setStrokeWidth(graphicLineWidth);
        negativeBarPaint.setStrokeCap(Paint.Cap.ROUND);

        whiteFillPaint = new Paint((Paint.ANTI_ALIAS_FLAG));
        whiteFillPaint.setColor(0xFFFFFFFF);
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setStrokeWidth(graphicLineWidth);
        whiteFillPaint.setStrokeCap(Paint.Cap.ROUND);

        dateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dateTextPaint.setColor(dateColor1);
        dateTextPaint.setTextSize(13 * density);
        dateTextPaint.setSubpixelText(true);

        int textColor = ContextCompat.getColor(getContext(), R.color.dark);
        currentWeightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentWeightPaint.setColor(textColor);
        currentWeightPaint.setTextSize(14 * density);

        yearTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yearTextPaint.setColor(dateColor1);
        yearTextPaint.setTextSize(11 * density);
        yearTextPaint.setSubpixelText(true);

        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setColor(0xFF888888);
        smallTextPaint.setTextSize(12 * density);
        smallTextPaint.setSubpixelText(true);

        int backgroundColor = ContextCompat.getColor(getContext(), R.color.point_info_background);
        infoBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoBackgroundPaint.setStyle(Paint.Style.FILL);
        infoBackgroundPaint.setColor(backgroundColor);
        infoBackgroundPaint.setTextSize(12 * density);

        int strokeColor = ContextCompat.getColor(getContext(), R.color.point_info_stroke);
        infoStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoStrokePaint.setStyle(Paint.Style.STROKE);
        infoStrokePaint.setStrokeWidth(1 * density);
        infoStrokePaint.setColor(strokeColor);

        auxLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        auxLinePaint.setColor(0xFFCCCCCC);
        auxLinePaint.setStrokeWidth(1 * density);
        auxLinePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern: 1dp drawn, 4dp gap.
        float[]intervals = {1 * density, 4 * density};
        auxLinePaint.setPathEffect(new DashPathEffect(intervals,0));

        int periodColor = ContextCompat.getColor(getContext(), R.color.period_header);
        periodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        periodPaint.setColor(periodColor);
        periodPaint.setTextSize(18 * density);

        values = new ArrayList<>();
        points = new ArrayList<>();
        dates = new ArrayList<>();
        years = new ArrayList<>();
        graphicRect = new RectF();
        gRealRect = new RectF();

        paddingLeft = (int)(40 * density);
        paddingRight = (int)(20 * density);
        paddingBottom = (int)(30 * density);
        paddingTop = (int)(30 * density);
        paddingGraphic = (int)(20 * density);

        graphicPath = new Path();
        positivePointsPath = new Path();
        negativePointsPath = new Path();
        axis = new Path();
        pointsCenterPath = new Path();
        dottedPath = new Path();

        // Placeholder bounds. measureMinMaxValues replaces them before any use in layout.
        minValue = 1000;
        maxValue = -1000;

        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0", decSymbol);
        dec1 = new DecimalFormat("0.0", decSymbol);
        dec2 = new DecimalFormat("0.00", decSymbol);
        lastPoint = new PointF();
        zeroPoint = new PointF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout is computed lazily on the first draw after a change. axis and dottedPath are
        // reset every frame because drawAuxLines appends to dottedPath each time.
        super.onDraw(canvas);

        if(!calculated){
            calculatePoints();
        }

        axis.reset();
        dottedPath.reset();

        drawPeriodHeader(canvas);
        // drawDates reads points.get(0), so it runs only when at least one date exists. Otherwise
        // a centred empty-period message is shown.
        if(!dates.isEmpty()) {
            drawDates(canvas);
        }else{
            drawEmpty(canvas);
        }
        // The marker line is drawn before the helper lines and bars so they paint over it. The
        // callout comes last so it sits on top.
        if(drawPointInfo) drawPointInfoVertical(pointInfo, canvas);

        drawAuxLines(canvas);
        canvas.drawPath(dottedPath, auxLinePaint);
        canvas.drawLine(graphicRect.left, zeroPoint.y, graphicRect.right, zeroPoint.y, baseLinePaint);
        canvas.drawPath(positivePointsPath,positiveBarPaint);
        canvas.drawPath(negativePointsPath,negativeBarPaint);
        if(drawPointInfo) drawPointInfo(pointInfo, canvas);
    }

    public void setGraphicValues(ArrayList<Diary> diaries) {
        points.clear();
        dates.clear();
        years.clear();
        // Keeps a reference to the caller's list, not a copy. The later scaling therefore changes
        // the caller's Diary objects.
        this.values = diaries;
        valuesScaled = false;
        setNeedCalculatePoints();
        invalidate();
    }

    /**
     * Calculate points for bars
     */
    public void calculatePoints(){
        // Scales the values if needed, fixes the range and rectangles, then turns each value into
        // a point and a date and year label. It finishes by building the bar paths. Dates and
        // years use the app's language setting for their locale.
        Locale locale = new Locale(Localizer.getLanguage(getContext()));
        DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM", locale);
        DateFormat yearDateFormat = new SimpleDateFormat("yyyy",locale);
        if(!valuesScaled){
            scaleValues(values, valueScale);
            valuesScaled = true;
        }
        points.clear();
        dates.clear();
        years.clear();
        measureMinMaxValues();
        setGraphicRect();

        // The full value range maps onto the inner box height. Example: height 400px, max 300, min
        // -100 gives 400 / 400 = 1px per unit. zeroPoint.y is then 100px above gRealRect.bottom.
        heightStep = gRealRect.height() / (Math.abs(maxValue) + Math.abs(minValue));
        // Gap between neighbouring bar centres. With 4 values in a 600px box it is 200, so the
        // bars sit at left, +200, +400 and +600.
        float widthStep = getWidthStep();
        if(values.size() > 1) {
            zeroPoint.x = gRealRect.left;
            zeroPoint.y = gRealRect.bottom - Math.abs(minValue * heightStep);
            for (int i = 0; i < values.size(); i++) {
                Diary diary = values.get(i);
                PointF pointF = new PointF();
                pointF.x = gRealRect.left + i * widthStep;
                // Screen y grows downward. A positive value is therefore placed above zeroPoint
                // and a negative one below it.
                if(diary.getCalorie() >= 0) {
                    pointF.y = zeroPoint.y - diary.getCalorie() * heightStep;
                }else{
                    pointF.y = zeroPoint.y - diary.getCalorie() * heightStep;
                }
                points.add(pointF);
                // java.sql.Date.valueOf needs a "yyyy-mm-dd" string and throws
                // IllegalArgumentException for any other form.
                Date date = Date.valueOf(diary.getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                String sDate = simpleDateFormat.format(calendar.getTime());
                dates.add(sDate);
                String sYear = yearDateFormat.format(calendar.getTime());
                years.add(sYear);
            }
        }else if(values.size() == 1){
            Diary diary = values.get(0);
            PointF pointF = new PointF();
            zeroPoint.x = gRealRect.left;
            zeroPoint.y = gRealRect.bottom - Math.abs(minValue * heightStep);
            // A single value is centred horizontally. Its y is scaled from zeroPoint as usual.
            pointF.x = gRealRect.left + gRealRect.width() / 2;
            pointF.y = zeroPoint.y - diary.getCalorie() * heightStep;
            points.add(pointF);
            Date date = Date.valueOf(diary.getDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            String sDate = simpleDateFormat.format(calendar.getTime());
            dates.add(sDate);
            String sYear = yearDateFormat.format(calendar.getTime());
            years.add(sYear);
        }
        // Reversing, reading index 0 and reversing back reads the last element and leaves the list
        // order as it was.
        if(values.size() > 0){
            Collections.reverse(values);
            lastValue = values.get(0).getCalorie();
            Collections.reverse(values);
        }
        createPointsPath(points, widthStep);
        calculated = true;

        // When this runs inside onDraw, the call schedules one more frame. calculated is already
        // true by then, so that frame does not recalculate.
        invalidate();
    }


    //PUBLIC
    //-----------------------------------------------------------------------------------------------
    public void setColor(int color) {
        // Changes only the positive bar paint. It does not request a redraw.
        graphicColor = color;
        positiveBarPaint.setColor(graphicColor);
    }

    public void setNeedCalculatePoints(){
        // Forces a rebuild on the next onDraw. It does not invalidate by itself.
        calculated = false;
    }

    //PRIVATE
    //-----------------------------------------------------------------------------------------------
    private float getMinValue(ArrayList<Diary> diaries) {
        // Smallest value, clamped to at most 0 so the range always reaches zero. An empty list
        // leaves 10000, which is clamped to 0.
        float value = 10000;
        for (int i = 0; i < diaries.size(); i++) {
            Diary diary = diaries.get(i);
            if (diary.getCalorie() <= value) value = diary.getCalorie();
        }
        if(value > 0) value = 0;
        return value;
    }

    private float getMaxValue(ArrayList<Diary> diaries) {
        // Largest value, clamped to at least 0. An empty list yields 0.
        float value = -10000;
        for (int i = 0; i < diaries.size(); i++) {
            Diary diary = diaries.get(i);
            if (diary.getCalorie() >= value) value = diary.getCalorie();
        }
        if(value < 0) value = 0;

        return value;
    }


    private void setGraphicRect() {
        // The negative of the larger magnitude gives the widest label. Example: diff 250 with
        // integer type formats as "-250". The plot's left edge is 1.4 times that text width plus
        // 4dp.
        float diff = Math.max(Math.abs(maxValue), Math.abs(minValue));
        float padding = 4*density;
        String s = (valuesIntegerType)?dec0.format(-diff):dec2.format(-diff);
        // left edge leaves room for the widest value label
        float left = smallTextPaint.measureText(s) * 1.4f + padding;
        graphicRect.set(left,
                paddingTop,
                getWidth() - paddingRight,
                getHeight() - paddingBottom);
        // The inner box is inset by paddingGraphic, so the outermost bars have room on either side
        // of their centres.
        gRealRect.set(graphicRect.left + paddingGraphic,
                graphicRect.top + paddingGraphic,
                graphicRect.right - paddingGraphic,
                graphicRect.bottom - paddingGraphic);
    }

    private void createGraphicPath(ArrayList<PointF> points) {
        // Builds a polyline through the points. rewind clears the path but keeps its storage.
        graphicPath.rewind();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) graphicPath.moveTo(p.x, p.y);
            else graphicPath.lineTo(p.x, p.y);
        }
    }

    private void createPointsPath(ArrayList<PointF> points, float barWidth) {
        // step is the box width divided by the bar count. If the inner margin is under half of
        // step, bars are 95% of twice that margin so the outermost ones stay inside graphicRect.
        // Otherwise they are 70% of barWidth. Example: density 2, margin 40px, 4 bars over 600px
        // gives step 150, so 40 < 75 and the width is 76px.
        float step = gRealRect.width() / points.size();
        float resultBarWidth;
        if(gRealRect.left - graphicRect.left < step / 2){
            resultBarWidth = 2 * (gRealRect.left - graphicRect.left) * 0.95f;
        }else{
            resultBarWidth = barWidth * 0.70f;
        }
        // Very narrow results are widened toward the full centre spacing, in tiers below 2dp, 3dp
        // and 4dp.
        if(resultBarWidth < 2 * density) {
            resultBarWidth = barWidth;
        }else if(resultBarWidth < 3 * density){
            resultBarWidth = barWidth * 0.9f;
        }else if(resultBarWidth < 4 * density){
            resultBarWidth = barWidth * 0.8f;
        }

        float r = 1 * density;
        float rb = 2 * graphicLineWidth;
        float rl = 2 * density;
        positivePointsPath.rewind();
        negativePointsPath.rewind();
        pointsCenterPath.rewind();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // Each bar spans from its point to the baseline. Zero values have height 0 and go into
            // the positive path.
            if (p.y <= zeroPoint.y){
                positivePointsPath.addRect(p.x - resultBarWidth/2, p.y, p.x + resultBarWidth/2, zeroPoint.y, Path.Direction.CW);
            } else{
                negativePointsPath.addRect(p.x - resultBarWidth / 2, zeroPoint.y, p.x + resultBarWidth / 2, p.y, Path.Direction.CW);
            }
        }
    }

    private float getWidthStep() {
        // A single value uses half the box width, which only feeds the bar width. With n values
        // there are n - 1 gaps.
        float step = gRealRect.width() / 2;
        if(values.size() > 1){
            step = gRealRect.width() / (values.size() - 1);
        }
        return step;
    }

    private void drawDates(Canvas canvas) {
        // The lists are reversed so labels are placed from the last entry leftward. They are
        // reversed back at the end so indexes match values again.
        Collections.reverse(dates);
        Collections.reverse(years);
        Collections.reverse(points);
        // Records the point of the final entry.
        lastPoint = points.get(0);
        String date;
        PointF point;
        Rect textBounds = new Rect();
        String year;
        PointF lastDatePoint = new PointF();
        float lastTextWidth = 0;
        int dateCount = 0;
        for (int i = 0; i < dates.size(); i++) {
            date = dates.get(i);
            year = years.get(i);
            point = points.get(i);
            if(i == 0){
                dateTextPaint.setColor(dateColor1);
                yearTextPaint.setColor(dateColor1);
                // Bounds are measured once, from the first date. That height sets the date row for
                // every label.
                dateTextPaint.getTextBounds(date,0, date.length()-1,textBounds);
                lastTextWidth = dateTextPaint.measureText(date);
                canvas.drawText(date, point.x - lastTextWidth/2, graphicRect.bottom + textBounds.height(), dateTextPaint);
                Rect yearBounds = new Rect();
                yearTextPaint.getTextBounds(year, 0, year.length() - 1, yearBounds);
                float yearWidth = yearTextPaint.measureText(year);
                // The year is drawn under the date with a 4dp gap.
                canvas.drawText(year, point.x - yearWidth/2, graphicRect.bottom + textBounds.height() + yearBounds.height() + 4*density, yearTextPaint);
                dateCount++;
                lastDatePoint = point;
            }else {
                float textWidth = dateTextPaint.measureText(date);
                // skip dates that would overlap the last drawn one
                boolean draw = (lastDatePoint.x - lastTextWidth / 2 - 2 * density) > (point.x + textWidth / 2 + 2 * density);
                if (draw) {
                    // Colors alternate by the count of labels actually drawn, not by list index,
                    // so neighbouring visible labels differ.
                    if (dateCount % 2 == 0) {
                        dateTextPaint.setColor(dateColor1);
                        yearTextPaint.setColor(dateColor1);
                    } else {
                        dateTextPaint.setColor(dateColor2);
                        yearTextPaint.setColor(dateColor2);
                    }
                    canvas.drawText(date, point.x - textWidth / 2, graphicRect.bottom + textBounds.height(), dateTextPaint);
                    Rect yearBounds = new Rect();
                    yearTextPaint.getTextBounds(year, 0, year.length() - 1, yearBounds);
                    float yearWidth = yearTextPaint.measureText(year);
                    canvas.drawText(year, point.x - yearWidth / 2, graphicRect.bottom + textBounds.height() + yearBounds.height() + 4 * density, yearTextPaint);
                    dateCount++;
                    lastDatePoint = point;
                }
            }
        }
        Collections.reverse(dates);
        Collections.reverse(years);
        Collections.reverse(points);
    }

    /**
     * Set period for printing in graph header
     * @param startTime printing period start
     * @param endTime printing period end
     */
    public void setPeriod(long startTime, long endTime){
        // Times in milliseconds, shown only by drawPeriodHeader on the next draw. Setting them
        // does not invalidate.
        this.startTime = startTime;
        this.endTime = endTime;
    }

    private void drawPeriodHeader(Canvas canvas) {
        // Formats start and end as day.month.year in the app language, joined by the dash string.
        // The text is centred horizontally near the top edge.
        String dash = getContext().getString(R.string.longDash);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        end.setTimeInMillis(endTime);
        Locale locale = new Locale(Localizer.getLanguage(getContext()));
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy",locale);
        String text = dateFormat.format(start.getTime())+" "+dash+" "+dateFormat.format(end.getTime());
        Rect bounds = new Rect();
        float width = periodPaint.measureText(text);
        periodPaint.getTextBounds(text, 0, text.length() - 1, bounds);
        PointF p = new PointF();
        p.x = getWidth() / 2 - width / 2;
        p.y = bounds.height() + 6 * density;
        canvas.drawText(text, p.x, p.y, periodPaint);
    }

    private void drawEmpty(Canvas canvas) {
        // Centres the empty-period message in the view.
        String text = getContext().getString(R.string.emptyPeriod);
        Rect bounds = new Rect();
        float width = periodPaint.measureText(text);
        periodPaint.getTextBounds(text, 0, text.length() - 1, bounds);
        PointF p = new PointF();
        p.x = getWidth() / 2 - width / 2;
        p.y = getHeight() / 2 - bounds.height() / 2;
        canvas.drawText(text, p.x, p.y, periodPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On finger up, picks the point nearest horizontally. Only distances under 1000px count.
        // Tapping the already selected point clears the selection, and the view is redrawn.
        if(event.getAction() == MotionEvent.ACTION_UP){
            PointF tap = new PointF();
            tap.x = event.getX();
            tap.y = event.getY();
            ArrayList<Float> widths = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                PointF point = points.get(i);
                widths.add(Math.abs(tap.x - point.x));
            }
            int index = -1;
            float min = 1000;
            for (int i = 0; i < widths.size(); i++) {
                float f = widths.get(i);
                if(f < min){
                    min = f;
                    index = i;
                }
            }
            if(index > -1){
                Diary val = values.get(index);
                PointF point = points.get(index);
                // The selected point is the same PointF object taken from points. Matching
                // coordinates therefore means the same bar was tapped again.
                if(point.x == pointInfo.x && point.y == pointInfo.y){
                    drawPointInfo = false;
                    pointInfo = new PointF(0,0);
                }else {
                    valueInfo = val;
                    pointInfo = point;
                    drawPointInfo = true;
                }
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    private void drawPointInfoVertical(PointF point, Canvas canvas) {
        // Borrows currentWeightPaint in interfaceColor for a full-height line at the bar's x, then
        // restores its color.
        int old = currentWeightPaint.getColor();
        currentWeightPaint.setColor(interfaceColor);
        canvas.drawLine(point.x, 0, point.x, getHeight(), currentWeightPaint);
        currentWeightPaint.setColor(old);
    }

    private void drawPointInfo(PointF point, Canvas canvas) {
        // The value is formatted with the current decimal style, then a space and valueUnit are
        // added.
        String weight = (valuesIntegerType)?dec0.format(valueInfo.getCalorie()) + " " + valueUnit:dec2.format(valueInfo.getCalorie()) + " " + valueUnit;
        Date date = Date.valueOf(valueInfo.getDate());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        // Uses the default locale, unlike the date labels, which use the app language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(fullDatePattent);
        String sDate = dateFormat.format(calendar.getTime());
        Rect weightBounds = new Rect();
        currentWeightPaint.getTextBounds(weight,0, weight.length()-1, weightBounds);
        Rect dateBounds = new Rect();
        dateTextPaint.getTextBounds(sDate,0, sDate.length()-1, dateBounds);
        float padding = 4 * density;
        float innerPadding = 2 * density;
        RectF infoRect = new RectF();
        // The box is as wide as the wider text plus 2dp each side. Its height is both text heights
        // plus three 4dp gaps.
        float width = Math.max(currentWeightPaint.measureText(weight), dateTextPaint.measureText(sDate));
        width = width + innerPadding * 2;
        infoRect.set(0,
                0,
                width,
                weightBounds.height() + dateBounds.height() + 3 * padding);
        // The box is centred on the bar but pushed inside the view at either edge. Example: width
        // 100 at x 700 in a 720px view gives 750 > 720, so left becomes 620.
        if(point.x + width / 2 > getWidth()){
            infoRect.offsetTo(getWidth() - infoRect.width(), infoRect.top);
        }else if(point.x - width / 2 < 0){
            infoRect.offsetTo(0,infoRect.top);
        }else{
            infoRect.offsetTo(point.x - width / 2, infoRect.top);
        }
        float deltaY = 30 * density;
        boolean up = false;
        // Bars at or above zero get the box 30dp above their end, clamped to gRealRect.top.
        // Negative bars get it 30dp below, clamped so its bottom meets gRealRect.bottom.
        if(point.y <= zeroPoint.y){
            if(point.y - infoRect.height() - deltaY < gRealRect.top){
                infoRect.offsetTo(infoRect.left, gRealRect.top);
            }else {
                infoRect.offsetTo(infoRect.left, point.y - deltaY - infoRect.height());
            }
            up = false;
        }else if(point.y > zeroPoint.y){
            if(point.y + infoRect.height() + deltaY > gRealRect.bottom) {
                infoRect.offsetTo(infoRect.left, gRealRect.bottom - infoRect.height());
            }else {
                infoRect.offsetTo(infoRect.left, point.y + deltaY);
            }
            // up means the pointer triangle sits on the box's top edge and points up toward the
            // bar's end.
            up = true;
        }
        Path backPath = new Path();
        // Outlines the box with a 10dp-wide triangular pointer at the bar's x, then fills it and
        // strokes it with the info paints.
        float triW = 10 * density;
        if(up){
            backPath.moveTo(infoRect.left,infoRect.top);
            backPath.lineTo(point.x - triW / 2, infoRect.top);
            backPath.lineTo(point.x, infoRect.top - triW);
            backPath.lineTo(point.x + triW / 2, infoRect.top);
            backPath.lineTo(infoRect.right, infoRect.top);
            backPath.lineTo(infoRect.right,infoRect.bottom);
            backPath.lineTo(infoRect.left, infoRect.bottom);
            backPath.close();
        }else{
            backPath.moveTo(infoRect.left,infoRect.top);
            backPath.lineTo(infoRect.right,infoRect.top);
            backPath.lineTo(infoRect.right,infoRect.bottom);
            backPath.lineTo(point.x + triW / 2, infoRect.bottom);
            backPath.lineTo(point.x, infoRect.bottom + triW);
            backPath.lineTo(point.x - triW / 2, infoRect.bottom);
            backPath.lineTo(infoRect.left, infoRect.bottom);
            backPath.close();
        }
        canvas.drawPath(backPath, infoBackgroundPaint);
        canvas.drawPath(backPath, infoStrokePaint);
        // drawDates may leave dateTextPaint in the second date color, so it is reset before the
        // date line.
        dateTextPaint.setColor(dateColor1);
        float w = currentWeightPaint.measureText(weight);
        canvas.drawText(weight, infoRect.centerX()-w/2, infoRect.top + padding + weightBounds.height(),currentWeightPaint);
        w = dateTextPaint.measureText(sDate);
        canvas.drawText(sDate, infoRect.centerX()-w/2, infoRect.top + padding * 2 + weightBounds.height() + dateBounds.height(),dateTextPaint);
    }

    public void setInterfaceColor(int color) {
        // Color of the vertical marker line for the selected bar.
        this.interfaceColor = color;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public void setScale(float valueScale) {
        // Takes effect only when a new list is scaled, after setGraphicValues. Values already
        // scaled are not rescaled.
        this.valueScale = valueScale;
    }

    public float getScale() {
        return valueScale;
    }

    private void scaleValues(ArrayList<Diary> diaries, float valueScale) {
        // Multiplies each Diary in place. Example: 1500 with scale 0.001 becomes 1.5.
        for (int i = 0; i < diaries.size(); i++) {
            Diary diary = diaries.get(i);
            diary.setCalorie(diary.getCalorie() * valueScale);
        }
    }

    public void setDefaultMaxValue(float mValue, float scale) {
        // Stored multiplied by scale, so it is in the same units as the scaled values.
        this.defaultMaxValue = mValue * scale;
    }

    public void setDefaultMinValue(float mValue, float scale) {
        this.defaultMinValue = mValue * scale;
    }

    public void measureMinMaxValues() {
        // Example: values 120 and -30 with defaultMaxValue 500 and showPositiveRange give max 500
        // and min -30. If showNegativeRange is also set with defaultMinValue -100, min becomes
        // -100.
        minValue = getMinValue(values);
        maxValue = getMaxValue(values);
        if (showPositiveRange) {
            if (maxValue < defaultMaxValue) maxValue = defaultMaxValue;
        }
        if (showNegativeRange) {
            if (minValue > defaultMinValue) minValue = defaultMinValue;
        }
    }

    public void showDefaultRange(boolean showPositiveRange, boolean showNegativeRange) {
        // The flags are read by measureMinMaxValues on the next calculation.
        this.showPositiveRange = showPositiveRange;
        this.showNegativeRange = showNegativeRange;
    }

    public void setAuxLineStep(float step, float scale) {
        // Stored multiplied by scale to match the scaled values.
        auxLineStep = step * scale;
    }

    private void drawAuxLines(Canvas canvas) {
        // Adds the zero line to dottedPath. Lines are then added at each multiple of auxLineStep
        // up to maxValue and down to the magnitude of minValue. Example: max 500 and step 200 give
        // lines at 200 and 400.
        dottedPath.moveTo(graphicRect.left,zeroPoint.y);
        dottedPath.lineTo(graphicRect.right, zeroPoint.y);
        float padding = 4 * density;
        Rect bounds = new Rect();
        String text = (valuesIntegerType)?dec0.format(0.0f):dec2.format(0.0f);
        smallTextPaint.getTextBounds(text, 0, text.length(), bounds);
        float width = smallTextPaint.measureText(text);
        // Labels sit just left of graphicRect. Subtracting bounds.centerY centres the text
        // vertically on its line.
        canvas.drawText(text, graphicRect.left - width - padding, zeroPoint.y - bounds.centerY(), smallTextPaint);
        int coefficient = (int)(maxValue / auxLineStep);
        for (int i = 1; i <= coefficient; i++) {
            PointF point = new PointF();
            float value = auxLineStep * i;
            point.x = 0;
            point.y = zeroPoint.y - heightStep * value;
            text = (valuesIntegerType)?dec0.format(value):dec2.format(value);
            smallTextPaint.getTextBounds(text, 0, text.length(), bounds);
            width = smallTextPaint.measureText(text);
            dottedPath.moveTo(graphicRect.left,point.y);
            dottedPath.lineTo(graphicRect.right, point.y);
            canvas.drawText(text,graphicRect.left - width - padding, point.y - bounds.centerY(), smallTextPaint);
        }
        coefficient = (int)(Math.abs(minValue) / auxLineStep);
        for (int i = 1; i <= coefficient; i++) {
            PointF point = new PointF();
            float value = auxLineStep * i;
            point.x = 0;
            point.y = zeroPoint.y + heightStep * value;
            text = (valuesIntegerType)?dec0.format(-value):dec2.format(-value);
            smallTextPaint.getTextBounds(text, 0, text.length(), bounds);
            width = smallTextPaint.measureText(text);
            dottedPath.moveTo(graphicRect.left,point.y);
            dottedPath.lineTo(graphicRect.right, point.y);
            canvas.drawText(text,graphicRect.left - width - padding, point.y - bounds.centerY(), smallTextPaint);
        }
    }

    public void setBarColors(int positive, int negative) {
        // Stores both colors and applies them to the bar paints at once. It does not redraw.
        positiveBarColor = positive;
        negativeBarColor = negative;
        positiveBarPaint.setColor(positiveBarColor);
        negativeBarPaint.setColor(negativeBarColor);
    }

    public void setValuesIntegerType(boolean integerType){
        // Changes the format of the value labels and callout on the next draw.
        valuesIntegerType = integerType;
    }

    public boolean isValuesIntegerType() {
        return valuesIntegerType;
    }
}
