/*
 * Eight int resource ids that cover 0x7f090000 to 0x7f090007 once each; declaration order differs
 * from numeric order, for example viewA is the highest and viewD the lowest.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int viewA = 0x7f090007;
    public static final int viewB = 0x7f090006;
    public static final int viewC = 0x7f090001;
    public static final int viewD = 0x7f090000;
    public static final int viewE = 0x7f090002;
    public static final int viewF = 0x7f090003;
    public static final int viewG = 0x7f090005;
    public static final int viewH = 0x7f090004;
}
