/*
 * Declares three fixed int constants under dimension names, nothing else.
 */
package com.telnorio.ascension;

public final class DimenRes
{
	public final static int	DIMEN_1	= 2131165184;
	public final static int	DIMEN_2	= 2131165185;
	public final static int	DIMEN_3	= 2131165186;
}
