/*
 * Declares five fixed int constants under styleable names; the class has no methods or state.
 */
package com.telnorio.ascension;

public final class StyleableRes
{
	public final static int	STYLEABLE_1	= 2130771971;
	public final static int	STYLEABLE_2	= 2130771970;
	public final static int	STYLEABLE_3	= 2130771972;
	public final static int	STYLEABLE_4	= 2130771969;
	public final static int	STYLEABLE_5	= 2130771968;
}
