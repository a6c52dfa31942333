/*
 * Declares a single fixed int constant under a layout name.
 */
package com.telnorio.ascension;

public final class LayoutRes
{
	public final static int	LAYOUT_1	= 2130903040;
}
