/*
 * Computes one Pulse pixel per render call, using phase to shape both saturation and value
 * alongside two table sines of startTime and depthIndex. The hue comes from fixedRgb or from
 * localOffset divided by speed. blendRgb then either replaces or is mixed into the color according
 * to depthRatio. The packed opaque pixel is stored in both rgba[0] and rgba[1].
 */
package com.telnorio.ascension;

final class PulseRenderer extends RenderBase {
    /**
     * Begins at 0 like inverseSpeed's default, so an initial speed of 0 already has the right
     * reciprocal.
     */
    private float lastSpeed = 0;
    private float inverseSpeed;

    @Override
    final void render(int[] rgba, float localOffset, float vertical, int depthIndex, float depthRatio) {
        // Recomputed only when speed changes. A speed of 0 gives 0 rather than Infinity.
        if (lastSpeed != speed) {
            lastSpeed = speed;
            inverseSpeed = speed == 0 ? 0 : 1 / speed;
        }

        final float reverseDepth = 1f - depthRatio;
        final float reverseVertical = 1f - vertical;

        float[] rgb = this.rgb;

        // Moves 0.01 radians per unit of startTime at vertical 0, so it repeats every 314 units;
        // at vertical 1 the time term vanishes.
        float time = (startTime * reverseVertical * 0.01f + depthIndex * 0.12f);
        float rough = lookupSine(time) * lookupSine(startTime * 0.001f + 0.21f * depthIndex);

        // With phase 0, vertical 0 and depthRatio 0 this is 0.6 * 1.75 + 0.6 = 1.65, which toPixel
        // clamps to the top saturation row.
        float g = (reverseVertical * 0.3f + 0.3f * reverseDepth) * (1.0f - phase * 0.75f + 0.75f * reverseDepth) + 0.6f;
        // With phase 0, depthRatio 1, vertical 1 and rough 0 this gives 0.8 * alpha.
        float b = (reverseDepth * 0.6f + (1.0f - phase * 0.6f)) * (rough * 0.1f + 0.8f * vertical + phase * reverseDepth * 0.3f) * alpha;

        if (this.fixedColor) {
            rgb[0] = this.fixedRgb[0];
            rgb[1] = this.fixedRgb[1] * g;
            rgb[2] = this.fixedRgb[2] * b;
        } else {
            // Hue in degrees; toPixel wraps it every 360.
            rgb[0] = localOffset * inverseSpeed * scale + offset;
            rgb[1] = g;
            rgb[2] = b;
        }

        // Below depthRatio 0.98 the blend color takes part; otherwise the color above is used
        // alone.
        if (blend && !(depthRatio >= 0.98f)) {
            if (!(depthRatio <= 0.02f)) {
                // Packed first because rgb is reused next for the blend color.
                rgba[0] = toPixel(rgb);

                rgb[0] = this.blendRgb[0];
                rgb[1] = this.blendRgb[1] * g;
                rgb[2] = this.blendRgb[2] * b;

                int channel = toPixel(rgb);

                // depthRatio 0.25 gives 63 for the main color and 192 for the blend color.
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

            // At depthRatio 0.02 or below only the blend color shows.
            rgb[0] = this.blendRgb[0];
            rgb[1] = this.blendRgb[1] * g;
            rgb[2] = this.blendRgb[2] * b;
        }

        rgba[0] = rgba[1] = toPixel(rgb);
    }
}
