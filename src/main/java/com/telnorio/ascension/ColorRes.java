/*
 * Declares four fixed int constants under color names, with no behavior.
 */
package com.telnorio.ascension;

public final class ColorRes
{
	public final static int	COLOR_1	= 2131099651;
	public final static int	COLOR_2	= 2131099648;
	public final static int	COLOR_3	= 2131099650;
	public final static int	COLOR_4	= 2131099649;
}
