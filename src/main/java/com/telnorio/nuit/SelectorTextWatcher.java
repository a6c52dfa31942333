package com.telnorio.nuit;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher. When the selector's text changes, it will call this listener.
 */
final class SelectorTextWatcher implements TextWatcher {
    final ColorSelector selector;
    
    SelectorTextWatcher(ColorSelector selector) {
        this.selector = selector; 
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public final void afterTextChanged(Editable s) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field, for example while the user clears it, leaves the color unchanged.
        if (s == null || s.length() <= 0) {
            return;
        }
        if (!selector.suppressTextChange) {
            // set progress to the view now the same as the hsl indicator just showed.
            switch (selector.getMode()) {
            case ColorSelectorView.MODE_HUE:
                // The input is at most three digits, so the parsed value is 0 to 999. setHue wraps
                // it, so 400 becomes 40. The other modes divide by 100 and clamp, so 250 becomes
                // 1.0.
                selector.selectorView.setHue(Float.parseFloat(s.toString()));
                break;
            case ColorSelectorView.MODE_SATURATION:
                selector.selectorView.setSaturation(Float.parseFloat(s.toString()) / 100);
                break;
            case ColorSelectorView.MODE_VALUE:
                selector.selectorView.setValue(Float.parseFloat(s.toString()) / 100);
                break;
            default:
                break;
            }
            ColorSelectorListener listener = selector.getListener();
            if (listener != null) {
                listener.onColorChanged(selector, selector.getHue(), selector.getSaturation(), selector.getValue());
            }
        }
        // The flag is reset after every non-empty change, so one suppression covers one change
        // only.
        selector.suppressTextChange = false;
    }
}
