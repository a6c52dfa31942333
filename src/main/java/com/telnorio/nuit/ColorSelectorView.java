package com.telnorio.nuit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.telnorio.ascension.R;

import java.util.ArrayList;

/**
 * A ColorSelectorView is a {@link View} that shows a gradient color with three
 * modes to change the visual effects. This view doesn't know the exact value 
 * of this selector. 
 * 
 */
public class ColorSelectorView extends View {
    
    
    
    /**
     * A value represents the hue of a color.
     * value = {@value}
     */
    public static final int MODE_HUE = 1;
    /**
     * A value represents the saturation of a color.
     * value = {@value}
     */
    public static final int MODE_SATURATION = 2;
    /**
     * A value represents the brightness of a color.
     * value = {@value}
     */
    public static final int MODE_VALUE = 3;
    
    
    
    /** The listener who will listen to this view. */
    private ColorViewListener listener = null;
    
    /** A temporary Rect object. */
    private Rect tempRect = new Rect();
    
    /** The thumb that shows in this view. */
    private Drawable thumbDrawable = null;
    
    /** The gradient that shows in this view. */
    private GradientDrawable gradientCache = null;
    
    /** Be used to create a little window that shows the color the view selects. */
    private PopupWindow popup = null;
    
    /** Be showed in the PopupWindow to indicate the selected color. */
    private ColorPointerView pointerView = null;
    
    /** Which mode to show. */
    private int mode = MODE_HUE;
    
    /** The hue value of the view. */
    private float hue = 0.0f;
    
    /** The value value of the view. */
    private float value = 1.0f;
    
    /** The saturation value of the view. */
    private float saturation = 1.0f;
    
    /** This variables records whether the PopupWindow is showing. */
    private boolean popupShowing = false;
    
    /** The array that holds the hue, saturation and value. */
    private float[] hsvValues = new float[]{0.0f, 1.0f, 1.0f};
    

    /**
     * 
     * Constructs a new ColorSelectorView with given context.
     * 
     * @param context
     *            The context.
     */
    ColorSelectorView(Context context) {
        super(context);
        initialize(context);
    }


    /**
     * 
     * Constructs a new ColorSelectorView with given context and the attribute
     * specified in.
     * 
     * @param context
     *            The context.
     * @param attrs
     *            The attribute specified in.
     */
    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
    
    /**
     * A common method to initialize the view.
     * 
     * @param context
     *            The context.
     */
    private void initialize(Context context) {
        Resources resources = context.getResources();
        thumbDrawable = resources.getDrawable(R.drawable.hsl_thumb);
        pointerView = new ColorPointerView(context);
        // The popup is 45 by 72 pixels, which fits the pointer path in ColorPointerView (up to
        // x=44 and y=70, plus the stroke). Passing false keeps the popup from taking focus away
        // from this view.
        popup = new PopupWindow(pointerView, 
                45, 
                72, false);
        // The popup receives no touch events.
        popup.setTouchable(false);
        // The pointer stays magenta until the first touch sets it to the selected color.
        pointerView.setFillColor(Color.MAGENTA);
        // make this view focusable.
        setFocusable(true);
    }
    
    

