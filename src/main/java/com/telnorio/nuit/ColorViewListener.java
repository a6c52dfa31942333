package com.telnorio.nuit;

/**
 * An interface working for the ColorSelectorView to handle events of a hsl selector.
 */
public interface ColorViewListener {
    
    /**
     * ColorSelectorView never calls this, and SelectorViewListener leaves it empty.
     */
    public void onTrackingStarted();
    
    
    /**
     * Invoked when the values of the ColorSelectorView change.
     * @param h Current hue value of this ColorSelectorView.
     * @param s Current saturation value of this ColorSelectorView.
     * @param v Current value value of this ColorSelectorView.
     * @param fromTouch Determines whether this event is from onTouchEvent().
     */
    public void onValuesChanged(float h, float s, float v, boolean fromTouch);
    
    
    /**
     * Like onTrackingStarted, this is never called by ColorSelectorView.
     */
    public void onTrackingStopped();
}
