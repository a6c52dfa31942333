/*
 * Two int resource ids with the consecutive values 0x7f040000 and 0x7f040001.
 */
package com.telnorio.ascensionlite;

/**
 * Resource ids.
 */
public final class ArrayIds {
    public static final int arrayA = 0x7f040000;
    public static final int arrayB = 0x7f040001;
}
