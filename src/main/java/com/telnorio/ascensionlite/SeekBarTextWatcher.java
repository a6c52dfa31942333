/*
 * Pushes numbers typed into a SeekBarPreference's text box back to its seek bar, clamped to the
 * preference's range and shifted by its minimum.
 */
package com.telnorio.ascensionlite;

import android.text.Editable;
import android.text.TextWatcher;

final class SeekBarTextWatcher implements TextWatcher {
	final SeekBarPreference preference;
	
	SeekBarTextWatcher(SeekBarPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void beforeTextChanged(CharSequence s,
			int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (!preference.suppressTextUpdate && s != null && s.length() > 0) {
			String out = s.toString();
			// A lone minus sign is skipped so that a negative number can still be typed, and
			// unparsable text is dropped by the catch. For example, with min -10 and max 10, "25"
			// clamps to 10 and gives progress 20.
			if (!(out.indexOf('-') == 0 && s.length() == 1)) {
				try {
					int prog = Integer.parseInt(out);
					
					if (prog < preference.minValue) {
						prog = preference.minValue;
					}
					else if (preference.maxValue < prog) {
						prog = preference.maxValue;
					}
					
					prog -= preference.minValue;
					preference.seekBar.setProgress(prog);
				} catch (Throwable t) {}
			}
		}
		// Reset after every change, so a suppression covers at most one text update.
		preference.suppressTextUpdate = false;
	}
}
