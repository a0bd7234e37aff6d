/*
 * Draws a pie chart of four shares (protein, fat, uglevod and a grey remainder) as a flat
 * cylinder: a darker side wall built from stacked copies of the slices, topped by the brightly
 * coloured face outlined in white. Every constructor runs Init, which builds the paints and fixed
 * pixel sizes. onMeasure then derives the height from the available width and fixes the rectangle
 * of the top face. onDraw lays the slices end to end from a 100-degree start angle, in protein,
 * fat, uglevod, grey order, using the four percent fields that the setters change.
 */
package com.obvolix.caloriecount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.Diary;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class DiagramView extends View {
	private int width;
	private int height;

	private Paint whiteStrokePaint;
	private Paint proteinPaint;
	private Paint proteinPaintDark;
	private Paint fatPaint;
	private Paint fatPaintDark;
	private Paint uglevodPaint;
	private Paint uglevodPaintDark;
	private Paint greyPaint;
	private Paint greyPaintDark;
	private Paint whiteFillPaint;
	private float density;

	private Paint shadowPaint;
	private Rect graphicRect;
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;
	private int paddingTop;

	private float weightLineWidth;
	private int paddingGraphic;
	private DecimalFormat dec1;
	private DecimalFormat dec2;
	private DecimalFormatSymbols decSymbol;

	/**
	 * Shares in percent of a full turn, used as given and never normalized, so a sum above 100
	 * makes the last slices wrap past the start and overlap, while a sum below 100 leaves an empty
	 * wedge.
	 */
	private float proteinPercent=0;
	private float fatPercent=0;
	private float uglevodPercent=0;
	private float greyPercent=0;

	/**
	 * A single RectF reused for every oval in onDraw, so drawing allocates no new rectangles per
	 * layer.
	 */
	private RectF diagramOval;
	/**
	 * Top-face bounds in pixels, filled in by onMeasure, so onDraw depends on a measure pass
	 * having run first.
	 */
	private Rect gRealRect;
	/**
	 * Side-wall thickness in pixels; onDraw also draws one layer per pixel of it, plus one more.
	 */
	private int heightCilinder;
	
	public DiagramView(Context context)  {
		super(context);
		Init();
	}

	public DiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public DiagramView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Init();
	}

	/**
	 * Runs from every constructor, so all paints and rectangles exist before the first measure or
	 * draw.
	 */
	private void Init(){
		density = getResources().getDisplayMetrics().density;
		weightLineWidth=(float) 2.5;
		whiteStrokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteStrokePaint.setColor(getContext().getResources().getColor(R.color.white_stroke_transparent));
		whiteStrokePaint.setStyle(Style.STROKE);
		whiteStrokePaint.setStrokeWidth(2f);  
		whiteStrokePaint.setStrokeCap(Paint.Cap.ROUND);

		whiteFillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteFillPaint.setColor(getContext().getResources().getColor(R.color.background_white));
		whiteFillPaint.setStyle(Style.FILL);

		//цвет заливки для линии протеина
		proteinPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		proteinPaint.setColor(getContext().getResources().getColor(R.color.protein));
		proteinPaint.setStyle(Style.FILL);
		int proteinAlpha=Color.alpha(proteinPaint.getColor())*100/255;
		int proteinRed=Color.red(proteinPaint.getColor());
		int proteinGreen=Color.green(proteinPaint.getColor());
		int proteinBlue=Color.blue(proteinPaint.getColor());	

		// The shadow alpha is rescaled in integer steps to 0..10000, and dividing by 10000f later
		// turns it into a blend factor; for example, alpha 128 gives 128*100/255 = 50, then 5000,
		// so the factor is 0.5, while alpha 255 gives 1.0.
		int shadowAlpha=Color.alpha(getContext().getResources().getColor(R.color.shadow))*100/255*100;
		int shadowRed=Color.red(getContext().getResources().getColor(R.color.shadow));
		int shadowGreen=Color.green(getContext().getResources().getColor(R.color.shadow));
		int shadowBlue=Color.blue(getContext().getResources().getColor(R.color.shadow));	

		//затемнённый цвет: смешивание с цветом тени по её прозрачности
		proteinPaintDark=new Paint(Paint.ANTI_ALIAS_FLAG);
		// Each channel mixes the base colour with the shadow colour by that factor; with factor
		// 0.5, a red of 200 against a shadow red of 0 becomes 100. The result is fully opaque
		// because Color.rgb takes no alpha.
		proteinPaintDark.setColor(Color.rgb((int)(proteinRed*(1-shadowAlpha/10000f)+shadowRed*(shadowAlpha/10000f)), (int)(proteinGreen*(1-shadowAlpha/10000f)+shadowGreen*(shadowAlpha/10000f)), (int)(proteinBlue*(1-shadowAlpha/10000f)+shadowBlue*(shadowAlpha/10000f))));
		proteinPaintDark.setStyle(Style.FILL);

		//цвет заливки для линии жира
		fatPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		fatPaint.setColor(getContext().getResources().getColor(R.color.fat));
		fatPaint.setStyle(Style.FILL);
		int fatAlpha=Color.alpha(fatPaint.getColor())*100/255;
		int fatRed=Color.red(fatPaint.getColor());
		int fatGreen=Color.green(fatPaint.getColor());
		int fatBlue=Color.blue(fatPaint.getColor());	

		//затемнённый цвет: смешивание с цветом тени по её прозрачности
		fatPaintDark=new Paint(Paint.ANTI_ALIAS_FLAG);
		fatPaintDark.setColor(Color.rgb((int)(fatRed*(1-shadowAlpha/10000f)+shadowRed*(shadowAlpha/10000f)), (int)(fatGreen*(1-shadowAlpha/10000f)+shadowGreen*(shadowAlpha/10000f)), (int)(fatBlue*(1-shadowAlpha/10000f)+shadowBlue*(shadowAlpha/10000f))));
		fatPaintDark.setStyle(Style.FILL);

		//цвет заливки для линии углеводов
		uglevodPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		uglevodPaint.setColor(getContext().getResources().getColor(R.color.uglevod));
		uglevodPaint.setStyle(Style.FILL);
		int uglevodAlpha=Color.alpha(uglevodPaint.getColor())*100/255;
		int uglevodRed=Color.red(uglevodPaint.getColor());
		int uglevodGreen=Color.green(uglevodPaint.getColor());
		int uglevodBlue=Color.blue(uglevodPaint.getColor());	

		//затемнённый цвет: смешивание с цветом тени по её прозрачности
		uglevodPaintDark=new Paint(Paint.ANTI_ALIAS_FLAG);
		uglevodPaintDark.setColor(Color.rgb((int)(uglevodRed*(1-shadowAlpha/10000f)+shadowRed*(shadowAlpha/10000f)), (int)(uglevodGreen*(1-shadowAlpha/10000f)+shadowGreen*(shadowAlpha/10000f)), (int)(uglevodBlue*(1-shadowAlpha/10000f)+shadowBlue*(shadowAlpha/10000f))));
		uglevodPaintDark.setStyle(Style.FILL);

		//цвет заливки для серой линии
		greyPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		greyPaint.setColor(getContext().getResources().getColor(R.color.grey_calorie));
		greyPaint.setStyle(Style.FILL);
		int greyAlpha=Color.alpha(greyPaint.getColor())*100/255;
		int greyRed=Color.red(greyPaint.getColor());
		int greyGreen=Color.green(greyPaint.getColor());
		int greyBlue=Color.blue(greyPaint.getColor());	

		//затемнённый цвет: смешивание с цветом тени по её прозрачности
		greyPaintDark=new Paint(Paint.ANTI_ALIAS_FLAG);
		greyPaintDark.setColor(Color.rgb((int)(greyRed*(1-shadowAlpha/10000f)+shadowRed*(shadowAlpha/10000f)), (int)(greyGreen*(1-shadowAlpha/10000f)+shadowGreen*(shadowAlpha/10000f)), (int)(greyBlue*(1-shadowAlpha/10000f)+shadowBlue*(shadowAlpha/10000f))));
		greyPaintDark.setStyle(Style.FILL);


		graphicRect=new Rect();
		gRealRect=new Rect();


		// These sizes are raw pixels and are not scaled by screen density.
		paddingLeft=30;
		paddingRight=30;
		paddingBottom=30;
		paddingTop=30;
		paddingGraphic=10;
		heightCilinder=30;
		decSymbol=new DecimalFormatSymbols();
		// Fixing the separator to '.' keeps numbers such as 2.5 from printing as "2,5" in locales
		// that use a comma.
		decSymbol.setDecimalSeparator('.');
		dec1=new DecimalFormat("0.0",decSymbol);
		dec2=new DecimalFormat("0.00", decSymbol);

		diagramOval=new RectF();

		// The defaults add up to 100, so the view shows a full circle before any setter is called.
		proteinPercent=15;
		fatPercent=35;
		uglevodPercent=40;
		greyPercent=10;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width=MeasureSpec.getSize(widthMeasureSpec);
		// The view keeps a 7:4 aspect ratio taken from the width alone, whatever the height spec
		// says; a width of 700 gives a height of 400.
		height=width*4/7;
		graphicRect.set(paddingLeft, paddingTop, width-paddingRight, height-paddingBottom);
		// The top face is inset by paddingGraphic on three sides and lifted by heightCilinder at
		// the bottom, leaving room for the side wall below it; for 700x400 this is (10, 10, 690,
		// 360).
		gRealRect.set(paddingGraphic, paddingGraphic, width-paddingGraphic, height-paddingGraphic-heightCilinder);
		setMeasuredDimension(width,height);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint blackAlphaPaint;
		blackAlphaPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		blackAlphaPaint.setStyle(Style.FILL);
		blackAlphaPaint.setColor(getResources().getColor(android.R.color.transparent));

		// Converts percent to degrees; the defaults give 54, 126, 144 and 36, which total 360.
		float proteinSweepAngle=proteinPercent*360/100;
		float fatSweepAngle=fatPercent*360/100;
		float uglevodSweepAngle=uglevodPercent*360/100;
		float greySweepAngle=greyPercent*360/100;
		
		//сначала рисуем поверхности цилиндров
		for (int i=0; i<=heightCilinder; i++){
			// Layers run from an offset of heightCilinder down to 0, bottom to top, so each new
			// oval covers most of the one below it. Only the lower rim of the stack stays visible,
			// and it reads as the darker side wall.
			diagramOval.set(gRealRect.left, gRealRect.top+heightCilinder-i ,gRealRect.right, gRealRect.bottom+heightCilinder-i);
			// Android measures angles clockwise from 3 o'clock, so a start of 100 sits just past 6
			// o'clock; the side layers and the top face use the same starts so their edges line
			// up.
			canvas.drawArc(diagramOval, 100, proteinSweepAngle, true, proteinPaintDark);
			canvas.drawArc(diagramOval, 100+proteinSweepAngle, fatSweepAngle, true, fatPaintDark);
			canvas.drawArc(diagramOval, 100+proteinSweepAngle+fatSweepAngle, uglevodSweepAngle, true, uglevodPaintDark);
			canvas.drawArc(diagramOval, 100+proteinSweepAngle+fatSweepAngle+uglevodSweepAngle, greySweepAngle, true, greyPaintDark);
			//изображаю прозрачный овал
			canvas.drawOval(diagramOval, blackAlphaPaint);
		}

		//рисуем основную окружность
		diagramOval.set(gRealRect.left, gRealRect.top ,gRealRect.right, gRealRect.bottom);
		// Slices with a zero or negative sweep are skipped, so no white outline is stroked for an
		// empty slice.
		if (proteinSweepAngle>0) {
			canvas.drawArc(diagramOval, 100, proteinSweepAngle, true, proteinPaint);
			// Because useCenter is true, the stroke traces both radii as well as the rim, giving
			// the white separators between slices.
			canvas.drawArc(diagramOval, 100, proteinSweepAngle, true, whiteStrokePaint);
		}
		if (fatSweepAngle>0) {
			canvas.drawArc(diagramOval, 100+proteinSweepAngle, fatSweepAngle, true, fatPaint);
			canvas.drawArc(diagramOval, 100+proteinSweepAngle, fatSweepAngle, true, whiteStrokePaint);
		}
		if (uglevodSweepAngle>0) {
			canvas.drawArc(diagramOval, 100+proteinSweepAngle+fatSweepAngle, uglevodSweepAngle, true, uglevodPaint);
			canvas.drawArc(diagramOval, 100+proteinSweepAngle+fatSweepAngle, uglevodSweepAngle, true, whiteStrokePaint);
		}
		if (greySweepAngle>0) {
			canvas.drawArc(diagramOval, 100+proteinSweepAngle+fatSweepAngle+uglevodSweepAngle, greySweepAngle, true, greyPaint);
			canvas.drawArc(diagramOval, 100+proteinSweepAngle+fatSweepAngle+uglevodSweepAngle, greySweepAngle, true, whiteStrokePaint);
		}
	}

	public void setPoints(ArrayList<Diary> points){
	}
	
	
	/**
	 * These setters only store the value and request no redraw, so a change appears at the next
	 * onDraw.
	 */
	public void setProteinPercent(float proteinPercent) {
		this.proteinPercent = proteinPercent;
	}
	public void setFatPercent(float fatPercent) {
		this.fatPercent = fatPercent;
	}
	public void setUglevodPercent(float uglevodPercent) {
		this.uglevodPercent = uglevodPercent;
	}
	public void setGreyPercent(float greyPercent) {
		this.greyPercent = greyPercent;
	}


}