    /**
     * Get the color of the ColorSelectorView. 
     * @return The integer value of the color.
     * @see #setColor(int color)
     */
    private int getColor() {
        float[] hsv = new float[3];
        hsv[0] = getHue();
        hsv[1] = getSaturation();
        hsv[2] = getValue();
        
        return Color.HSVToColor(hsv);
    }
    
    
    /**
     * Gets the listener of this view.
     * 
     * @return The ColorViewListener who listens to this view.
     * @see #setListener(ColorViewListener)
     */
    private synchronized ColorViewListener getListener() {
        return listener;
    }
    
    
    /**
     * Returns the cached gradient corresponding to the mode of this view,
     * creating it when there is none.
     * 
     * @return The GradientDrawable ready to be drawn.
     * @see #MODE_HUE
     * @see #MODE_SATURATION
     * @see #MODE_VALUE
     */
    private synchronized GradientDrawable getGradient() {
        
        // The gradient is cached. Setters and setMode clear the cache whenever the colors it was
        // built from may have changed.
        if (gradientCache == null) {
            float hue = getHue();
            float[] hsv = new float[3];
            int[] colors = null;
            GradientDrawable gradient = null;
            // mode is always 1 to 3 because setMode rejects other values, so the default branch is
            // not reached.
            switch (this.mode) {
            // Saturation strip: from gray at the current hue and value (s=0) to full saturation.
            // For example, h=120 and v=1 give white to pure green.
            case MODE_SATURATION:
                colors = new int[2];
                hsv[0] = hue;
                hsv[1] = 0.0f;
                hsv[2] = this.getValue();
                colors[0] = Color.HSVToColor(hsv);
                hsv[1] = 1.0f;
                colors[1] = Color.HSVToColor(hsv);
                gradient = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT, colors);
                // The radii are corner pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so only the left corners get a 1px rounding. onDraw clips with the
                // same array.
                gradient.setCornerRadii(new float[] {1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f});
                gradient.setStroke(1, Color.WHITE);
                gradient.setDither(true);
                break;
            // Value strip: from black (v=0) to full brightness, at the current hue and saturation.
            case MODE_VALUE:
                colors = new int[2];
                hsv[0] = hue;
                hsv[1] = this.getSaturation();
                hsv[2] = 0.0f;
                colors[0] = Color.HSVToColor(hsv);
                hsv[2] = 1.0f;
                colors[1] = Color.HSVToColor(hsv);
                gradient = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT, colors);
                gradient.setCornerRadii(new float[] {1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f});
                gradient.setStroke(1, Color.WHITE);
                gradient.setDither(true);
                break;
            case MODE_HUE:
                // There is one stop per degree. colors[i] is stored before hsv[0] moves on to i +
                // 1, so stop i has hue i and the last stop is 359.
                colors = new int[360];
                hsv[0] = 0;
                hsv[1] = 1;
                hsv[2] = 1;
                for (int i = 0; i<360; ++i) {
                    colors[i] = Color.HSVToColor(hsv);
                    hsv[0] = i + 1;
                }
                gradient = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT, colors);
                gradient.setCornerRadii(new float[] {1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f});
                gradient.setStroke(1, Color.WHITE);
                gradient.setDither(true);
                break;
            default:
                gradient = null;
                break;
            }
            gradientCache = gradient;
        }
        
        return gradientCache;
    }
    
    
    /**
     * Gets the drawable of the image shows the thumb of the selector.
     * @return The drawable of the image shows the thumb of the selector.
     */
    private synchronized Drawable getThumbDrawable() {
        return thumbDrawable;
    }
    
    
    /**
     * Creates a new GradientDrawable corresponding to the mode of this view.
     * 
     * @return The GradientDrawable ready to be drawn. If no mode matching,
     * here will return a null.
     * @see #MODE_HUE
     * @see #MODE_SATURATION
     * @see #MODE_VALUE
     */
    private GradientDrawable createGradient() {
        // This builds the same drawables as getGradient, but uncached.
        float hue = getHue();
        float[] hsv = new float[3];
        int[] colors = null;
        switch (this.mode) {
        case MODE_SATURATION:
            colors = new int[2];
            hsv[0] = hue;
            hsv[1] = 0.0f;
            hsv[2] = this.getValue();
            colors[0] = Color.HSVToColor(hsv);
            hsv[1] = 1.0f;
            colors[1] = Color.HSVToColor(hsv);
            GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gradient.setCornerRadii(new float[] {1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f});
            gradient.setStroke(1, Color.WHITE);
            gradient.setDither(true);
            return gradient;
        case MODE_VALUE:
            colors = new int[2];
            hsv[0] = hue;
            hsv[1] = this.getSaturation();
            hsv[2] = 0.0f;
            colors[0] = Color.HSVToColor(hsv);
            hsv[2] = 1.0f;
            colors[1] = Color.HSVToColor(hsv);
            GradientDrawable drawable =  new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, colors);
            drawable.setCornerRadii(new float[] {1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f});
            drawable.setStroke(1, Color.WHITE);
            drawable.setDither(true);
            return drawable;
        case MODE_HUE:
            colors = new int[360];
            hsv[0] = 0;
            hsv[1] = 1;
            hsv[2] = 1;
            for (int i = 0; i<360; ++i) {
                colors[i] = Color.HSVToColor(hsv);
                hsv[0] = i + 1;
            }
            GradientDrawable hueDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, colors);
            hueDrawable.setCornerRadii(new float[] {1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f});
            hueDrawable.setStroke(1, Color.WHITE);
            hueDrawable.setDither(true);
            return hueDrawable;
        default:
            return null;
        }
    }
    
    
    /**
     * Gets the hue of this view. The value changes from 0-360.
     * 
     * @return The hue of this view.
     * @see #setHue(float)
     */
    public final synchronized float getHue() {
        return hue;
    }
    
    
    /**
     * Sets the hue of this ColorSelector. Hue is one of the three components of a color model.
     * 
     * @param hue
     *            The hue from 0 to 360 value.
     * @see #getHue()
     * @see #setMode(int)
     */
    public final void setHue(float hue) {
        // Values outside 0 to 360 wrap around: 370 becomes 10, and -30 becomes 330. Exactly 360 is
        // kept as it is.
        if (360 < hue || hue < 0) {
            hue %= 360;
            if (hue < 0) {
                hue += 360;
            }
        }
        
        this.hue = hue;
        ColorViewListener listener = this.getListener();
        if (listener != null) {
            // fromTouch is false here, so SelectorViewListener does not echo programmatic changes.
            listener.onValuesChanged(this.hue, getSaturation(), getValue(), false);
        }
        // The hue strip never depends on the current components, so only the other modes need a
        // rebuild.
        if (this.getMode() != MODE_HUE) {
            synchronized (this) {
                this.gradientCache = null;
            }
        }
        // postInvalidate may also be called from a thread other than the UI thread.
        postInvalidate();
    }
    
    
    /**
     * Sets the color of this view.
     * 
     * @param color
     *            The color that should be shown in this view.
     * @see #getColor()
     */
    public final void setColor(int color) {
        float[] hsv = new float[3];
        // colorToHSV drops the alpha channel. Hue, saturation and value are all replaced together.
        Color.colorToHSV(color, hsv);
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];
        // The hue strip is the same for every color; the other strips show the new components.
        if (this.getMode() != MODE_HUE) {
            synchronized (this) {
                this.gradientCache = null;
            }
        }
        postInvalidate();
        ColorViewListener listener = this.getListener();
        if (listener != null) {
            // As with the other setters, fromTouch is false.
            listener.onValuesChanged(hsv[0], hsv[1], hsv[2], false);
        }
    }
    
    
    /**
     * Sets the listener of this view.
     * 
     * @param listener
     *            The new listener to be set.
     */
    public final void setListener(ColorViewListener listener) {
        this.listener = listener;
    }
    
    
    /**
     * Returns the value of this view.
     * 
     * @return The value of this view.
     * @see #setValue(float)
     */
    public final synchronized float getValue() {
        return value;
    }
    
    
    /**
     * Sets the value of this ColorSelector. value is one of the three components of a color model.
     * 
     * @param value
     *            The value from 0 to 1 value.
     * @see #getValue()
     * @see #setMode(int)
     */
    public final void setValue(float value) {
        // Clamped to 0 to 1. For example, 1.4 becomes 1.0 and -0.2 becomes 0.0.
        if (1.0f < value) {
            value = 1.0f;
        } else if (value < 0.0f) {
            value = 0.0f;
        }
        this.value = value;
        ColorViewListener listener = this.getListener();
        if (listener != null) {
            listener.onValuesChanged(getHue(), getSaturation(), value, false);
        }
        if (this.getMode() != MODE_HUE) {
            synchronized (this) {
                this.gradientCache = null;
            }
        }
        postInvalidate();
    }
    
    
    /**
     * Sets which mode to show in this view.
     * 
     * @param mode Desired mode to show.
     * @see #MODE_HUE
     * @see #MODE_SATURATION
     * @see #MODE_VALUE
     */
    public final void setMode(int mode) {
        // Out-of-range modes are ignored, which keeps mode within 1 to 3 as getGradient and onDraw
        // assume.
        if (mode < MODE_HUE || MODE_VALUE < mode) {
            return;
        }
        boolean needChange = this.mode != mode;
        this.mode = mode;
        if (needChange) {
            synchronized (this) {
                this.gradientCache = null;
            }
            postInvalidate();
        }
    }
    
    
    /**
     * Returns the saturation of this ColorSelector.
     * Saturation is one of the three components of a color model.
     * 
     * @return
     *            The saturation of this ColorSelector that is represented by a float.
     * @see #setSaturation(float)
     */
    public final synchronized float getSaturation() {
        return saturation;
    }
    
    
    /**
     * Sets the saturation of this ColorSelector. Saturation is one of the three components of a color model.
     * 
     * @param saturation
     *            The saturation from 0 to 1 value.
     * @see #getSaturation()
     */
    public final void setSaturation(float saturation) {
        // Clamped to 0 to 1, like value.
        if (1.0f < saturation) {
            saturation = 1.0f;
        } else if (saturation < 0.0f) {
            saturation = 0.0f;
        }
        this.saturation = saturation;
        ColorViewListener listener = this.getListener();
        if (listener != null) {
            listener.onValuesChanged(this.getHue(), saturation, getValue(), false);
        }
        if (this.getMode() != MODE_HUE) {
            synchronized (this) {
                this.gradientCache = null;
            }
        }
        postInvalidate();
    }
    
    
    /**
     * Returns the mode of this ColorSelector, which can be one of the values in:
     * {@link #MODE_HUE}
     * {@link #MODE_SATURATION}
     * {@link #MODE_VALUE}
     * 
     * @return Now mode of this ColorSelector.
     */
    public final synchronized int getMode() {
        return mode;
    }
    
    
    /*
     * (non-Javadoc)
     * @see android.view.View#getFocusables(int)
     */
    @Override
    public ArrayList getFocusables(int direction) {
        // Only this view itself is reported as focusable.
        ArrayList list = new ArrayList(1);
        list.add(this);
        return list;
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // do the real drawing.
        float positionPercent = 0.0f;
        switch (mode) {
        case MODE_HUE:
            // Every mode maps to a fraction from 0 to 1; for example, hue 180 gives 0.5.
            positionPercent = getHue() / 360.0f;
            break;
        case MODE_SATURATION:
            positionPercent = getSaturation();
            break;
        case MODE_VALUE:
            positionPercent = getValue();
            break;
        }
        Rect preDrawMask = new Rect();
        Drawable gradient = getGradient();
        // The gradient is inset 1px inside the padding on every side.
        preDrawMask.top = this.getPaddingTop() + 1;
        preDrawMask.left = this.getPaddingLeft() + 1;
        preDrawMask.right = this.getWidth() - this.getPaddingRight() - 1;
        preDrawMask.bottom = this.getHeight() - this.getPaddingBottom() - 1;
        gradient.setBounds(preDrawMask);
        gradient.draw(canvas);

        // Shrinking the mask by another pixel keeps the clip inside the 1px white stroke, so the
        // thumb cannot cover the border.
        preDrawMask.left += 1;
        preDrawMask.top += 1;
        preDrawMask.bottom -= 1;
        preDrawMask.right -= 1;
        
        float[] pathArray = new float[] {1f, 1f, 0f, 0f, 0f, 0f, 1f, 1f};
        Path path = new Path();
        path.addRoundRect(new RectF(preDrawMask), pathArray, Path.Direction.CW);
        canvas.clipPath(path);
        
        Drawable thumb = getThumbDrawable();
        // The thumb is centred on the position. For example, with an inner left of 11, a right of
        // 211 and a fraction of 0.5, the centre is 111, and the left edge is 111 minus half the
        // thumb width.
        preDrawMask.left = (int)(preDrawMask.left + positionPercent
                * (preDrawMask.right - preDrawMask.left)) - thumb.getMinimumWidth() / 2;
        // The thumb uses its minimum size from the top of the view, and the clip above trims it to
        // the strip.
        preDrawMask.top = 0;
        preDrawMask.right = preDrawMask.left + thumb.getMinimumWidth();
        preDrawMask.bottom = thumb.getMinimumHeight();
        thumb.setBounds(preDrawMask);
        
        thumb.draw(canvas);
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean gainFocus,
                                  int direction,
                                  Rect previouslyFocused) {
        // The popup is dismissed whenever focus changes in either direction.
        if (popupShowing) {
            popup.dismiss();
            popupShowing = false;
        }
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Content needs only 4px. With AT_MOST the view takes all of the offered size; for
        // example, padding 5+5 with AT_MOST 300 measures 300.
        int measuredWidth = 4;
        int widthSpecMode = MeasureSpec.getMode(widthSpec);
        int widthSpecSize = MeasureSpec.getSize(widthSpec);
        switch (widthSpecMode) {
        case MeasureSpec.EXACTLY:
            measuredWidth = widthSpecSize;
            break;
        case MeasureSpec.UNSPECIFIED:
            measuredWidth += this.getPaddingLeft() + this.getPaddingRight();
            break;
        case MeasureSpec.AT_MOST:
            measuredWidth += this.getPaddingLeft() + this.getPaddingRight();
            // take all the available width when the padding fits in it.
            if (measuredWidth < widthSpecSize) {
                measuredWidth = widthSpecSize;
            }
            break;
        }
        int measuredHeight = 4;
        int heightSpecMode = MeasureSpec.getMode(heightSpec);
        int heightSpecSize = MeasureSpec.getSize(heightSpec);
        switch (heightSpecMode) {
        case MeasureSpec.EXACTLY:
            measuredHeight = heightSpecSize;
            break;
        case MeasureSpec.UNSPECIFIED:
            measuredHeight += this.getPaddingTop() + this.getPaddingBottom();
            break;
        case MeasureSpec.AT_MOST:
            measuredHeight += this.getPaddingTop() + this.getPaddingBottom();
            // take all the available height when the padding fits in it.
            if (measuredHeight < heightSpecSize) {
                measuredHeight = heightSpecSize;
            }
            break;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    
    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mask the meta infomation of this event.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        
        // Only down, move and up are handled. Any other action is reported as not consumed; a
        // cancel still hides the popup.
        if (action != MotionEvent.ACTION_DOWN
                && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_CANCEL && popupShowing) {
                popup.dismiss();
                popupShowing = false;
            }
            return false;
        }
        
        ColorViewListener listener = getListener();
        float positionX = event.getX();
        // The touch x is clamped to the view, for example when a drag leaves its bounds.
        int maxX = this.getWidth() - this.getPaddingRight() - 1;
        if (positionX < 0) {
            positionX = 0;
        } else if (positionX > maxX) {
            positionX = maxX;
        }
        // the hardest part. show the popup window.
        if (action == MotionEvent.ACTION_UP) { // user lift up his finger.
            // hide the popup view if it's showing.
            if (popupShowing) {
                popup.dismiss();
                popupShowing = false;
            }
        } else if (action != MotionEvent.ACTION_UP) {
            int[] windowPosition = new int[2];
            this.getLocationInWindow(windowPosition);
            if (action == MotionEvent.ACTION_MOVE) { // user move his finger.
                // The popup bottom sits on the view's top edge (its height is 72). The -21 shifts
                // it left so the arrow tip at x=22.5 lands near the finger. The -1 sizes keep the
                // current popup size.
                popup.update(windowPosition[0] + (int) positionX - 21,
                             windowPosition[1] - 72,
                             -1,
                             -1, true);
            } else if (action == MotionEvent.ACTION_DOWN) { // user press his finger.
                // Focus is requested so that a later focus loss goes through onFocusChanged and
                // dismisses the popup.
                this.requestFocus();
                popup.showAtLocation(this,
                                     Gravity.LEFT | Gravity.TOP,
                                     windowPosition[0] + (int) positionX - 21,
                                     windowPosition[1] - 72);
                popup.update();
                popupShowing = true;
            }
        }
        
        // the user's finger actual position.
        float contentActualPositionX = positionX - (this.getPaddingLeft() + 1);
        int widthOfContentView = this.getWidth()
                - this.getPaddingLeft()
                - this.getPaddingRight()
                - 2;
        
        if (contentActualPositionX < 0) {
            contentActualPositionX = 0;
        } else if (contentActualPositionX > widthOfContentView) {
            contentActualPositionX = widthOfContentView;
        }
        // For example, a width of 202 with no padding gives a content width of 200; x=101 gives
        // 100/200 = 0.5.
        float position = contentActualPositionX / widthOfContentView;
        
        int color = 0;
        switch (this.getMode()) {
        case MODE_HUE: {
            float[] hueHsv = new float[]{position * 360, 1.0f, 1.0f};
            color = Color.HSVToColor(hueHsv);
            // The field is written directly, skipping the setter. The gradient of the active mode
            // never depends on the component that mode edits, so the cache stays valid.
            hue = hueHsv[0];
            if (listener != null) {
                listener.onValuesChanged(hueHsv[0],
                                         getSaturation(),
                                         getValue(),
                                         true);
            }
            break;
        }
        case MODE_SATURATION:
            color = Color.HSVToColor(new float[]{getHue(), position, getValue()});
            saturation = position;
            if (listener != null) {
                listener.onValuesChanged(getHue(),
                                         position,
                                         getValue(),
                                         true);
            }
            break;
        case MODE_VALUE:
            color = Color.HSVToColor(new float[]{getHue(), getSaturation(), position});
            value = position;
            if (listener != null) {
                listener.onValuesChanged(getHue(),
                                         getSaturation(),
                                         position,
                                         true);
            }
            break;
        }
        // set the pointer view to be the same color as the selector.
        this.pointerView.setFillColor(color);
        this.postInvalidate();

        // Consuming the down event keeps the move and up events coming to this view.
        return true;
    }

  
}
