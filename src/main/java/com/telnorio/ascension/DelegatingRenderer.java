/*
 * Forwards renderer calls to a replaceable delegate. It keeps the latest GL context, EGL config
 * and surface size so that a delegate set between frames gets both surface callbacks replayed
 * before its first drawFrame. Lifecycle hooks do nothing here. Setters and touches are passed on
 * only while a delegate exists.
 */
package com.telnorio.ascension;

import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class DelegatingRenderer extends BaseRenderer
{
	/**
	 * True from setDelegate until the next drawFrame with a delegate replays surface setup; while
	 * true, the surface callbacks only record their arguments.
	 */
	private boolean delegateSet = false;

	private BaseRenderer delegate = null;

	private int height;

	private int width;

	private EGLConfig config;

	private GL10 gl;

	/**
	 * Sets the replay flag even when the same delegate is passed again, so a repeated call still
	 * re-runs onSurfaceCreated and onSurfaceChanged on the next frame.
	 */
	private synchronized void setDelegate(BaseRenderer delegate)
	{
		this.delegateSet = true;

		if (delegate != this.delegate)
		{
			this.delegate = delegate;
		}
	}

	@Override
	public final void onStart()
	{}

	@Override
	public final void onStop()
	{}

	@Override
	public final void onResetState()
	{}

	@Override
	public final void onRefresh()
	{}

	@Override
	public final void onLayout()
	{}

	@Override
	public final void onAnimate()
	{}

	@Override
	public final void onBind()
	{}

	@Override
	public final void onUnbind()
	{}

	@Override
	public final void onUpdate()
	{}

	@Override
	public final void onReset()
	{}

	@Override
	public final void onRelease()
	{}

	@Override
	public final void onPrepare()
	{}

	@Override
	public final void onFinish()
	{}

	@Override
	public final void setOffset(float scroll)
	{
		if (delegate != null)
		{
			delegate.setOffset(scroll);
		}
	}

	@Override
	public final void setColumns(int count)
	{
		if (delegate != null)
		{
			delegate.setColumns(count);
		}
	}

	@Override
	public final void onTouch(MotionEvent e)
	{
		if (delegate != null)
		{
			delegate.onTouch(e);
		}
	}

	@Override
	public final void setTexture(String name)
	{
		if (delegate != null)
		{
			delegate.setTexture(name);
		}
	}

	@Override
	public final void drawFrame(GL10 gl)
	{
		// Forward drawFrame if available, replaying the surface setup for a
		// newly set delegate first
		this.gl = gl;
		if (delegate != null)
		{
			if (this.delegateSet)
			{
				// Replays creation before the size change with the stored values, the order
				// GLSurfaceView uses; before any surface callback the config is null and the size
				// is zero.
				delegate.onSurfaceCreated(gl, this.config);
				delegate.onSurfaceChanged(gl, this.width, this.height);
				this.delegateSet = false;
			}

			delegate.drawFrame(gl);
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height)
	{
		this.gl = gl;
		this.width = width;
		this.height = height;
		// Skipped while a replay is pending, because drawFrame will send the stored size anyway.
		if (delegate != null && !this.delegateSet)
		{
			delegate.onSurfaceChanged(gl, width, height);
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		this.gl = gl;
		this.config = config;
		if (delegate != null && !this.delegateSet)
		{
			delegate.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public final void setDither(boolean dither)
	{
		if (delegate != null)
		{
			delegate.setDither(dither);
		}
	}

	@Override
	public final void setBrightness(float intensity)
	{
		if (delegate != null)
		{
			delegate.setBrightness(intensity);
		}
	}

	@Override
	public final void setStyle(int style)
	{
		if (delegate != null)
		{
			delegate.setStyle(style);
		}
	}
}
