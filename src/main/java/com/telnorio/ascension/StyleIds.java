package com.telnorio.ascension;

/**
 * Style resource identifier constants.
 */
public final class StyleIds {
    /**
     * First style id.
     */
    public static final int styleIdFirst = 0x7f040000;

    /**
     * Second style id.
     */
    public static final int styleIdSecond = 0x7f040001;
}
