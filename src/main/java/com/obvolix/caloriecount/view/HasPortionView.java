/*
 * Draws three grey filled circles, two side by side and one centred above them, over whatever text
 * the view renders. Every size comes from the view height at draw time, so the figure scales with
 * the view. init sets up the shared paint and three reusable centre points, and onDraw recomputes
 * the centres on each frame.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class HasPortionView extends AppCompatTextView {

    Paint paint;
    float density;

    PointF circleCenter1;
    PointF circleCenter2;
    PointF circleCenter3;

    public HasPortionView(Context context) {
        super(context);
        init();
    }

    public HasPortionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HasPortionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFAAAAAA"));
        paint.setStyle(Paint.Style.FILL);

        circleCenter1 = new PointF();
        circleCenter2 = new PointF();
        circleCenter3 = new PointF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Three circles arranged in a triangle above the text
        int w = this.getWidth(), h = this.getHeight();
        // offset is half the height left over beyond the text size, so h - offset is the line the
        // lower circles rest on.
        float offset = (h - this.getTextSize()) / 2;
        Point p = new Point();
        p.set(w/2,h/2);
        // Integer division applies: with h = 80 and text size 40, offset = 20, radius = 10 and
        // distance = 4, giving lower centres at y = 50 and x = w/2 ± 14, and the top centre at y =
        // 22.
        int circleRadius = h / 8;
        int distance = h / 19;
        circleCenter1.set(p.x - distance - circleRadius, h - offset - circleRadius);
        circleCenter2.set(p.x + distance + circleRadius, h - offset - circleRadius);
        // The top circle sits 2*distance + 2*radius above the lower ones, leaving a gap of
        // 2*distance between the rows, the same gap as between the two lower circles.
        circleCenter3.set(p.x, h - offset - distance*2 - circleRadius * 3);
        canvas.drawCircle(circleCenter1.x, circleCenter1.y, circleRadius, paint);
        canvas.drawCircle(circleCenter2.x, circleCenter2.y, circleRadius, paint);
        canvas.drawCircle(circleCenter3.x, circleCenter3.y, circleRadius, paint);
    }
}
