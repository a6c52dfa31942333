package com.telnorio.ascensionlite;

import com.telnorio.nuit.ColorSelector;
import com.telnorio.nuit.ColorSelectorListener;

/**
 * Lite twin of the full version's listener: when this selector's value changes, it is copied to
 * the other two selectors and the preview is refreshed.
 */
final class ValueChangeListener implements ColorSelectorListener {
	final ColorSelectorPreference preference;
	
	ValueChangeListener(ColorSelectorPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void onColorChanged(ColorSelector v, float hue, float sat, float val) {
		preference.hueSelector.setValue(val);
		preference.saturationSelector.setValue(val);
		preference.preview.setFillColor(v.getColor());
	}
}
