/*
 * Colour pattern that takes hue from x, and saturation and brightness from a sine pulse, alpha and
 * energy. It writes one colour and then a paler twin with three quarters of the saturation.
 */
package com.telnorio.ascensionlite;

import android.graphics.Color;

final class PulsePattern extends ColorPattern {
	private float inversePeriod;
	private float lastPeriod = 0f;
	
	@Override
	final void fillColors(int[] colors, float x, float alpha, int segment, float energy) {
		// Recomputes 1/period only when period changes; lastPeriod starts at 0, so the default
		// period of 1 is picked up on the first call.
		if (this.lastPeriod != this.period) {
			this.inversePeriod = 1 / (this.lastPeriod = this.period);
		}
		float[] hsv = hsvBuffer;
		float pulse = ColorPattern.sineLookup(((1.0f - alpha) * .75f * this.startTime *.01f + segment * 0.12f));
		hsv[0] = ((inversePeriod * x) * hueScale + hueOffset) % 360f;
		if (hsv[0] < 0f) {
			hsv[0] += 360f;
		}
		hsv[1] = .14f * alpha + (pulse < 0f ? .1f : .25f) * pulse + (1 - energy) * 0.8f;
		hsv[2] = (pulse * (alpha * .1f) + .16f * alpha + (1 - energy) * .7f) * this.brightness;	
		colors[0] = Color.HSVToColor(hsv);
		hsv[1] *= .75f;
		colors[1] = Color.HSVToColor(hsv);
	}
}
