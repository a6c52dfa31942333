package com.telnorio.ascension;

import android.graphics.Color;

abstract class RenderBase {
    /**
     * Saturation increment between entries of the hue table.
     */
    private static final float SATURATION_STEP = 0.015625f;

    /**
     * Count of hue entries in the hue table, one every half degree.
     */
    private static final int HUE_COUNT = 720;

    /**
     * Count of saturation entries per hue in the hue table.
     */
    private static final int SATURATION_STEPS = 64;

    /**
     * Size of the sine table in use.
     */
    private static final int SINE_TABLE_SIZE = 1024;

    /**
     * Sine table entries per radian.
     */
    private static final float SINE_SCALE = 325.9493f;

    /**
     * Angle between entries of the sine table; the table spans half a period.
     */
    private static final double SINE_STEP = 0.003067961661145091;

    /**
     * The lookup table for hues.
     */
    private static int[][] hueTable = null;

    /**
     * The lookup table for the sine function.
     */
    private static float[] sineTable = null;

    public float alpha = 1.0f;
    public float[] rgb = new float[3]; /* hue, saturation, value */

    /* animation time */
    public long startTime = 0;
    public long lastTime = 0;

    public float phase = 0.0f;
    public float speed = 1.0f;
    public float scale = 1.0f;
    public float offset = 0.0f;

    public boolean fixedColor = false;
    public float[] fixedRgb = new float[3]; /* fixed hue, saturation, value */

    // When blend is set, this color is mixed in according to the depth ratio.
    public boolean blend = false;
    public float[] blendRgb = new float[3];

    /**
     * Implementations write the same opaque pixel to rgba[0] and rgba[1], so the array needs two
     * entries.
     */
    abstract void render(int[] rgba, float localOffset, float vertical, int depthIndex, float depthRatio);

    /**
     * Looks up the 'sin' function using the SINE_TABLE_SIZE lookup table. The
     * table covers half a period, so the result repeats every pi.
     * 
     * @param radians
     *            Angle in radians to find the sine of.
     */
    protected static float lookupSine(float radians) {
        if (sineTable == null) {
            buildSineTable();
        }

        // SINE_SCALE is 1024/pi, one entry per pi/1024 radians. Entries are sines over [0, pi), so
        // results are never negative.
        int index = ((int) (radians * SINE_SCALE) % SINE_TABLE_SIZE);

        // Truncation keeps the sign: -0.01 radians gives -3, wrapped to 1021.
        if (index < 0)
            index += SINE_TABLE_SIZE;

        return sineTable[index];
    }

    /**
     * Converts a color in hue-saturation-value form to an encoded pixel, with
     * red and blue swapped, from a hard coded table.
     * 
     * @param hsv
     *            A float triplet of hue, saturation, and value in the range
     *            [0-360), [0-1], [0-1].
     */
    protected static int toPixel(float[] hsv) {
        int code = (0xFF << 24);

        if (hueTable == null) {
            buildHueTable();
        }

        float value = hsv[2];

        if (value < 0.0f) {
            value = 0.0f;
        } else if (1.0f < value) {
            value = 1.0f;
        }

        int luminance = ((int) (value * 255)) & 0xFF;

        if (luminance == 0) {
            code |= 0x00 << 16;
            code |= 0x00 << 8;
            code |= 0x00;
        } else {
            float angle = hsv[0];
            // Saturation 1.0 gives 64, clamped to column 63.
            int saturation = (int) (hsv[1] * SATURATION_STEPS);

            if (SATURATION_STEPS <= saturation) {
                saturation = SATURATION_STEPS - 1;
            } else if (saturation < 0) {
                saturation = 0;
            }

            // Two rows per degree: 370.25 degrees gives 740, wrapped to row 20.
            int index = ((int) (angle * 2.0f)) % HUE_COUNT;

            if (index < 0)
                index += HUE_COUNT;

            int mask = hueTable[index][saturation];

            // Scales by luminance/256, so full value gives 255*255>>8 = 254.
            int r1 = ((mask & 0xFF) * luminance) >> 8;
            int g1 = (mask & 0xFF00) * luminance >> 8;
            // This product can pass the int range and go negative. The arithmetic shift still
            // leaves bits 16 to 23 correct for the mask below.
            int b1 = (mask & 0x00FF0000) * luminance >> 8;

            r1 = (r1 < 0x00FF ? r1 : 0x00FF);
            g1 = (g1 < 0xFF00 ? (g1 & 0x0000FF00) : 0xFF00);
            b1 = (b1 < 0x00FF0000 ? (b1 & 0x00FF0000) : 0x00FF0000);

            code |= (r1 | g1 | b1);
        }

        return code;
    }

    /**
     * Builds a hue table to be used for conversions.
     */
    private static void buildHueTable() {
        float[] hsv = { 0, 0, 1 };

        int[][] map = new int[HUE_COUNT][];

        for (int h = 0; h < HUE_COUNT; ++h) {
            hsv[0] = h * 0.5f;

            map[h] = new int[SATURATION_STEPS];

            for (int s = 0; s < SATURATION_STEPS; ++s) {
                hsv[1] = s * SATURATION_STEP;

                // Entries are built at full value so toPixel can scale them by luminance. The >>
                // 16 below sign-extends the 0xFF alpha, hence its & 0xFF.
                map[h][s] = Color.HSVToColor(hsv);
                // Swap the red and blue channels.
                map[h][s] = (map[h][s] & 0xFF00FF00) | (map[h][s] >> 16 & 0xFF) | ((map[h][s] & 0xFF) << 16);
            }
        }

        hueTable = map;
    }

    /**
     * Builds a sine lookup table to be used for 'fast' sine approximation.
     */
    private static void buildSineTable() {
        float[] sines = new float[SINE_TABLE_SIZE];

        for (int i = 0; i < sines.length; ++i) {
            sines[i] = (float) Math.sin(i * SINE_STEP);
        }

        sineTable = sines;
    }
}
