package com.telnorio.ascension;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws into the wallpaper surface. Its methods are called on the {@link GLThread}.
 */
public interface Renderer
{
	/**
	 * Called when the renderer is released.
	 * 
	 * @param gl
	 *           The GL interface.
	 */
	public void onSurfaceDestroyed(GL10 gl);

	/**
	 * Called after the surface has been created or resized.
	 * 
	 * @param gl
	 *           The GL interface.
	 * @param width
	 *           New width of the surface.
	 * @param height
	 *           New height of the surface.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height);

	/**
	 * Called after the GL context is created.
	 * 
	 * @param gl
	 *           The GL interface.
	 */
	public void onSurfaceCreated(GL10 gl);

	/**
	 * Draw a frame.
	 * 
	 * @param gl
	 *           The GL interface.
	 */
	public void onDrawFrame(GL10 gl);
}
