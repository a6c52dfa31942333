/*
 * Asks EGL for configs with at least the requested channel and depth sizes. It then keeps the one
 * whose colour and alpha sizes are closest to the size fields. Subclasses may change those fields
 * after construction, which changes the ranking but not the configSpec list already handed to EGL.
 */
package com.telnorio.ascension;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ComponentSizeChooser extends BaseEglConfigChooser {
	/**
	 * A one-element buffer shared by every attribute query on this instance.
	 */
	private int[] attribValue;
	protected int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;
	
	public ComponentSizeChooser(int desiredDepth) {
		super(new int[] {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_ALPHA_SIZE, 0,
                EGL10.EGL_DEPTH_SIZE, desiredDepth,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE });
		attribValue = new int[1];
		redSize = 4;
		greenSize = 4;
		blueSize = 4;
		alphaSize = 0;
		depthSize = desiredDepth;
		stencilSize = 0;
	}

    private int getConfigAttrib(EGL10 egl, EGLDisplay display,
            EGLConfig config, int attribute) {
    	// A failed query counts as 0, which fails the depth test whenever depthSize is positive.
    	return egl.eglGetConfigAttrib(display,
                config, attribute, attribValue) ? attribValue[0] : 0;
    }

    @Override
    public final EGLConfig pickConfig(EGL10 egl, EGLDisplay display,
            EGLConfig[] configs) {
        // Starting at 1000 lets the first config that passes the depth and stencil test be taken;
        // because the comparison is strict, ties keep the earlier config.
        int closest = 1000;
        EGLConfig closestConfig = null;
        for (EGLConfig config : configs) {
            int d = this.getConfigAttrib(egl, display, config,
                    EGL10.EGL_DEPTH_SIZE);
            int s = this.getConfigAttrib(egl, display, config,
                    EGL10.EGL_STENCIL_SIZE);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = this.getConfigAttrib(egl, display, config,
                        EGL10.EGL_RED_SIZE);
                int g = this.getConfigAttrib(egl, display, config,
                        EGL10.EGL_GREEN_SIZE);
                int b = this.getConfigAttrib(egl, display, config,
                        EGL10.EGL_BLUE_SIZE);
                int a = this.getConfigAttrib(egl, display, config,
                        EGL10.EGL_ALPHA_SIZE);
                // Find config closest to desired size
                int closeness = Math.abs(r-redSize)+
                		Math.abs(g-greenSize)+
                		Math.abs(b-blueSize)+
                		Math.abs(a-alphaSize);
                if (closeness < closest) {
                	closest = closeness;
                	closestConfig = config;
                }
            }
        }
        // Null when no config has enough depth and stencil bits.
        return closestConfig;
    }
}
