/*
 * Shows a filled circle of one color on top of whatever the ImageView itself draws. Each
 * constructor sets a default color before Init, because Init copies the current color into the
 * fill paint. setColor repeats that step and then redraws. The circle is centered, with a radius
 * of half the width minus the margin.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorSampleView extends ImageView {

    private Paint backgroundPaint;
    private int backgroundMargin = 0;
    private int color = 0;

    public ColorSampleView(Context context) {
        super(context);
        // Default sample color used until setColor is called.
        color = Color.parseColor("#3F51B5");
        Init();
    }

    public ColorSampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = Color.parseColor("#3F51B5");
        Init();
    }

    public ColorSampleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = Color.parseColor("#3F51B5");
        Init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void Init()
    {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(color);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius comes from the width only. Example: a width of 100 and a margin of 10 give
        // center (50, 50) and radius 40.
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2 - backgroundMargin, backgroundPaint);
    }

    //Отступ круга фона от края
    public void setBackgroundMargin(int margin){
        // No invalidate here, so a new margin shows only on the next redraw.
        this.backgroundMargin = margin;
    }

    public void setColor(int color)
    {
        this.color = color;
        // Init builds a fresh paint from the stored color, and invalidate then schedules a redraw
        // with it.
        Init();
        this.invalidate();
    }
}
