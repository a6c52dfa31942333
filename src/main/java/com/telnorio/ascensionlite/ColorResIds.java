/*
 * Four int resource ids, 0x7f050000 to 0x7f050003, increasing in declaration order.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class ColorResIds {
    public static final int colorSlotA = 0x7f050000;
    public static final int colorSlotB = 0x7f050001;
    public static final int colorSlotC = 0x7f050002;
    public static final int colorSlotD = 0x7f050003;
}
