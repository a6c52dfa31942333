/*
 * Listens to the saturation selector of a ColorSelectorPreference. It copies the new saturation
 * into the hue and value selectors and sets the preview to the reporting selector's colour.
 */
package com.telnorio.ascension;

import com.telnorio.nuit.ColorSelector;
import com.telnorio.nuit.ColorSelectorListener;

final class SaturationChangeListener implements ColorSelectorListener {
	final ColorSelectorPreference preference;
	
	SaturationChangeListener(ColorSelectorPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void onColorChanged(ColorSelector v, float hue, float sat, float val) {
		preference.hueSelector.setSaturation(sat);
		preference.valueSelector.setSaturation(sat);
		preference.preview.setColor(v.getColor());
	}
}
