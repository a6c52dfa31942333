package com.telnorio.nuit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telnorio.ascension.R;

/**
* A ColorSelector is a {@link LinearLayout} that shows two components,
* one is the {@link EditText} at the left of the {@link ColorSelectorView}
* and the other is a {@link ColorSelectorView}.
* 
* You should use the {@link ColorSelector#setListener(ColorSelectorListener)} method to register
* a {@link ColorSelectorListener} listener to this ColorSelector.
* <p>
* Example:
* <pre>
* ColorSelectorListener listener = new ColorSelectorListener() {
*           &#064;Override
*           public void onColorChanged(ColorSelector selector, 
*                                float h, float s, float v) {
*                // do whatever you want.
*           }
*      };
* selector.setListener(listener);
* </pre>
* 
* The initial color and mode of the ColorSelector can be set by attributes
* in your layout xml.
*/
public class ColorSelector extends LinearLayout {
    
    
    
     /**
     * A value represents the hue of a color.
     * value = {@value}
     * @see ColorSelectorView
     */
    public static final int MODE_HUE = 1;    
    
    /**
     * A value represents the saturation of a color.
     * value = {@value}
     * @see ColorSelectorView
     */
    public static final int MODE_SATURATION = 2;
    
    /**
     * A value represents the brightness of a color.
     * value = {@value}
     * @see ColorSelectorView
     */
    public static final int MODE_VALUE = 3;
    
    
    
    /** Determines whether the text watcher skips the next text change. */
    boolean suppressTextChange = false;
    /** A EditText that shows the value of something. */
    private EditText valueInput = null;
    
    /** A view that shows a gradient color to let user choose some value. */
    ColorSelectorView selectorView = null;
    
    /** The ColorSelectorListener that listens the selector.*/
    private ColorSelectorListener listener = null;
    
    

