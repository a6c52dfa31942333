/*
 * Runs a dedicated render thread that waits on its monitor for a surface, a positive size and
 * either a render request or continuous mode, then creates the EGL surface and drives the
 * Renderer. Other threads change state only through the public methods, which set flags under the
 * monitor and call notifyAll so the loop in guardedRun wakes and checks them again. Each pass
 * either runs queued Runnables outside the lock or, when a frame is due, calls onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame in that order before swapping. requestExitAndWait sets
 * exitRequested and joins, and the finally block in guardedRun then tears the renderer and EGL
 * state down.
 */
package com.telnorio.ascension;

import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

final class GLThread extends Thread
{
	public static final int			RENDERMODE_CONTINUOUSLY				= 1;
	public static final int			RENDERMODE_WHEN_DIRTY				= 2;
	private static final boolean	DEBUG_FLAG								= false;

	/**
	 * Lock and wait/notify object for every flag below; tryAcquire and releaseIfOwner also track
	 * ownership through this thread's ownerThread field.
	 */
	private final GLThreadManager	monitor								= new GLThreadManager(this);
	private EglHelper					eglHelper;
	/**
	 * Starts true so the first frame always creates the EGL surface.
	 */
	private boolean					sizeChanged							= true;
	private boolean					paused;
	private boolean					hasEglContext;
	private boolean					hasSurface;
	private boolean					waitingForSurface;
	public SurfaceHolder				surfaceHolder;
	private boolean					eventsPending;
	private ArrayList<Runnable>	eventQueue							= new ArrayList<Runnable>();
	public boolean						exitRequested						= false;
	private int							width									= 0;
	private int							height								= 0;
	/**
	 * Starts true so one frame is drawn once a surface, context and size exist, even when
	 * rendering only on demand.
	 */
	private boolean					renderPending						= true;
	private int							renderMode							= RENDERMODE_CONTINUOUSLY;
	private boolean					preserveEglContext;
	private Renderer					renderer;
	private EglConfigChooser		configChooser;
	private EglContextFactory		contextFactory;
	private EglSurfaceFactory		surfaceFactory;
	private GLProvider				glProvider;
	GLThread								ownerThread;

	GLThread(Renderer renderer, EglConfigChooser configChooser, EglContextFactory contextFactory,
	    EglSurfaceFactory surfaceFactory, GLProvider glProvider, boolean preserveEglContext)
	{
		this.renderer = renderer;
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glProvider = glProvider;
		this.preserveEglContext = preserveEglContext;
	}

	private void destroyEglSurface()
	{
		// The hasEglContext guard makes a second call in the same pass, from pause and then from
		// surface loss, do nothing.
		if (this.hasEglContext)
		{
			this.hasEglContext = false;
			this.eglHelper.destroySurface();
			this.monitor.releaseIfOwner(this);
		}
	}

	private void guardedRun() throws InterruptedException
	{
		this.eglHelper = new EglHelper(this.configChooser, this.contextFactory,
		    this.surfaceFactory, this.glProvider);
		GL10 gl = null;

		try
		{
			boolean preserve = this.preserveEglContext;
			boolean notifySizeChanged = true;
			boolean createRenderer = true;

			renderLoop:
			while (!shouldExit())
			{
				int w = 0;
				int h = 0;
				boolean acquiredContext = false;
				boolean processEvents;
				boolean createEglSurface;

				synchronized (this.monitor)
				{
					while (true)
					{
						// Update the pause state.
						if (this.paused)
							destroyEglSurface();

						// Have we lost the SurfaceView surface?
						if (!this.hasSurface)
						{
							// Happens once per surface loss: the EGL surface is torn down,
							// waitingForSurface is set, and notifyAll wakes a caller blocked in
							// surfaceDestroyed.
							if (!this.waitingForSurface)
							{
								destroyEglSurface();
								this.waitingForSurface = true;
								this.monitor.notifyAll();
							}
						}
						else if (!this.paused && !this.hasEglContext && this.monitor.tryAcquire(this))
						{
							// Getting the context forces, further down, both a new EGL surface and
							// a fresh onSurfaceCreated, and renderPending guarantees at least one
							// frame.
							this.hasEglContext = true;
							this.eglHelper.start();
							this.renderPending = true;
							acquiredContext = true;
						}

						// Checked on every wake-up, so an exit request also ends a wait; the
						// renderer is nulled so the finally block does not notify it twice.
						if (this.exitRequested)
						{
							if (this.renderer != null)
							{
								Log.d("GLThread", "Destroying renderer [1]");
								this.renderer.onSurfaceDestroyed(gl);
								this.renderer = null;
							}
							return;
						}

						// Queued events are run outside of the monitor.
						if (this.eventsPending)
						{
							// Events take priority over drawing, and the flag is cleared under the
							// lock so events queued later set it again.
							this.eventsPending = false;
							processEvents = true;
							createEglSurface = false;
							break;
						}

						// Now wait for something to do.
						if (this.paused || !this.hasSurface || !this.hasEglContext || this.width <= 0
						    || this.height <= 0
						    || (!this.renderPending && this.renderMode != RENDERMODE_CONTINUOUSLY))
						{
							// Sleeps until a public method changes a flag and calls notifyAll; in
							// continuous mode with everything ready there is no wait and frames
							// follow one another directly.
							this.monitor.wait();
							continue;
						}

						// Otherwise we can generate a frame.
						preserve = this.preserveEglContext;
						// A resize rebuilds the EGL surface, and the size is copied into locals so
						// drawing uses one consistent pair outside the lock.
						createEglSurface = this.sizeChanged;
						w = this.width;
						h = this.height;
						this.sizeChanged = false;
						this.renderPending = false;

						// The surface has come back after a loss, so a new EGL surface is forced
						// and the waiting flag is cleared.
						if (this.hasSurface && this.waitingForSurface)
						{
							createEglSurface = true;
							this.waitingForSurface = false;
							this.monitor.notifyAll();
						}

						processEvents = false;
						break;
					}
				}

				if (processEvents)
				{
					// Drains the queue in order and returns to the top of renderLoop once it is
					// empty; falling out of the loop means exit was requested, so the renderer is
					// destroyed and the thread returns.
					do
					{
						final Runnable event = dequeueRunnable();
						if (event == null)
							continue renderLoop;
						event.run();
					}
					while (!shouldExit());

					if (this.renderer != null)
					{
						Log.d("GLThread", "Destroying renderer [2]");
						this.renderer.onSurfaceDestroyed(gl);
						this.renderer = null;
					}
					return;
				}

				if (acquiredContext)
				{
					createRenderer = true;
					createEglSurface = true;
				}

				// Get a full-fledged and *usable* surface.
				if (createEglSurface)
				{
					gl = (GL10) this.eglHelper.createSurface(this.surfaceHolder);
					notifySizeChanged = true;
				}

				if (createRenderer)
				{
					this.renderer.onSurfaceCreated(gl);
					createRenderer = false;
				}

				// Set whenever a surface is created, so onSurfaceChanged always follows a new EGL
				// surface.
				if (notifySizeChanged)
				{
					this.renderer.onSurfaceChanged(gl, w, h);
					notifySizeChanged = false;
				}

				if ((w > 0) && (h > 0))
				{
					this.renderer.onDrawFrame(gl);
					this.eglHelper.swap(preserve);
				}
			}
		}
		finally
		{
			// Runs on every way out, including an InterruptedException from wait, so the renderer
			// and EGL state are always released.
			destroyGlResources(gl);
		}
	}

