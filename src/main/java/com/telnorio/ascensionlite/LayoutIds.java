/*
 * Holds one int resource id, 0x7f030000, named layoutA.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int layoutA = 0x7f030000;
}
