/*
 * Draws a small barcode-like mark of six filled bars followed by the view's text, in place of
 * normal TextView drawing. The first onDraw builds the bar path and the text position from the
 * left padding, the baseline and the glyph bounds of a sample string. Later draws reuse them,
 * because barcodePathCreated is set once and never cleared, so size or text changes after that
 * first draw do not move the bars. Bars and text share one anti-aliased fill paint whose color and
 * size are copied from the TextView when init runs.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BarcodeView extends AppCompatTextView {

    float density;
    Paint paint;
    private boolean barcodePathCreated = false;
    private Path barcodePath;
    PointF textPosition;

    public BarcodeView(Context context) {
        super(context);
        this.init();
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init()
    {
        // Density converts the bar widths and the gaps in createBarcodePath from dp to pixels.
        density = this.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.getTextColors().getDefaultColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(this.getTextSize());
        barcodePath = new Path();
        textPosition = new PointF(0, 0);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!barcodePathCreated) {
            createBarcodePath();
        }
        canvas.drawPath(barcodePath, paint);
        canvas.drawText(this.getText().toString(), textPosition.x, textPosition.y, paint);

    }

    /**
     * Bars go wide, narrow, narrow, wide, narrow, narrow, each starting 1.5dp after the previous
     * one ends. At density 2 with a left padding of 0 they span x 0–4, 7–9, 12–14, 17–21, 24–26
     * and 29–31, and the text starts at 31 + 2 * 3 = 37.
     */
    private void createBarcodePath() {
        float left,
                barcodeHeight,
                barcodeWidth,
                spaceValue,
                textSize,
                qrTop,
                smallValue,
                bigValue;

        left = this.getPaddingLeft();
        barcodeHeight = this.getHeight();
        barcodeWidth = this.getWidth();
        qrTop = this.getBaseline();
        textSize = this.getTextSize();

        Rect textBounds = new Rect();
        String sampleText = "p0101";
        // Only the first two characters are measured; textBounds.top comes back negative (above
        // the baseline) and textBounds.bottom is the descent below it.
        paint.getTextBounds(sampleText, 0, 2, textBounds);

        spaceValue = (float)(1.5*density );
        smallValue = 1.0f * density;
        bigValue = 2.0f * density;

        // Moving the baseline down by the descent puts the bar bottoms and the text baseline on
        // one line below the view's own baseline.
        qrTop += textBounds.bottom;

        barcodePath.rewind();

        // Each rect runs from qrTop + textBounds.top down to qrTop, so every bar is as tall as the
        // measured glyphs.
        RectF r = new RectF(left, qrTop + textBounds.top, left + bigValue, qrTop);
        barcodePath.addRect(r, Path.Direction.CCW);

        r = new RectF(r.right + spaceValue, qrTop + textBounds.top, r.right +  spaceValue + smallValue, qrTop);
        barcodePath.addRect(r, Path.Direction.CCW);

        r = new RectF(r.right + spaceValue, qrTop + textBounds.top, r.right +  spaceValue + smallValue, qrTop);
        barcodePath.addRect(r, Path.Direction.CCW);

        r = new RectF(r.right + spaceValue, qrTop + textBounds.top, r.right +  spaceValue + bigValue, qrTop);
        barcodePath.addRect(r, Path.Direction.CCW);

        r = new RectF(r.right + spaceValue, qrTop + textBounds.top, r.right +  spaceValue + smallValue, qrTop);
        barcodePath.addRect(r, Path.Direction.CCW);

        r = new RectF(r.right + spaceValue, qrTop + textBounds.top, r.right +  spaceValue + smallValue, qrTop);
        barcodePath.addRect(r, Path.Direction.CCW);

        // The text starts two gaps after the last bar, and its baseline is the bars' bottom edge.
        textPosition.x = r.right + spaceValue*2;
        textPosition.y = qrTop;

        barcodePathCreated = true;
    }

}
