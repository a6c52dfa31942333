/*
 * Declares eight fixed int constants under id names; the values are given as they stand and
 * nothing is derived from them here.
 */
package com.telnorio.ascension;

public final class IdRes
{
	public final static int	ID_1	= 2131296263;
	public final static int	ID_2	= 2131296262;
	public final static int	ID_3	= 2131296257;
	public final static int	ID_4	= 2131296256;
	public final static int	ID_5	= 2131296258;
	public final static int	ID_6	= 2131296259;
	public final static int	ID_7	= 2131296261;
	public final static int	ID_8	= 2131296260;
}
