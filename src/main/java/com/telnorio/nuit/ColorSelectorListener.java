package com.telnorio.nuit;

/**
 * An event listener listens to a ColorSelector trying to extract color related messages
 * from it to do something.
 */
public interface ColorSelectorListener {
    
    /**
     * Notifies the listener when color selected or changed.
     * @param selector The ColorSelector that causes the event.
     * @param h The hue value of the ColorSelector.
     * @param s The saturation value of the ColorSelector.
     * @param v The value value of the ColorSelector.
     */
    public void onColorChanged(ColorSelector selector, float h, float s, float v);
}
