/*
 * Small swatch view that fills a rounded rectangle with the current colour and outlines it in
 * white. setFillColor changes the fill and schedules a redraw, and it is synchronized with onDraw
 * on the view.
 */
package com.telnorio.ascensionlite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPreferencePreview extends View {
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@SuppressWarnings("unused")
	private ColorPreferencePreview(Context context) {
		super(context);
		
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(1f);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(Color.GRAY);
	}
	
	/**
	 * Used when the view is inflated from layout XML; the fill stays gray until setFillColor is
	 * called.
	 */
	public ColorPreferencePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(1f);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(Color.GRAY);
	}
	
	public final synchronized void setFillColor(int color) {
		fillPaint.setColor(color);
		// Uses postInvalidate, so the colour can be set from a thread other than the UI thread.
		postInvalidate();
	}
	
	@Override
	synchronized protected void onDraw(Canvas canvas) {		
		final RectF rect = new RectF();
		// Insets one pixel inside the padding so the 1-pixel stroke stays inside the padded area;
		// for example, width 100 with padding 4 gives left 5 and right 95.
		rect.left = getPaddingLeft() + 1;
		rect.top = getPaddingTop() + 1;
		rect.right = getWidth() - getPaddingRight() - 1;
		rect.bottom = getHeight() - getPaddingBottom() - 1;
		canvas.drawRoundRect(rect, 1f, 1f, fillPaint);
		canvas.drawRoundRect(rect, 1f, 1f, strokePaint);
	}
}
