/*
 * Colour pattern whose hue follows x and whose brightness is a quarter-amplitude sine ripple added
 * to alpha and scaled by energy. Both output slots receive the same colour.
 */
package com.telnorio.ascensionlite;

import android.graphics.Color;

final class WavePattern extends ColorPattern {
	private float inversePeriod;
	private float lastPeriod = 0f;
	
	@Override
	final void fillColors(int[] colors, float x, float alpha, int segment, float energy) {
		if (this.lastPeriod != this.period) {
			this.inversePeriod = 1 / (this.lastPeriod = this.period);
		}
		float[] c = hsvBuffer;
		float diag = ColorPattern.sineLookup(((1.0f - alpha) * .75f * this.startTime *.01f + segment * .12f)) * 0.25f;
		// Java's % keeps the sign of its operand, so a raw hue of -30 stays -30 here and becomes
		// 330 after the correction below.
		c[0] = ((inversePeriod * x) * hueScale + hueOffset) % 360f;
		if (c[0] < 0f) {
			c[0] += 360f;
		}
		c[1] = 1.0f - .13f * alpha + energy * .3f;
		c[2] = (diag + alpha) * (0.4f + .6f * energy) * brightness;
		colors[0] = colors[1] = Color.HSVToColor(c);
	}
}
