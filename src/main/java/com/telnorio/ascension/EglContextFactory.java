/*
 * Creates an EGL context for a display and config, and destroys that context again when it is
 * done.
 */
package com.telnorio.ascension;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EglContextFactory {
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
