/*
 * Three int resource ids, 0x7f070000 through 0x7f070002, increasing in declaration order.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class DimenIds {
    public static final int dimenA = 0x7f070000;
    public static final int dimenB = 0x7f070001;
    public static final int dimenC = 0x7f070002;
}
