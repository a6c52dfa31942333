/*
 * Passes ColorSelectorView changes on to the ColorSelector: a touch-driven change refreshes the
 * selector's text field, then reports the new hue, saturation and value to the selector's
 * ColorSelectorListener, if one is set.
 */
package com.telnorio.nuit;

/**
 * A listener implements ColorViewListener event listener.
 */
final class SelectorViewListener implements ColorViewListener {
    
    final ColorSelector hslIndicator;
    
    
    SelectorViewListener(ColorSelector ind) {
        hslIndicator = ind;
    }

    @Override
    public final void onTrackingStarted() { }


    @Override
    public final void onValuesChanged(float h, float s, float v, boolean fromTouch) {
        // Changes from the setters arrive with fromTouch false and are ignored here, so this does
        // not refresh the text or notify the listener for them.
        if (fromTouch) {
            hslIndicator.updateText();
            ColorSelectorListener listener =  hslIndicator.getListener();
            if (listener != null) {
                listener.onColorChanged(hslIndicator, h, s, v);
            }
        }
    }


    @Override
    public final void onTrackingStopped() {
    }

}
