/*
 * Single-method interface for objects that hand out an OpenGL ES GL instance.
 */
package com.telnorio.ascensionlite;

import javax.microedition.khronos.opengles.GL;

interface GLProvider {
	GL getGL();
}
