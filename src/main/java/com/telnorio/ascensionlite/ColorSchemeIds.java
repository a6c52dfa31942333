/*
 * Four int resource ids that cover 0x7f060000 to 0x7f060003 once each, declared out of numeric
 * order.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class ColorSchemeIds {
    public static final int schemeA = 0x7f060003;
    public static final int schemeB = 0x7f060000;
    public static final int schemeC = 0x7f060002;
    public static final int schemeD = 0x7f060001;
}
