package com.telnorio.ascension;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Blocks the calling thread until eglCreateWindowSurface returns a surface, retrying every 10 ms
 * while the window is valid. A window that is gone, or an interrupt, gives EGL_NO_SURFACE, so the
 * GL thread can go on to wait for a new surface or to exit; this never returns null.
 */
final class WindowSurfaceFactory implements EglSurfaceFactory {
	@Override
	public final EGLSurface createSurface(EGL10 egl, EGLDisplay display,
	        EGLConfig config, Object nativeWindow) {
		EGLSurface result = null;
	    while (result == null) {
	    	try {
	    		// Create our surface
	            result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	        } catch (RuntimeException e) {
	        	if (!((SurfaceHolder) nativeWindow).getSurface().isValid()) {
	        		return EGL10.EGL_NO_SURFACE;
	        	}
	        }
	        if (result == null) {
	            // Wait 10ms before trying again.
	        	try {
	                Thread.sleep(10);
	            } catch (InterruptedException e2) {
	            	Thread.currentThread().interrupt();
	            	return EGL10.EGL_NO_SURFACE;
	            }
	        }
	    }
	    return result;
	}

	@Override
	public final void destroySurface(EGL10 egl, EGLDisplay display,
	        EGLSurface surface) {
	    // Destroys the surface on the same display it was created on.
	    egl.eglDestroySurface(display, surface);
	}
}
