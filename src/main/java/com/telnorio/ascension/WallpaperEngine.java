/*
 * Wallpaper engine that forwards surface and visibility callbacks to a GLThread. setRenderer fills
 * any missing EGL config chooser, context factory or surface factory with defaults, builds the
 * thread and starts it. Configuration setters must run before setRenderer, which ensureNotStarted
 * enforces by throwing. The forwarding callbacks require setRenderer to have run, because they
 * call glThread directly. onDestroy waits for the thread to exit and then drops it.
 */
package com.telnorio.ascension;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallpaperEngine extends WallpaperService.Engine
{
	public static final int		RENDER_MODE_WHEN_DIRTY	= 0;
	public static final int		RENDER_MODE_CONTINUOUS	= 1;

	final GLWallpaperService	service;
	private GLThread				glThread;
	private EglConfigChooser	configChooser;
	private EglContextFactory	contextFactory;
	private EglSurfaceFactory	surfaceFactory;
	private int						renderMode;
	private GLProvider			glProvider;

	private boolean				preserveContext			= false;

	public WallpaperEngine(GLWallpaperService service)
	{
		// Engine is an inner class of WallpaperService, so its constructor needs the service as
		// the enclosing instance.
		service.super();
		this.service = service;
	}

	private void setRenderMode(int mode)
	{
		this.renderMode = mode;
	}

	private void setGLProvider(GLProvider provider)
	{
		this.glProvider = provider;
	}

	private void setContextFactory(EglContextFactory contextFactory)
	{
		ensureNotStarted();
		this.contextFactory = contextFactory;
	}

	private void setSurfaceFactory(EglSurfaceFactory surfaceFactory)
	{
		ensureNotStarted();
		this.surfaceFactory = surfaceFactory;
	}

	private void queueEvent(Runnable runnable)
	{
		this.glThread.queueEvent(runnable);
	}

	private void setEglConfigChooser(boolean withDepthBuffer)
	{
		setEglConfigChooser(new Rgb565ConfigChooser(withDepthBuffer));
	}

	private int getRenderMode()
	{
		return this.renderMode;
	}

	private int getGLThreadRenderMode()
	{
		return this.glThread.getRenderMode();
	}

	private void requestGLRender()
	{
		this.glThread.requestRender();
	}

	private void ensureNotStarted()
	{
		// The choosers and factories are handed to the thread when it is built, so they cannot be
		// changed afterwards.
		if (this.glThread != null)
			throw new IllegalStateException(
			    "setRenderer has already been called for this instance.");
	}

	public void onResume()
	{
		this.glThread.onResume();
	}

	public final void setRenderer(Renderer renderer)
	{
		ensureNotStarted();
		// Defaults are filled in only for pieces the caller has not set.
		if (this.configChooser == null)
			this.configChooser = new Rgb565ConfigChooser(false);
		if (this.contextFactory == null)
			this.contextFactory = new DefaultContextFactory();
		if (this.surfaceFactory == null)
			this.surfaceFactory = new WindowSurfaceFactory();
		this.glThread = new GLThread(renderer, this.configChooser, this.contextFactory,
		    this.surfaceFactory, this.glProvider, this.preserveContext);
		this.glThread.start();
	}

	public final void setEglConfigChooser(EglConfigChooser configChooser)
	{
		ensureNotStarted();
		this.configChooser = configChooser;
	}

	public final void setPreserveEglContextOnPause(boolean preserveContext)
	{
		// Remembered for a thread created later and forwarded to one that is already running.
		this.preserveContext = preserveContext;
		if (this.glThread == null)
			return;

		this.glThread.setPreserveEglContextOnPause(preserveContext);
	}

	public void onPause()
	{
		this.glThread.onPause();
	}

	public final void usePresetConfigChooser()
	{
		setEglConfigChooser(new ComponentSizeChooser(0));
	}

	public final void continueRendering()
	{
		this.glThread.setRenderModeContinuously();
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder)
	{
		super.onCreate(surfaceHolder);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Blocks until the render thread has finished and released its EGL state; the references
		// are dropped only afterwards.
		this.glThread.requestExitAndWait();
		this.glThread = null;
		this.surfaceFactory = null;
		this.contextFactory = null;
		this.configChooser = null;
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The new size reaches the render thread, which rebuilds its EGL surface on the next
		// frame.
		this.glThread.onWindowResize(width, height);
		super.onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		this.glThread.onSurfaceAvailable(holder);
		super.onSurfaceCreated(holder);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		// Waits for the render thread to let go of the surface before super handles its own
		// teardown.
		this.glThread.surfaceDestroyed();
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		// Becoming visible resumes rendering with one forced frame, while hiding pauses it and
		// releases the EGL surface.
		if (visible)
			onResume();
		else
			onPause();
		super.onVisibilityChanged(visible);
	}
}
