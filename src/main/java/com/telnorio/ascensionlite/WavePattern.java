package com.telnorio.ascensionlite;

import android.graphics.Color;

final class WavePattern extends ColorPattern {
	private float inversePeriod;
	private float lastPeriod = 0f;
	
	@Override
	final void fillColors(int[] bgFill, float activeRatio, float periodFactor, int colorSlot, float lightness) {
		// The reciprocal is recomputed only when period changes, not on every frame.
		if (this.lastPeriod != this.period) {
			this.inversePeriod = 1 / (this.lastPeriod = this.period);
		}
		float[] c = hsvBuffer;
		// Table values are in [0, 1], so diag stays within [0, 0.25].
		float diag = ColorPattern.sineLookup(((1.0f - periodFactor) * .75f * this.startTime *.01f + colorSlot * .12f)) * 0.25f;
		// Hue is wrapped into [0, 360): -30 becomes 330.
		c[0] = ((inversePeriod * activeRatio) * hueScale + hueOffset) % 360f;
		if (c[0] < 0f) {
			c[0] += 360f;
		}
		c[1] = 1.0f - .13f * periodFactor + lightness * .3f;
		c[2] = (diag + periodFactor) * (0.4f + .6f * lightness) * brightness;
		// Both entries get the same colour.
		bgFill[0] = bgFill[1] = Color.HSVToColor(c);
	}
}
