/*
 * Creates an EGL window surface for a display, config and native window, and destroys such a
 * surface again.
 */
package com.telnorio.ascension;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

interface EglSurfaceFactory {
	public EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
