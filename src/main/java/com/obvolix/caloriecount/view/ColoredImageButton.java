/*
 * Draws a round button made of an optional faded ring, a filled circle inset by the left padding,
 * and the drawable's bitmap tinted and centered on top. Colors live in fields and are pushed into
 * three paints. init sets the defaults, and setButtonColors sets the normal color and blends a
 * pressed color from it. onTouchEvent swaps the circle paint between those two colors. The ring's
 * radial shader is built on the first draw from the width at that moment and kept afterward.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvolix.caloriecount.R;

public class ColoredImageButton extends AppCompatImageView {

    private BitmapShader circleShader;
    private int backgroundMargin = 0;
    private Paint buttonPaint,
            imagePaint,
            paddingPaint;

    private int buttonColor = 0,
            imageColor = 0,
            pressedColor = 0,
            paddingColor = 0;

    private boolean drawPadding = false;
    /**
     * Stays -1 until setIndex; the view only stores the value for callers.
     */
    private int index = -1;
    private boolean shaderAlreadySet = false;

    public ColoredImageButton(Context context) {
        super(context);
        buttonColor = Color.parseColor("#3F51B5");
        init();
    }

    public ColoredImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonColor = Color.parseColor("#3F51B5");
        init();
    }

    public ColoredImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonColor = Color.parseColor("#3F51B5");
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init()
    {
        paddingColor = ContextCompat.getColor(getContext(), R.color.almost_white);
        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(buttonColor);
        buttonPaint.setStyle(Paint.Style.FILL);
        // pressedColor is still 0 here, and with a factor of 1 mixColor returns that color's RGB
        // at full alpha. The pressed color is therefore opaque black until setButtonColors
        // replaces it.
        pressedColor = mixColor(buttonColor, pressedColor, 1);

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // imageColor starts as 0, which is fully transparent, and SRC_ATOP with a transparent
        // source leaves the bitmap's own colors.
        imagePaint.setColorFilter(new PorterDuffColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP));

        paddingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paddingPaint.setColor(ContextCompat.getColor(getContext(), R.color.background_grey));
        paddingPaint.setStyle(Paint.Style.FILL);

        // The left padding, read once here, becomes the inset between the view edge and the button
        // circle.
        backgroundMargin = this.getPaddingLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The shader needs the laid-out width, so it is created on the first draw. A width of 0 or
        // less falls back to a size of 2 in createPaddingPaintShader.
        if (!shaderAlreadySet) {
            int shaderShift = this.getWidth();
            paddingPaint.setShader(createPaddingPaintShader(shaderShift));
            shaderAlreadySet = true;
        }

        if (isDrawPadding()) {
           canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, paddingPaint);
        }

        // Drawn after the ring, so the circle covers the ring's center and the ring shows only in
        // the backgroundMargin band around it.
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2 - backgroundMargin, buttonPaint);

        // The drawable must be a BitmapDrawable or this cast throws. super.onDraw has already
        // drawn it once, and this draws it again, tinted, above the circle.
        Bitmap image = ((BitmapDrawable) getDrawable()).getBitmap();

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        Matrix matrix = new Matrix();
        // Centers the bitmap. Example: a 48px view and a 24px image translate the bitmap by 12 on
        // each axis.
        matrix.postTranslate(this.getWidth() / 2 - imgWidth / 2, this.getHeight() / 2 - imgHeight / 2);
        canvas.drawBitmap(image, matrix, imagePaint);
    }

    public void setPaddingColor(int color) {
        // No invalidate here or in setImageColor, so the change shows on the next redraw.
        paddingPaint.setColor(color);
    }

    public void setImageColor(int color) {
        imageColor = color;
        imagePaint.setColorFilter(new PorterDuffColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the circle color changes; returning super's result keeps the normal press and click
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            buttonPaint.setColor(pressedColor);
            this.invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            buttonPaint.setColor(buttonColor);
            this.invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            buttonPaint.setColor(buttonColor);
            this.invalidate();
        }

        return super.onTouchEvent(event);
    }

    private void setPressedButtonColor(int color)
    {
        pressedColor = color;
    }

    private void setDefaultButtonColor(int color) {
        buttonColor = color;
        buttonPaint.setColor(buttonColor);
    }

    public void setButtonColors(int color, int colorLight, float colorFactor)
    {
        setDefaultButtonColor(color);
        // The pressed color is color moved toward colorLight by colorFactor, using the blend in
        // mixColor.
        setPressedButtonColor(mixColor(color, colorLight, colorFactor));
    }

    //Смешивание двух цветов с определенным весом
    private int mixColor(int defaultColor, int color, float factor) {

        int defaultColorAlpha = Color.alpha(defaultColor) * 100 / 255;
        int defaultColorR = Color.red(defaultColor);
        int defaultColorG = Color.green(defaultColor);
        int defaultColorB = Color.blue(defaultColor);

        int colorR = Color.red(color);
        int colorG = Color.green(color);
        int colorB = Color.blue(color);

        return Color.rgb((int)(colorR*factor+(defaultColorR*(1-factor))),
                (int)(colorG*factor+(defaultColorG*(1-factor))),
                (int)(colorB*factor+(defaultColorB*(1-factor))));
    }

    private Shader createPaddingPaintShader(int shaderSize) {
        int whiteColor;
        int[] colors = new int[3];
        float[] shadePositions = {0.0f, 0.5f, 1.0f};

        whiteColor = ContextCompat.getColor(getContext(), R.color.almost_white);
        colors[0] = whiteColor;

        whiteColor = ContextCompat.getColor(getContext(), R.color.almost_white);
        colors[1] = whiteColor;

        whiteColor = ContextCompat.getColor(getContext(), R.color.almost_white);
        int transparentWhiteColor = Color.argb(0, Color.red(whiteColor), Color.green(whiteColor), Color.blue(whiteColor));

        colors[2] = transparentWhiteColor;

        if (shaderSize <= 0) shaderSize = 2;

        // Centered at half the size: opaque almost-white from the center to half the radius,
        // fading to transparent white at the edge. CLAMP keeps the outer color beyond the radius.
        return new RadialGradient(shaderSize / 2, shaderSize / 2, shaderSize / 2, colors, shadePositions, Shader.TileMode.CLAMP);
    }

    public boolean isDrawPadding() {
        return drawPadding;
    }

    public void drawPadding(boolean padding) {
        drawPadding = padding;
    }

    //Color color, float alpha in 0..1
    //Установка прозрачности цвета (alpha)
    public int setColorAlpha(int color, float alpha){
        // alpha is expected in 0..1 and is scaled to 0..255 by truncation, so 0.5 gives 127.
        // Values outside that range are not clamped before Color.argb.
        int a = (int) (alpha * 255.0f);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, r, g, b);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
