/*
 * Declares four fixed int constants under string names, with no other members.
 */
package com.telnorio.ascension;

public final class StringRes
{
	public final static int	STRING_1	= 2131034112;
	public final static int	STRING_2	= 2131034113;
	public final static int	STRING_3	= 2131034114;
	public final static int	STRING_4	= 2131034115;
}
