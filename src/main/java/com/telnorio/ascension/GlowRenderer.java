/*
 * Computes one Glow pixel per render call. Two table sines of startTime and depthIndex give a
 * wobble term, which together with vertical, depthRatio and alpha sets saturation and value. The
 * hue comes from fixedRgb or from localOffset times the cached reciprocal of speed. With blend on,
 * depthRatio decides whether that color is kept, replaced by blendRgb or mixed with it. The opaque
 * result lands in both rgba[0] and rgba[1].
 */
package com.telnorio.ascension;

/**
 * The Glow effect for the live wallpaper.
 */
final class GlowRenderer extends RenderBase {
    /**
     * Starts at 0 to match the default 0 of inverseSpeed, so a speed of 0 on the first call needs
     * no refresh.
     */
    private float lastSpeed = 0;
    private float inverseSpeed;

    @Override
    final void render(int[] rgba, float localOffset, float vertical, int depthIndex, float depthRatio) {
        // Cached reciprocal, refreshed only when speed changes. A speed of 0 gives 0.
        if (lastSpeed != speed) {
            lastSpeed = speed;
            inverseSpeed = speed == 0 ? 0 : 1 / speed;
        }

        final float reverseDepth = 1f - depthRatio;

        float[] rgb = this.rgb;

        // At vertical 0 this advances 0.0075 radians per unit of startTime, so the pi-periodic
        // table repeats every 419 units; at vertical 1 only depthIndex moves it.
        float time = ((1f - vertical) * 0.75f * startTime * 0.01f + 0.12f * depthIndex);
        // Both table sines lie in [0, 1], so rough does too; the second factor repeats every 3142
        // units of startTime.
        float rough = lookupSine(time) * lookupSine(startTime * 0.001f + 0.21f * depthIndex);

        float l = 0.14f * vertical + (0.25f * rough) + 0.8f * reverseDepth;
        if (rough < 0) {
            l = 0.14f * vertical + (0.10f * rough) + 0.8f * reverseDepth;
        }

        // With depthRatio 0, vertical 1 and rough 1 this is 1.06 * alpha, which toPixel clamps to
        // 1.
        float b = (reverseDepth * 0.8f + (rough * (0.1f * vertical) + 0.16f * vertical)) * alpha;

        if (this.fixedColor) {
            rgb[0] = this.fixedRgb[0];
            rgb[1] = this.fixedRgb[1] * l;
            rgb[2] = this.fixedRgb[2] * b;
        } else {
            // toPixel doubles the hue and wraps it at 720 rows: localOffset 90, speed 2, scale 1
            // and offset 10 give 55 degrees, row 110.
            rgb[0] = localOffset * inverseSpeed * scale + offset;
            rgb[1] = l;
            rgb[2] = b;
        }

        if (blend && !(depthRatio >= 0.98f)) {
            if (!(depthRatio <= 0.02f)) {
                // Packed before rgb is overwritten with the blend color, since both colors share
                // that scratch array.
                rgba[0] = toPixel(rgb);

                rgb[0] = this.blendRgb[0];
                rgb[1] = this.blendRgb[1] * l;
                rgb[2] = this.blendRgb[2] * b;

                int channel = toPixel(rgb);

                // Weight of the main color; the blend color gets 255 minus it. depthRatio 0.5
                // gives 127 and 128, so red bytes 200 and 100 mix to 149.
                int alpha = (int) (depthRatio * 255f);
                alpha = (alpha < 0 ? 0 : (255 < alpha ? 255 : alpha));

                int inverseAlpha = (255 - alpha);

                int r1 = ((((rgba[0] & 0xFF) * alpha) + ((channel & 0xFF) * inverseAlpha)) >> 8);
                r1 = (r1 < 255 ? r1 : 255);

                int g1 = ((((rgba[0] & 0xFF00) * alpha) + ((channel & 0xFF00) * inverseAlpha)) >> 8);
                g1 = (g1 < 0xFF00 ? (g1 & 0xFF00) : 0xFF00);

                int b1 = ((alpha * (rgba[0] & 0x00FF0000) + inverseAlpha * (channel & 0x00FF0000)) >> 8);
                b1 = (b1 < 0x00FF0000 ? (b1 & 0x00FF0000) : 0x00FF0000);

                // The pixel is always fully opaque.
                rgba[0] = (r1 | g1 | b1) | 0xFF000000;
                rgba[1] = rgba[0];
                return;
            }

            // At depthRatio 0.02 or below the blend color replaces the main one outright.
            rgb[0] = this.blendRgb[0];
            rgb[1] = this.blendRgb[1] * l;
            rgb[2] = this.blendRgb[2] * b;
        }

        rgba[0] = rgba[1] = toPixel(rgb);
    }
}
