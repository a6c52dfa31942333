/*
 * Five distinct attribute resource ids covering 0x7f010000 to 0x7f010004, declared out of numeric
 * order.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class AttrIds {
    public static final int attrA = 0x7f010003;
    public static final int attrB = 0x7f010002;
    public static final int attrC = 0x7f010004;
    public static final int attrD = 0x7f010001;
    public static final int attrE = 0x7f010000;
}
