package com.telnorio.ascension;

import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base for renderers. Every callback is a no-op, so subclasses override only what they need.
 */
abstract class BaseRenderer
{
	// #region Scaling Support
	// --------------------------------------------------------------------------------------

	// Cached divisor and the scale derived from it.
	private static int			lastDivisor		= -1;
	private static float			scale				= 1.0f;

	/**
	 * Scale a component by 2 / divisor and add twice the offset.
	 * 
	 * @param component
	 *           The component that is to be scaled.
	 * @param offset
	 *           The offset that is to be added after scaling.
	 * @param divisor
	 *           The number of scaling steps to take.
	 * @return The scaled component plus twice the offset.
	 */
	protected static final float	scaleAndOffset(float component, float offset, int divisor)
	{
		// Build the scale.
		if (divisor != lastDivisor)
		{
			// The scale is cached in a static shared by all callers and is recomputed only when
			// the divisor changes. A divisor of 0 gives an infinite float scale, not an exception.
			scale = (1f / divisor) * 2f;
			lastDivisor = divisor;
		}

		// Example: divisor 4 gives scale 0.5. Component 3 with offset 0.25 then gives 1.5 + 0.5 =
		// 2.0.
		float result = scale * component;
		result += 2f * offset;
		return result;
	}

	/**
	 * Binary search for the interval of the sorted list that contains the value. Returns -1
	 * for negative values and size when the value is at or above list[size].
	 */
	protected static final int findIndex(float value, float[] list, int size)
	{
		if (value < 0)
			return -1;

		// The list is read up to list[size], so it needs at least size + 1 ascending entries.
		if (list[size] <= value)
			return size;

		int low = 0;
		int high = size;
		int middle = (low + high) / 2;

		// Example: list {0, 1, 2, 3}, size 3, value 1.5. Middle is 1, list[1] <= 1.5 <= list[2],
		// so the result is 1. For value 0.5, high drops to 1 and the result is 0.
		while (middle != low && middle != high)
		{
			if (value < list[middle])
				high = middle;
			else if (list[middle + 1] < value)
				low = middle;
			else
				break;

			middle = (low + high) / 2;
		}

		return middle;
	}

	public void onPrepare()
	{
		// Do nothing.
	}

	public void onAnimate()
	{
		// Do nothing.
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Do nothing.
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Do nothing.
	}

	public void onResetState()
	{
		// Do nothing.
	}

	public void setStyle(int style)
	{
		// Do nothing.
	}

	public void onTouch(MotionEvent event)
	{
		// Do nothing.
	}

	public void setBrightness(float brightness)
	{
		// Do nothing.
	}

	public void setOffset(float scroll)
	{
		// Do nothing.
	}

	public void setColumns(int count)
	{
		// Do nothing.
	}

	public void onStart()
	{
		// Do nothing.
	}

	public void onStop()
	{
		// Do nothing.
	}

	public void setDither(boolean dither)
	{
		// Do nothing.
	}

	public void onRefresh()
	{
		// Do nothing.
	}

	public void onBind()
	{
		// Do nothing.
	}

	public void onUnbind()
	{
		// Do nothing.
	}

	public void onUpdate()
	{
		// Do nothing.
	}

	public void onReset()
	{
		// Do nothing.
	}

	public void onRelease()
	{
		// Do nothing.
	}

	public void onFinish()
	{
		// Do nothing.
	}

	public void onLayout()
	{
		// Do nothing.
	}

	public void setTexture(String name)
	{
		// Do nothing.
	}

	public void drawFrame(GL10 gl)
	{
		// Do nothing.
	}

	// --------------------------------------------------------------------------------------
	// #endregion

	// CHECKSTYLE:OFF
	protected static final int	BASE_NONE	= -1;
	protected static final int	BASE_ZERO	= 0;
	protected static final int	BASE_ONE		= 1;
	protected static final int	BASE_TWO		= 2;
	protected static final int	BASE_THREE	= 3;
	// CHECKSTYLE:ON
}
