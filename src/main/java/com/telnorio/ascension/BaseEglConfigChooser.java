/*
 * Picks an EGL config in two eglChooseConfig calls: the first passes a null array only to count
 * the configs that match configSpec, and the second fills an array of that size. The subclass's
 * pickConfig then chooses among those configs.
 */
package com.telnorio.ascension;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseEglConfigChooser implements EglConfigChooser {
	protected int[] configSpec;
			
	public BaseEglConfigChooser(int[] configSpec) {
		this.configSpec = configSpec;
	}
	
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
	    int[] num_config = new int[1];
	    // Query the number of matching configs.
	    egl.eglChooseConfig(display, configSpec, null, 0, num_config);

	    // No matching config, or a null pick below, throws IllegalArgumentException, so
	    // chooseConfig never returns null.
	    if (num_config[0] <= 0)
	    	throw new IllegalArgumentException("No configs match configSpec");
	    
	    // Choose the most suitable config
	    EGLConfig[] configs = new EGLConfig[num_config[0]];
	    egl.eglChooseConfig(display, configSpec, configs, num_config[0], num_config);
	    EGLConfig config = pickConfig(egl, display, configs);
	    if (config == null)
	        throw new IllegalArgumentException("No config chosen");
	    
	    return config;
	}

	/**
	 * Gets only configs that already meet configSpec's minimums.
	 */
	abstract EGLConfig pickConfig(EGL10 egl, EGLDisplay display,
	        EGLConfig[] configs);
}
