/*
 * Chooses which EGL config to use from those a display offers.
 */
package com.telnorio.ascension;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface EglConfigChooser {
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
