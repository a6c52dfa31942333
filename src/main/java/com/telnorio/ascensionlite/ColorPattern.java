/*
 * Shared base for colour generators: subclasses implement fillColors and read the public tuning
 * fields, and sineLookup gives them a table-driven sine that is built on first use.
 */
package com.telnorio.ascensionlite;

/**
 * Base for per-frame colour generators; subclasses write colours into colors using the shared
 * tuning fields below.
 */
abstract class ColorPattern {
    abstract void fillColors(int[] colors, float x, float alpha, int segment, float energy);

    public float brightness = 1.0f;
    /**
     * Scratch HSV triple reused by every fillColors call, so each call overwrites its contents.
     */
    public float[] hsvBuffer = new float[3];
    public long startTime = 0;
    public long lastFrameTime = 0;
    public float pressAmount = 0f;
    public float period = 1.0f;
    public float hueScale = 1.0f;
    public float hueOffset = 0.0f;

    // The table spans [0, pi) in SINE_TABLE_SIZE steps.
    private static final int SINE_TABLE_SIZE = 1440;
    private static final float SINE_SCALE = 458.3662f;
    private static final double SINE_STEP = 0.0021816615480929613;
    private static float[] sineTable = null;

    protected static float sineLookup(float angleRadians) {
        if (sineTable == null) {
            sineTable = new float[SINE_TABLE_SIZE];
            for (int i = 0; i < sineTable.length; i++) {
                sineTable[i] = (float)Math.sin(i * SINE_STEP);
            }
        }
        // SINE_SCALE is about 1440/pi, so an angle maps to a table slot and the result repeats
        // every pi radians. For example, 1.0 rad gives index 458 and a sine of about 0.84. A
        // negative remainder is shifted up by 1440.
        int index = (int)(angleRadians * SINE_SCALE) % SINE_TABLE_SIZE;
        if (index < 0) {
            index += SINE_TABLE_SIZE;
        }
        return sineTable[index];
    }
}
