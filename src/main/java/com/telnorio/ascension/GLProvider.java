package com.telnorio.ascension;

import javax.microedition.khronos.opengles.GL;

/**
 * Define an interface for returning specific instances of GL.
 */
interface GLProvider
{
	/**
	 * Handed through WallpaperEngine and GLThread to EglHelper.
	 */
	public GL getGL();
}
