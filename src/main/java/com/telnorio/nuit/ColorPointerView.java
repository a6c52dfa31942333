package com.telnorio.nuit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * A sub view of ColorSelectorView, used to show the current color of the ColorSelectorView.
 */
final class ColorPointerView extends View {
    
    
    
    /** The outline of the pointer shape. */
    private Path arrowPath;
    /** The paint to fill the pointer view. */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The paint to stroke the border of the pointer view. */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    
    ColorPointerView(Context context) {
        super(context);
        // initialize the border paint.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(1.0f);
        // initialize the fill color paint.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
        
        // The corners are 6x6 arcs, and the body spans 1 to 44 on both axes, inside the 45 by 72
        // popup.
        RectF rectF = new RectF(1f, 1f, 7f, 7f);
        arrowPath = new Path();
        // top left arc.
        arrowPath.arcTo(rectF, -180.0f, 90.0f);
        // top right arc.
        rectF.left = 38f;
        rectF.right = 44f;
        arrowPath.arcTo(rectF, -90.0f, 90.0f);
        // bottom right arc.
        rectF.top = 38f;
        rectF.bottom = 44f;
        arrowPath.arcTo(rectF, 0.0f, 90.0f);
        // top arrow
        arrowPath.lineTo(32f, 44f);
        // bottom arrow
        arrowPath.lineTo(22.5f, 70f);
        // let the bottom arrow get back.
        arrowPath.lineTo(13f, 44f);
        // bottom left arc.
        rectF.left = 1f;
        rectF.right = 7f;
        arrowPath.arcTo(rectF, 90.0f, 90.0f);
        // make the path closed.
        arrowPath.close();
        arrowPath.setFillType(Path.FillType.WINDING);
        
    }
    
    
    /**
     * This is synchronized with onDraw, so the color cannot change in the middle of a draw.
     */
    public final synchronized void setFillColor(int color) {
        fillPaint.setColor(color);
        postInvalidate();
    }
    

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected final synchronized void onDraw(Canvas canvas) {
        // The fill is drawn first so the white border stays on top.
        canvas.drawPath(arrowPath, fillPaint);
        canvas.drawPath(arrowPath, borderPaint);
    }
}
