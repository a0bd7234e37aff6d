/*
 * Draws a single line of text so that its right edge sits at a position set from outside, instead
 * of where the TextView would lay it out. The caller sets that position with setAlignPosition
 * before drawing. onDraw then measures the text's tight glyph bounds and shifts the start left by
 * their width, painting with the TextView's own paint. init and setTextColor keep that paint's
 * color matched to the default text color.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AlignTextView extends AppCompatTextView {

    private boolean align = false;
    private float alignPosition = 0;
    private Paint paint;
    private float startX = 0;
    private Rect textBounds;

    public AlignTextView(Context context) {
        super(context);
        init();
    }

    public AlignTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlignTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // The view's own paint is reused rather than a new one, so text size and typeface follow
        // the TextView's settings.
        paint = super.getPaint();
        paint.setColor(this.getTextColors().getDefaultColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        textBounds = new Rect();
        paint.getTextBounds(getText().toString(), 0, getText().toString().length(), textBounds);

        // Example: an alignPosition of 200 and a bounds width of 50 give a startX of 150, so the
        // text ends at 200. super.onDraw is not called, so this drawText is the only painting the
        // view does.
        startX = alignPosition - textBounds.width();

        canvas.drawText(getText().toString(), startX, this.getBaseline(), paint);
    }

    /**
     * Returns the width of the tight glyph bounds from getTextBounds, the same measure onDraw
     * subtracts when placing the text.
     */
    public float getTextLength() {
        Rect bounds = new Rect();
        paint.getTextBounds(this.getText().toString(), 0, this.getText().toString().length(), bounds);
        float textWidth = paint.measureText(this.getText().toString());
        return bounds.width() ;
    }


    public void setAlignPosition(float position) {
        alignPosition = position;
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
        // Re-reading the default text color copies the new color into the shared paint that onDraw
        // uses.
        init();
    }
}
