/*
 * Computes one Swirl pixel per render call. Value grows with vertical and depthRatio plus a small
 * wobble from two table sines of startTime and depthIndex. The hue comes from fixedRgb or from
 * localOffset scaled by the reciprocal of speed. blendRgb is used alone or mixed in by depthRatio,
 * and the opaque pixel goes to both rgba[0] and rgba[1].
 */
package com.telnorio.ascension;

/**
 * The Swirl effect for the live wallpaper.
 */
final class SwirlRenderer extends RenderBase {
    /**
     * Begins at 0 like inverseSpeed, so a speed of 0 needs no refresh on the first call.
     */
    private float lastSpeed = 0;
    private float inverseSpeed;

    @Override
    final void render(int[] rgba, float localOffset, float vertical, int depthIndex, float depthRatio) {
        // inverseSpeed follows speed only when speed changes. With speed 0 it is 0, so the hue is
        // just offset.
        if (lastSpeed != speed) {
            lastSpeed = speed;
            inverseSpeed = speed == 0 ? 0 : 1 / speed;
        }

        float[] rgb = this.rgb;

        // At vertical 0 the first factor repeats every 419 units of startTime. The product lies in
        // [0, 1].
        float time = ((1f - vertical) * 0.75f * startTime * 0.01f + 0.12f * depthIndex);
        float timeDependent = lookupSine(time) * lookupSine(startTime * 0.001f + 0.21f * depthIndex);

        // Unlike the value below, this rises with depthRatio. At depthRatio 1 and vertical 0 it is
        // 1.3, which clamps to the top saturation row.
        float g = (1.0f - (0.13f * vertical)) + 0.3f * depthRatio;
        // vertical 0.5, wobble 0.2 and depthRatio 0.5 give (0.05 + 0.5) * 0.7 = 0.385, times
        // alpha.
        float b = ((timeDependent * 0.25f) + vertical) * (0.4f + 0.6f * depthRatio) * alpha;

        if (this.fixedColor) {
            rgb[0] = this.fixedRgb[0];
            rgb[1] = this.fixedRgb[1] * g;
            rgb[2] = this.fixedRgb[2] * b;
        } else {
            rgb[0] = localOffset * inverseSpeed * scale + offset;
            rgb[1] = g;
            rgb[2] = b;
        }

        // From depthRatio 0.98 up, or with blend off, the main color is used unchanged.
        if (blend && !(depthRatio >= 0.98f)) {
            if (!(depthRatio <= 0.02f)) {
                // Must be packed before rgb is reused for the blend color.
                rgba[0] = toPixel(rgb);

                rgb[0] = this.blendRgb[0];
                rgb[1] = this.blendRgb[1] * g;
                rgb[2] = this.blendRgb[2] * b;

                int channel = toPixel(rgb);

                // depthRatio 0.75 gives 191 for the main color and 64 for the blend color.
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

            // At depthRatio 0.02 or below the blend color alone is packed.
            rgb[0] = this.blendRgb[0];
            rgb[1] = this.blendRgb[1] * g;
            rgb[2] = this.blendRgb[2] * b;
        }

        rgba[0] = rgba[1] = toPixel(rgb);
    }
}
