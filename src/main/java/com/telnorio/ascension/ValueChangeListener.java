/*
 * Listens to the value selector of a ColorSelectorPreference. It copies the new value into the hue
 * and saturation selectors and sets the preview to the reporting selector's colour.
 */
package com.telnorio.ascension;

import com.telnorio.nuit.ColorSelector;
import com.telnorio.nuit.ColorSelectorListener;

final class ValueChangeListener implements ColorSelectorListener {
	final ColorSelectorPreference preference;
	
	ValueChangeListener(ColorSelectorPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void onColorChanged(ColorSelector v, float hue, float sat, float val) {
		preference.hueSelector.setValue(val);
		preference.saturationSelector.setValue(val);
		preference.preview.setColor(v.getColor());
	}
}
