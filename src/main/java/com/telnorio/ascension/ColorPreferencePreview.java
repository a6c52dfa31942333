/*
 * Custom view that paints a small rounded rectangle filled with the chosen color and outlined by a
 * one-pixel white stroke. setColor swaps the fill color and asks for a redraw through
 * postInvalidate, which may be called from any thread. Both drawing and color changes hold the
 * view's lock.
 */
package com.telnorio.ascension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that displays the selected Color.
 */
public class ColorPreferencePreview extends View
{
	private Paint	strokePaint;
	private Paint	fillPaint;
	private RectF	bounds;

	/**
	 * Only the attribute constructor is reachable from outside, which is the form layout inflation
	 * uses.
	 */
	private ColorPreferencePreview(final Context context)
	{
		super(context);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bounds = new RectF();

		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(Color.WHITE);
		this.strokePaint.setStrokeWidth(1);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(Color.GRAY);
	}

	public ColorPreferencePreview(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bounds = new RectF();

		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(Color.WHITE);
		this.strokePaint.setStrokeWidth(1);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(Color.GRAY);
	}

	public synchronized final void setColor(final int color)
	{
		this.fillPaint.setColor(color);
		this.postInvalidate();
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas)
	{
		final RectF bounds = this.bounds;

		// Each edge is pulled in by one pixel so the stroke stays inside the view; a 100 by 40
		// view without padding draws from (1,1) to (99,39).
		bounds.left = getPaddingLeft() + 1;
		bounds.top = getPaddingTop() + 1;
		bounds.right = getWidth() - getPaddingRight() - 1;
		bounds.bottom = getHeight() - getPaddingBottom() - 1;

		// The fill is drawn first so the white outline lands on top of it.
		canvas.drawRoundRect(bounds, 1, 1, this.fillPaint);
		canvas.drawRoundRect(bounds, 1, 1, this.strokePaint);
	}
}
