/*
 * Computes one Ripple pixel per render call. Two table sines of startTime and depthIndex give a
 * wobble term that raises both saturation and value, and phase adds brightness that fades with
 * depth. The hue comes from fixedRgb or from localOffset over speed. blendRgb is then swapped in
 * or mixed by depthRatio before the opaque pixel goes into rgba[0] and rgba[1].
 */
package com.telnorio.ascension;

/**
 * The Ripple effect for the live wallpaper.
 */
final class RippleRenderer extends RenderBase {
    /**
     * Starting at 0 agrees with inverseSpeed's default of 0, so a speed of 0 on the first call is
     * already handled.
     */
    private float lastSpeed = 0;
    private float inverseSpeed;
    private float lastOffset = 0;

    @Override
    final void render(int[] rgba, float localOffset, float vertical, int depthIndex, float depthRatio) {
        // inverseSpeed is only refreshed when speed changes. With speed 0 it is 0.
        if (lastSpeed != this.speed) {
            lastSpeed = this.speed;
            inverseSpeed = this.speed == 0 ? 0 : 1 / this.speed;
        }

        float[] rgb = this.rgb;

        float reverseDepth = 1f - depthRatio;
        float time = this.startTime;
        // The first sine repeats every 419 units of startTime at vertical 0 and stops moving at
        // vertical 1. The second sine repeats every 3142 units. Both lie in [0, 1].
        float rough = lookupSine((1.0f - vertical) * 0.0075f * time + 0.12f * depthIndex) * lookupSine(time * 0.001f + 0.21f * depthIndex);

        // Since rough is not negative, vertical 1 and depthRatio 1 still give at least 0.75.
        // Vertical 0 with depthRatio 0 gives 1.4 or more, which clamps to the top saturation row.
        float g = (1.0f - vertical * 0.25f) + 0.2f * rough + 0.4f * reverseDepth;
        // phase only brightens near depth 0; at depthRatio 1 its term is zero.
        float b = (0.45f * vertical + 0.35f * rough) + reverseDepth * phase;
        b *= alpha;

        if (this.fixedColor) {
            rgb[0] = this.fixedRgb[0];
            rgb[1] = this.fixedRgb[1] * g;
            rgb[2] = this.fixedRgb[2] * b;
        } else {
            // localOffset 90, speed 2, scale 1 and offset 10 give hue 55 degrees.
            rgb[0] = localOffset * inverseSpeed * scale + offset;
            rgb[1] = g;
            rgb[2] = b;
        }

        if (blend && !(0.98f <= depthRatio)) {
            // Here the blend color replaces the main one and falls through to the final packing.
            if (depthRatio <= 0.02f) {
                rgb[0] = this.blendRgb[0];
                rgb[1] = this.blendRgb[1] * g;
                rgb[2] = this.blendRgb[2] * b;
            } else {

                // Packed before rgb is overwritten with the blend color.
                rgba[0] = toPixel(rgb);

                rgb[0] = this.blendRgb[0];
                rgb[1] = this.blendRgb[1] * g;
                rgb[2] = this.blendRgb[2] * b;

                int channel = toPixel(rgb);

                // depthRatio 0.5 gives weights 127 and 128, so red bytes 200 and 100 mix to 149.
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
        }

        rgba[0] = rgba[1] = toPixel(rgb);
    }
}