    /**
     * Constructor of ColorSelector.
     * 
     * @param context
     *            The context.
     */
    private ColorSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    
    /**
     * Constructor of ColorSelector.
     * 
     * @param context
     *            The context.
     * @param attrs
     *            Attributes specified by xml or xml-defined style.
     */
    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }
    
    
    
    /**
     * A common method to initialize this view.
     * 
     * @param context
     *            Context.
     * @param attrs
     *            Attributes set.
     */
    private void initialize(Context context, AttributeSet attrs) {
        // get the resources from the constructor parameter.
        Resources res = context.getResources();
        
        // set the layout of this view.
        setOrientation(HORIZONTAL);
        // The text box gets a fixed width from resources, and the ColorSelectorView added below
        // takes the rest of the row through FILL_PARENT.
        int valueWidth = res.getDimensionPixelSize(R.dimen.hsl_text_width);
        LinearLayout.LayoutParams params = 
            new LinearLayout.LayoutParams(valueWidth, LayoutParams.FILL_PARENT);
        // EditText for the value.
        valueInput = new EditText(context);
        valueInput.setTextColor(Color.WHITE);
        valueInput.setGravity(Gravity.CENTER);
        valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueInput.setBackgroundDrawable(
                res.getDrawable(R.drawable.hsl_text_back));
        // TYPE_CLASS_NUMBER without extra flags allows digits only, so no sign or decimal point
        // can be typed.
        InputFilter[] filters = new InputFilter[1];
        
        // limit the input to three characters.
        filters[0] = new InputFilter.LengthFilter(3);
        valueInput.setFilters(filters);
        addView(valueInput, params);
        // view to show the real value.
        params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The negative margin pulls the selector two pixels left, so it overlaps the right edge of
        // the text box.
        params.leftMargin = -2;
        selectorView = new ColorSelectorView(context);
        addView(selectorView, params);
        // set the initialization properties.
        if (attrs != null) {
            // Index 0 of R.styleable.ColorSelector is the start color, green by default. Index
            // 1 is the mode, hue by default; values outside 1 to 3 are ignored by
            // ColorSelectorView.setMode.
            TypedArray a = context.obtainStyledAttributes(attrs, 
                    R.styleable.ColorSelector);
            selectorView.setColor(a.getColor(
                    R.styleable.ColorSelector_color, Color.GREEN));
            selectorView.setMode(a.getInt(
                    R.styleable.ColorSelector_mode, MODE_HUE));
        }
        // This runs before the listeners are attached, so the first setText and the attribute
        // setters reach neither the text watcher nor SelectorViewListener.
        updateText();
        // add listeners
        selectorView.setListener(new SelectorViewListener(this));
        valueInput.addTextChangedListener(new SelectorTextWatcher(this));
    }
    
    
    /**
     * Sets which mode to show in this view.
     * 
     * @param mode Desired mode to show.
     * @see #MODE_HUE
     * @see #MODE_SATURATION
     * @see #MODE_VALUE
     */
    private void setMode(int mode) {
        // The old mode must be read before setMode replaces it, or the change could not be
        // detected.
        boolean needUpdate = selectorView.getMode() != mode;
        selectorView.setMode(mode);
        if (needUpdate) {
            updateText();
        }
    }
    
    
    /**
     * Returns the hue of this ColorSelector.
     * Hue is one of the three components of a color model.
     * 
     * @return
     *            The hue of this ColorSelector that is represented by a float.
     * @see #setHue(float)
     */
    public final float getHue() {
        return selectorView.getHue();
    }
    
    
    /**
     * Sets the hue of this ColorSelector.Hue is one of the three components of a color model.
     * 
     * @param hue
     *            The hue from 0 to 360 value.
     * @see #getHue()
     */
    public final void setHue(float hue) {
        selectorView.setHue(hue);
        // The text shows only the component of the current mode, so a hue change in another mode
        // leaves the text as it is.
        if (selectorView.getMode() == MODE_HUE) {
            updateText();
        }
    }
    
    
    /**
     * Sets the color of this ColorSelector.
     * 
     * @param color
     *            The color that should be shown in this view.
     * @see #getColor()
     */
    public final void setColor(int color) {
        selectorView.setColor(color);
        // A color sets all three components, so the text is always refreshed whatever the mode.
        updateText();
    }
    
    
    /**
     * Sets the ColorSelectorListener of this ColorSelector.
     * 
     * @param listener
     *            The ColorSelectorListener of this ColorSelector.
     * @see #getListener()
     */
    public final void setListener(ColorSelectorListener listener) {
        this.listener = listener;
    }
    
    
    /**
     * Returns the saturation of this ColorSelector.
     * Saturation is one of the three components of a color model.
     * 
     * @return
     *            The saturation of this ColorSelector that is represented by a float.
     * @see #setSaturation(float)
     */
    public final float getSaturation() {
        return selectorView.getSaturation();
    }
    
    
    /**
     * Sets the saturation of this ColorSelector. Saturation is one of the three components of a color model.
     * 
     * @param saturation
     *            The saturation from 0 to 1 value.
     * @see #getSaturation()
     */
    public final void setSaturation(float saturation) {
        selectorView.setSaturation(saturation);
        if (selectorView.getMode() == MODE_SATURATION) {
            updateText();
        }
    }
    
    
    /**
     * Returns the value of this ColorSelector.
     * @return
     *            The value of this ColorSelector.
     * @see #setValue(float)
     */
    public final float getValue() {
        return selectorView.getValue();
    }
    
    
    /**
     * Sets the value of this ColorSelector.
     * 
     * @param value
     *            A float value from 0.0 to 1.0.
     * @see #getValue()
     */
    public final void setValue(float value) {
        selectorView.setValue(value);
        if (selectorView.getMode() == MODE_VALUE) {
            updateText();
        }
    }
    
    
    /**
     * Get the color of the ColorSelectorView. 
     * @return The integer value of the color.
     * @see #setColor(int color)
     */
    public final int getColor() {
        // This is rebuilt from the view's components on every call and always has full alpha; for
        // example h=0, s=1, v=1 gives opaque red.
        float[] hsv = new float[3];
        hsv[0] = selectorView.getHue();
        hsv[1] = selectorView.getSaturation();
        hsv[2] = selectorView.getValue();
        
        return Color.HSVToColor(hsv);
    }
    
    
    /**
     * Returns the mode of this ColorSelector, which can be one of the values in:
     * {@link #MODE_HUE}
     * {@link #MODE_SATURATION}
     * {@link #MODE_VALUE}
     * 
     * @return Current mode of this ColorSelector.
     */
    public final int getMode() {
        return selectorView.getMode();
    }
    
    
    /**
     * Gets the ColorSelectorListener of this ColorSelector.
     * 
     * @return The ColorSelectorListener of this ColorSelector.
     * @see #setListener(ColorSelectorListener)
     */
    public final synchronized ColorSelectorListener getListener() {
        return listener;
    }
    
    
    /**
     * A common method to update the number in the EditText of ColorSelector.
     * 
     * @see #getHue()
     * @see #getSaturation()
     * @see #getValue()
     * @see #getMode()
     */
    protected final void updateText() {
        // Hue is shown as truncated whole degrees. Saturation and value are shown as truncated
        // percent, for example 0.755 becomes "75".
        String text = "";
        switch (selectorView.getMode()) {
        case ColorSelectorView.MODE_HUE:
            text = String.valueOf((int) selectorView.getHue());
            break;
        case ColorSelectorView.MODE_SATURATION:
            text = String.valueOf((int) (selectorView.getSaturation() * 100));
            break;
        case ColorSelectorView.MODE_VALUE:
            text = String.valueOf((int) (selectorView.getValue() * 100));
            break;
        default:
            text = "";
            break;
        }
        // setText also fires the SelectorTextWatcher attached in initialize, which parses this
        // text back into the view.
        valueInput.setText(text);
        // put the cursor at the end of the text.
        valueInput.setSelection(text.length());
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state of any other type is ignored, and nothing is restored.
        if (!( state instanceof ColorSavedState)) {
            return;
        }
        
        ColorSavedState savedState = (ColorSavedState) state;
        // Each setter refreshes the text only when its component matches the current mode. The
        // mode itself is not part of the saved state.
        setHue(savedState.getHue());
        setSaturation(savedState.getSaturation());
        setValue(savedState.getValue());
        super.onRestoreInstanceState(savedState.getSuperState());
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onSaveInstanceState()
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only hue, saturation and value are saved, together with the superclass state.
        return new ColorSavedState(super.onSaveInstanceState(),
                                   this.selectorView.getHue(),
                                   this.selectorView.getSaturation(),
                                   this.selectorView.getValue());
    }
    
}
