package com.telnorio.ascensionlite;

import android.graphics.Color;

final class PulsePattern extends ColorPattern {
	private float inversePeriod;
	private float lastPeriod = 0f;
	
	@Override
	final void fillColors(int[] bgFill, float activeRatio, float periodFactor, int colorSlot, float lightness) {
		// The reciprocal is recomputed only when period changes.
		if (this.lastPeriod != this.period) {
			this.inversePeriod = 1 / (this.lastPeriod = this.period);
		}
		float[] prec = hsvBuffer;
		// Same phase input as WavePattern, but unscaled; table values lie in [0, 1].
		float pulse = ColorPattern.sineLookup(((1.0f - periodFactor) * .75f * this.startTime *.01f + colorSlot * 0.12f));
		prec[0] = ((inversePeriod * activeRatio) * hueScale + hueOffset) % 360f;
		if (prec[0] < 0f) {
			prec[0] += 360f;
		}
		prec[1] = .14f * periodFactor + (pulse < 0f ? .1f : .25f) * pulse + (1 - lightness) * 0.8f;
		prec[2] = (pulse * (periodFactor * .1f) + .16f * periodFactor + (1 - lightness) * .7f) * this.brightness;	
		bgFill[0] = Color.HSVToColor(prec);
		// The second colour is the first with saturation cut to 75%, for example 0.8 becomes 0.6.
		prec[1] *= .75f;
		bgFill[1] = Color.HSVToColor(prec);
	}
}
