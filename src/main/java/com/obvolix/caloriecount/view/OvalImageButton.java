/*
 * Image view that paints a filled circle in a settable colour over its default drawing, then draws
 * its bitmap again on top, unscaled at the top-left. While touched, the circle switches to a
 * pressed shade. Init derives the pressed shade from the base colour, and setColor reruns Init so
 * both colours change together.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obvolix.caloriecount.R;

public class OvalImageButton extends ImageView {

    private Paint backgroundPaint;
    private int backgroundMargin = 0;
    /**
     * Base fill colour, restored on release or cancel.
     */
    private int color_2 = 0;
    /**
     * Holds the blended pressed shade after Init. Init first reloads the resource colour into this
     * field, so repeated calls blend the resource colour over the base rather than blending an
     * earlier result.
     */
    private int pressedColor = 0;


    public OvalImageButton(Context context) {
        super(context);
        color_2 = Color.parseColor("#3F51B5");
        Init();
    }

    public OvalImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        color_2 = Color.parseColor("#3F51B5");
        Init();
    }

    public OvalImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color_2 = Color.parseColor("#3F51B5");
        Init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void Init() {
        pressedColor = getResources().getColor(R.color.transparent_white);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(color_2);
        backgroundPaint.setStyle(Paint.Style.FILL);

        int aColor  = (Color.alpha( color_2 ) * 100/255);
        int rColor  =  Color.red( color_2 );
        int gColor = Color.green( color_2 );
        int bColor =  Color.blue( color_2 );

        // The pressed alpha becomes a whole percentage and then a fraction, so 128 gives 50 and
        // then 0.5. With that fraction, a pressed channel of 255 over a base channel of 100 blends
        // to 177.
        int apColor  = (Color.alpha( pressedColor ) * 100/255);
        float apColorf = apColor / 100.0f;
        int rpColor  =  Color.red( pressedColor );
        int gpColor = Color.green( pressedColor );
        int bpColor =  Color.blue( pressedColor );

        // Blend the translucent pressed color over the base color
        pressedColor = Color.rgb((int)((apColorf * rpColor) +  ((1-apColorf) * rColor)),
                (int)((apColorf * gpColor) +  ((1-apColorf) * gColor)),
                (int)((apColorf * bpColor) +  ((1-apColorf) * bColor)));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The radius comes from the width only, centred in the view and shrunk by
        // backgroundMargin, so a view wider than it is tall gets a circle cut off at top and
        // bottom.
        canvas.drawCircle(this.getWidth()/2, this.getHeight()/2, this.getWidth()/2 - backgroundMargin, backgroundPaint);
        // The drawable must be a BitmapDrawable. Its bitmap is drawn at its own pixel size at 0,0,
        // over the circle.
        canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(), 0,0,null);
    }

    public void setBackgroundMargin(int backgroundMargin) {
        this.backgroundMargin = backgroundMargin;
    }

    /**
     * Init makes a new paint in the base colour, so the circle shows the new colour at once, even
     * mid-press.
     */
    public void setColor(int color) {
        this.color_2 = color;
        Init();
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, up and cancel are consumed here, so ImageView never handles them. Other actions,
        // such as move, go to ImageView.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            backgroundPaint.setColor(pressedColor);
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            backgroundPaint.setColor(color_2);
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            backgroundPaint.setColor(color_2);
            invalidate();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