	private void destroyGlResources(GL10 gl)
	{
		if (this.renderer != null)
		{
			Log.d("GLThread", "Destroying renderer last-minute");
			this.renderer.onSurfaceDestroyed(gl);
			this.renderer = null;
		}

		synchronized (this.monitor)
		{
			destroyEglSurface();
			this.eglHelper.finish();
		}
	}

	private boolean shouldExit()
	{
		synchronized (this.monitor)
		{
			return this.exitRequested;
		}
	}

	private Runnable dequeueRunnable()
	{
		final Runnable r;
		// The queue is guarded by this thread object, separate from monitor; queueEvent takes this
		// and then monitor, and no method here takes them in the reverse order.
		synchronized (this)
		{
			if (this.eventQueue.size() > 0)
			{
				r = this.eventQueue.remove(0);
			}
			else
			{
				r = null;
			}
		}

		return r;
	}

	public final void setRenderModeContinuously()
	{
		synchronized (this.monitor)
		{
			this.renderMode = RENDERMODE_CONTINUOUSLY;
			this.monitor.notifyAll();
		}
	}

	public final void onWindowResize(int w, int h)
	{
		synchronized (this.monitor)
		{
			this.width = w;
			this.height = h;
			this.sizeChanged = true;
			this.monitor.notifyAll();
		}
	}

	public final void onSurfaceAvailable(SurfaceHolder surfaceHolder)
	{
		this.surfaceHolder = surfaceHolder;
		synchronized (this.monitor)
		{
			this.hasSurface = true;
			this.monitor.notifyAll();
		}
	}

	public final void queueEvent(Runnable r)
	{
		synchronized (this)
		{
			this.eventQueue.add(r);
			synchronized (this.monitor)
			{
				this.eventsPending = true;
				this.monitor.notifyAll();
			}
		}
	}

	public final void setPreserveEglContextOnPause(boolean preserveOnPause)
	{
		synchronized (this.monitor)
		{
			this.preserveEglContext = preserveOnPause;
			this.monitor.notifyAll();
		}
	}

	public final int getRenderMode()
	{
		synchronized (this.monitor)
		{
			return this.renderMode;
		}
	}

	public final void requestRender()
	{
		synchronized (this.monitor)
		{
			this.renderPending = true;
			this.monitor.notifyAll();
		}
	}

	public final void surfaceDestroyed()
	{
		synchronized (this.monitor)
		{
			this.hasSurface = false;
			this.monitor.notifyAll();
			// Blocks the caller until the render thread has dropped its EGL surface and set
			// waitingForSurface, unless that thread has ended or is exiting.
			while (!this.waitingForSurface && isAlive() && !this.exitRequested)
			{
				try
				{
					this.monitor.wait();
				}
				catch (final InterruptedException e)
				{
					// Restores the interrupt flag instead of discarding it.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public final void onPause()
	{
		synchronized (this.monitor)
		{
			this.paused = true;
			this.monitor.notifyAll();
		}
	}

	public final void onResume()
	{
		synchronized (this.monitor)
		{
			this.paused = false;
			// Forces one frame after resuming even when rendering only on demand.
			this.renderPending = true;
			this.monitor.notifyAll();
		}
	}

	public final void requestExitAndWait()
	{
		synchronized (this.monitor)
		{
			this.exitRequested = true;
			this.monitor.notifyAll();
		}

		try
		{
			// Waits for run to finish, which includes destroyGlResources.
			join();
		}
		catch (final InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public final void run()
	{
		setName("GLThread " + getId());

		try
		{
			guardedRun();
		}
		catch (final InterruptedException e)
		{
			// fall thru and exit normally
		}
		finally
		{
			// Marks exit and releases context ownership even if guardedRun threw.
			this.monitor.releaseThread(this);
		}
	}
}
