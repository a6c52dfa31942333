/*
 * Listens to the hue selector of a ColorSelectorPreference. It copies the new hue into the
 * saturation and value selectors and sets the preview to the reporting selector's colour.
 */
package com.telnorio.ascension;

import com.telnorio.nuit.ColorSelector;
import com.telnorio.nuit.ColorSelectorListener;

final class HueChangeListener implements ColorSelectorListener {
	final ColorSelectorPreference preference;
	
	HueChangeListener(ColorSelectorPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void onColorChanged(ColorSelector v, float hue, float sat, float val) {
		preference.saturationSelector.setHue(hue);
		preference.valueSelector.setHue(hue);
		preference.preview.setColor(v.getColor());
	}
}
