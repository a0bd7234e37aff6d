/*
 * TextView that, after its text is drawn, paints twenty nested rectangles anchored at the top-left
 * corner, each one pixel narrower and shorter than the last. Each rectangle is filled with the
 * background_transparent colour and outlined in a grey that darkens step by step. Because all of
 * them share the top-left corner, the outlines spread only along the right and bottom edges,
 * forming a band that darkens inward.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvolix.caloriecount.R;

public class ShadowView extends TextView {
    private Rect rect;
    private Paint whiteFillPaint;
    private Paint whiteStrokePaint;

    public ShadowView(Context context) {
        super(context);
        Init();
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    private void Init() {
        rect = new Rect();
        whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setColor(Color.parseColor("#DDCCCCCC"));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth(1.0f);
        whiteStrokePaint.setStrokeCap(Paint.Cap.SQUARE);

        whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteFillPaint.setColor(getContext().getResources().getColor(R.color.background_transparent));
        whiteFillPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rect.set(0, 0, getWidth(), getHeight());
        // Start every frame from the same base stroke color
        whiteStrokePaint.setColor(Color.parseColor("#DDCCCCCC"));
        // Nested rectangles, each one pixel smaller and a bit darker
        for (int i = 0; i < 20; i++) {
            // The shrink happens before drawing, so a 200 by 100 view gets rectangles from 199 by
            // 99 down to 180 by 80.
            rect.set(0, 0, rect.right - 1, rect.bottom - 1);
            canvas.drawRect(rect, whiteFillPaint);
            canvas.drawRect(rect, whiteStrokePaint);
            int a = Color.alpha(whiteStrokePaint.getColor());
            int r = Color.red(whiteStrokePaint.getColor());
            int g = Color.red(whiteStrokePaint.getColor());
            int b = Color.red(whiteStrokePaint.getColor());

            // Alpha is kept and each channel drops by 7 per pass, so the twentieth outline is 133
            // below the starting grey.
            whiteStrokePaint.setColor(Color.argb(a, r - 7, g - 7, b - 7));
        }
    }
}
