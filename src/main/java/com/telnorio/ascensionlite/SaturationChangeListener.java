package com.telnorio.ascensionlite;

import com.telnorio.nuit.ColorSelector;
import com.telnorio.nuit.ColorSelectorListener;

/**
 * Lite twin of the full version's listener: when this selector's saturation changes, it is copied to
 * the other two selectors and the preview is refreshed.
 */
final class SaturationChangeListener implements ColorSelectorListener {
	final ColorSelectorPreference preference;
	
	SaturationChangeListener(ColorSelectorPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void onColorChanged(ColorSelector v, float hue, float sat, float val) {
		preference.hueSelector.setSaturation(sat);
		preference.valueSelector.setSaturation(sat);
		preference.preview.setFillColor(v.getColor());
	}
}
