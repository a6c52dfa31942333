package com.telnorio.ascension;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Drives EGL for one GLThread: display, config and context in start, the window surface in
 * createSurface. The context outlives a destroyed surface only while the preserve flag handed to
 * swap is set.
 */
final class EglHelper
{
	private final EglConfigChooser	configChooser;
	private final EglContextFactory	contextFactory;
	private final EglSurfaceFactory	surfaceFactory;
	private final GLProvider			glProvider;
	private EGL10							egl;
	private EGLDisplay					display;
	private EGLConfig						config;
	private EGLContext					context;
	private EGLSurface					surface;
	private boolean						preserveContext;

	EglHelper(EglConfigChooser configChooser, EglContextFactory contextFactory,
	    EglSurfaceFactory surfaceFactory, GLProvider glProvider)
	{
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glProvider = glProvider;
	}

	/**
	 * Initialises the display and chooses the config. A context still held from before a pause is
	 * kept; otherwise a new one is made.
	 */
	public final void start()
	{
		this.egl = (EGL10) EGLContext.getEGL();
		this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		this.egl.eglInitialize(this.display, new int[2]);
		this.config = this.configChooser.chooseConfig(this.egl, this.display);
		if (this.context == null)
			this.context = this.contextFactory.createContext(this.egl, this.display, this.config);
	}

	/**
	 * Replaces any previous surface with a new one for the holder and makes it current.
	 */
	public final GL createSurface(SurfaceHolder holder)
	{
		destroyCurrentSurface();
		this.surface = this.surfaceFactory.createSurface(this.egl, this.display, this.config, holder);
		this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context);
		return this.glProvider != null ? this.glProvider.getGL() : this.context.getGL();
	}

	public final void swap(boolean preserve)
	{
		this.preserveContext = preserve;
		this.egl.eglSwapBuffers(this.display, this.surface);
	}

	/**
	 * Also destroys the context unless it is to be preserved, so that the next start makes a new
	 * one.
	 */
	public final void destroySurface()
	{
		destroyCurrentSurface();
		if (!this.preserveContext)
			destroyContext();
	}

	public final void finish()
	{
		destroyContext();
		if (this.display != null)
		{
			this.egl.eglTerminate(this.display);
			this.display = null;
		}
	}

	private void destroyCurrentSurface()
	{
		if (this.surface == null)
			return;
		this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
		    EGL10.EGL_NO_CONTEXT);
		this.surfaceFactory.destroySurface(this.egl, this.display, this.surface);
		this.surface = null;
	}

	private void destroyContext()
	{
		if (this.context == null)
			return;
		this.contextFactory.destroyContext(this.egl, this.display, this.context);
		this.context = null;
	}
}
