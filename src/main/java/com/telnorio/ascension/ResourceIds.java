/*
 * Holds 57 int constants, each named after its own hexadecimal value. Together they cover every
 * value from 0x7f080000 to 0x7f080038 exactly once, listed out of numeric order. As static final
 * fields with constant initializers they are compile-time constants. Java copies their values into
 * each class that reads them, so a changed value reaches those classes only when they are
 * recompiled.
 */
package com.telnorio.ascension;

/**
 * Resource identifier constants.
 */
public final class ResourceIds {
    /**
     * Each name spells out its value, so changing one without the other makes the name misstate
     * the constant.
     */
    public static final int id7f080013 = 0x7f080013;
    public static final int id7f080014 = 0x7f080014;
    public static final int id7f080012 = 0x7f080012;
    public static final int id7f08001f = 0x7f08001f;
    public static final int id7f080020 = 0x7f080020;
    public static final int id7f08001e = 0x7f08001e;
    public static final int id7f080034 = 0x7f080034;
    public static final int id7f080035 = 0x7f080035;
    public static final int id7f080036 = 0x7f080036;
    public static final int id7f080005 = 0x7f080005;
    public static final int id7f08000f = 0x7f08000f;
    public static final int id7f08000e = 0x7f08000e;
    public static final int id7f080037 = 0x7f080037;
    public static final int id7f080007 = 0x7f080007;
    public static final int id7f080006 = 0x7f080006;
    /**
     * Highest of the set, 56 above the lowest.
     */
    public static final int id7f080038 = 0x7f080038;
    public static final int id7f080011 = 0x7f080011;
    public static final int id7f080010 = 0x7f080010;
    public static final int id7f080019 = 0x7f080019;
    public static final int id7f08001a = 0x7f08001a;
    public static final int id7f080018 = 0x7f080018;
    public static final int id7f080016 = 0x7f080016;
    public static final int id7f080017 = 0x7f080017;
    public static final int id7f080015 = 0x7f080015;
    public static final int id7f08001c = 0x7f08001c;
    public static final int id7f08001d = 0x7f08001d;
    /**
     * The lowest value sits mid-list, so declaration order carries no numeric meaning.
     */
    public static final int id7f080000 = 0x7f080000;
    public static final int id7f08001b = 0x7f08001b;
    public static final int id7f080003 = 0x7f080003;
    public static final int id7f080004 = 0x7f080004;
    public static final int id7f080002 = 0x7f080002;
    public static final int id7f080001 = 0x7f080001;
    public static final int id7f08000d = 0x7f08000d;
    public static final int id7f08000c = 0x7f08000c;
    public static final int id7f080009 = 0x7f080009;
    public static final int id7f080008 = 0x7f080008;
    public static final int id7f08002c = 0x7f08002c;
    public static final int id7f08002b = 0x7f08002b;
    public static final int id7f080025 = 0x7f080025;
    public static final int id7f080021 = 0x7f080021;
    public static final int id7f080031 = 0x7f080031;
    public static final int id7f080022 = 0x7f080022;
    public static final int id7f080023 = 0x7f080023;
    public static final int id7f080030 = 0x7f080030;
    public static final int id7f080032 = 0x7f080032;
    public static final int id7f080024 = 0x7f080024;
    public static final int id7f080033 = 0x7f080033;
    public static final int id7f08002a = 0x7f08002a;
    public static final int id7f080026 = 0x7f080026;
    public static final int id7f080027 = 0x7f080027;
    public static final int id7f080028 = 0x7f080028;
    public static final int id7f080029 = 0x7f080029;
    public static final int id7f08002d = 0x7f08002d;
    public static final int id7f08002e = 0x7f08002e;
    public static final int id7f08002f = 0x7f08002f;
    public static final int id7f08000b = 0x7f08000b;
    public static final int id7f08000a = 0x7f08000a;
}
