package com.telnorio.ascensionlite;

import com.telnorio.nuit.ColorSelector;
import com.telnorio.nuit.ColorSelectorListener;

/**
 * Lite twin of the full version's listener: when this selector's hue changes, it is copied to
 * the other two selectors and the preview is refreshed.
 */
final class HueChangeListener implements ColorSelectorListener {
	final ColorSelectorPreference preference;
	
	HueChangeListener(ColorSelectorPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void onColorChanged(ColorSelector v, float hue, float sat, float val) {
		preference.saturationSelector.setHue(hue);
		preference.valueSelector.setHue(hue);
		preference.preview.setFillColor(v.getColor());
	}
}
