/*
 * Fifty-six int resource ids that share the 0x7f08 prefix and together cover each value from
 * 0x7f080000 to 0x7f080037 exactly once. Their numeric order does not follow their naming:
 * controlLowerA is 0x7f080000 while controlUpperA is 0x7f08000b. Code must therefore refer to them
 * by name and not by arithmetic on neighbouring ids.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class ControlIds {
    /**
     * The 26 upper-case names take values scattered between 0x7f080005 and 0x7f080037.
     */
    public static final int controlUpperA = 0x7f08000b;
    public static final int controlUpperB = 0x7f08000a;
    public static final int controlUpperC = 0x7f080013;
    public static final int controlUpperD = 0x7f080014;
    public static final int controlUpperE = 0x7f080012;
    public static final int controlUpperF = 0x7f08001f;
    public static final int controlUpperG = 0x7f080020;
    public static final int controlUpperH = 0x7f08001e;
    public static final int controlUpperI = 0x7f080005;
    public static final int controlUpperJ = 0x7f08000f;
    public static final int controlUpperK = 0x7f08000e;
    public static final int controlUpperL = 0x7f080036;
    public static final int controlUpperM = 0x7f080007;
    public static final int controlUpperN = 0x7f080006;
    public static final int controlUpperO = 0x7f080037;
    public static final int controlUpperP = 0x7f080011;
    public static final int controlUpperQ = 0x7f080010;
    public static final int controlUpperR = 0x7f080019;
    public static final int controlUpperS = 0x7f08001a;
    public static final int controlUpperT = 0x7f080018;
    public static final int controlUpperU = 0x7f080016;
    public static final int controlUpperV = 0x7f080017;
    public static final int controlUpperW = 0x7f080015;
    public static final int controlUpperX = 0x7f08001c;
    public static final int controlUpperY = 0x7f08001d;
    public static final int controlUpperZ = 0x7f08001b;
    /**
     * The lower-case group holds the lowest value, 0x7f080000, and its Aa to Ad entries fill
     * 0x7f080001 to 0x7f080004 in shuffled order.
     */
    public static final int controlLowerA = 0x7f080000;
    public static final int controlLowerAa = 0x7f080003;
    public static final int controlLowerAb = 0x7f080004;
    public static final int controlLowerAc = 0x7f080002;
    public static final int controlLowerAd = 0x7f080001;
    public static final int controlLowerB = 0x7f08000d;
    public static final int controlLowerC = 0x7f08000c;
    public static final int controlLowerD = 0x7f080009;
    public static final int controlLowerE = 0x7f080008;
    public static final int controlLowerF = 0x7f08002c;
    public static final int controlLowerG = 0x7f08002b;
    public static final int controlLowerH = 0x7f080025;
    public static final int controlLowerI = 0x7f080021;
    public static final int controlLowerJ = 0x7f080031;
    public static final int controlLowerK = 0x7f080022;
    public static final int controlLowerL = 0x7f080023;
    public static final int controlLowerM = 0x7f080030;
    public static final int controlLowerN = 0x7f080032;
    public static final int controlLowerO = 0x7f080024;
    public static final int controlLowerP = 0x7f080033;
    public static final int controlLowerQ = 0x7f08002a;
    public static final int controlLowerR = 0x7f080026;
    public static final int controlLowerS = 0x7f080027;
    public static final int controlLowerT = 0x7f080028;
    public static final int controlLowerU = 0x7f080029;
    public static final int controlLowerV = 0x7f080035;
    public static final int controlLowerW = 0x7f080034;
    public static final int controlLowerX = 0x7f08002d;
    public static final int controlLowerY = 0x7f08002e;
    public static final int controlLowerZ = 0x7f08002f;
}
