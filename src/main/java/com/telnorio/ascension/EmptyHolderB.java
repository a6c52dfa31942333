/*
 * Declares a public final class with no fields or methods.
 */
package com.telnorio.ascension;

public final class EmptyHolderB
{
}
