package com.telnorio.ascensionlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telnorio.ascension.Renderer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renderer that draws a row of vertical colored strips which react to touch.
 */

final class BandRenderer implements Renderer {

	/** No style selected. */
	public static final int MODE_UNSET = -1;

	/** The default style. */
	public static final int MODE_DEFAULT = 0;

	/** Style id 1. */
	public static final int MODE_ONE = 1;

	/** Style id 2, drawn with the pulse pattern. */
	public static final int MODE_PULSE = 2;

	/** Style id 3. */
	public static final int MODE_THREE = 3;

	/** Cached segment count. */
	private int segmentCount;

	/** Per-frame timestamps. */
	private long frameTime, previousFrameTime;

	/** Cache the starting time. */
	private long startTime;

	/** Current drawing style. */
	private ColorPattern pattern = null;

	/** True if the display is being pressed. */
	private boolean touchDown = false;

	/** Animation factor used for touching. In [0..1] */
	private float pressAmount = 0f;

	/** The current scrolling offset, in some arbitrary unit. The user may
	    set this. */
	public float scrollPosition = 0f;

	/** Cached scaling factors for fast normalization. */
	private static int cachedCount = -1;
	/**
	 * The cache is static, so every renderer shares it; a call with a different width recomputes
	 * the scale before it is used.
	 */
	private static float cachedScale = 1f;

	/** Converts a pixel x coordinate into world units, including the scroll
	    offset. */
	private static float normalizeX (float x, float scrollPosition, int width)
	{
		// The scale maps pixels 0..width onto world x 0..2, the horizontal range set by glOrthof.
		if (width != cachedCount)
		{
			cachedScale = (1f / width) * 2f;
			cachedCount = width;
		}

		// Example: width 1080, x 540, scroll 0.25 gives 2/1080 * 540 + 0.5 = 1.5. The 2 * scroll
		// term matches the glTranslatef of scroll * -2 applied when drawing.
		return (cachedScale * x) + (2f * scrollPosition);
	}

	/**
	 * Binary search for segment containing a specified x-value.
	 *
	 * @param x The x-value to search for.
     * @param boundaries The array to search.
     * @param length The number of segments described by the boundaries.
     *
     * @return The segment containing the x-value.
	 */
	private static int findSegment (float x, float [] boundaries,
		int length)
	{
		// return -1 for negative values
		if (x < 0f)
		{
			// Callers subtract a margin and clamp to 0, so -1 simply means left of the first
			// boundary.
			return -1;
		}
		else if (boundaries [length] <= x)
		{
			// At or past the last boundary the result is length, one past the last segment;
			// callers clamp it to the segment count. Boundaries must hold at least length + 1
			// ascending values.
			return length;
		}
		else
		{
			// binary search
			int opt = length / 2, min = 0, max = length;

			// Stops when opt collapses onto min or max, or when boundaries [opt] <= x <=
			// boundaries [opt + 1]. Example with boundaries 0,1,2,3,4: x 0.5 gives opt 2, then 1,
			// then 0, where min == opt ends the loop with 0.
			while (min != opt && max != opt
			       && (x < boundaries [opt] || boundaries [opt + 1] < x))
			{
				if (x < boundaries [opt])
				{
					max = opt;
				}
				else
				{
					min = opt;
				}

				opt = (min + max) / 2;
			}

			return opt;
		}
	}

	/** Used to map touch events onto band nodes. */
	private int [] touchIndices = new int [32];

	/** Number of queued touch indices. */
	private int touchCount = 0;

	/** Number of pending clears of the touch flags. */
	private int pendingClear = 0;

	/**
	 * Updates the activity state of the bands based on user input.
     *
     * Same touch processing as drawSegments().
	 */
	private final void updateTouches ()
	{
		// Same steps as the start of drawSegments(): clear first, then reapply queued touches, so
		// a held pointer keeps its segments active across the clear.
		boolean [] active = segmentActive;
		int segmentCount = this.segmentCount;

		// process pending clear
		synchronized (this)
		{
			// Only one clear is consumed per call; a pendingClear of 2 clears the flags on two
			// calls in a row.
			if (pendingClear > 0)
			{
				// clear touch flags
				for (int i = 0; i < segmentCount; i++)
				{
					active [i] = false;
				}

				pendingClear--;
			}
		}

		// process pending touches
		synchronized (this)
		{
			if (touchCount != 0)
			{
				int spread = this.spread;
				float [] energy = segmentEnergy;
				float falloff = this.falloff;

				// Only the last touchPointers queued entries belong to the latest event; only they
				// mark segments active, while older queued entries just damp energy.
				int centerPos = touchCount - touchPointers;

				int x = touchCount;
				int [] touchIndices = this.touchIndices;

				// Visits the queued entries from touchCount - 1 down to 0.
				while (-1 != --x)
				{
					// Entries were already shifted left by spread when queued, so i from -spread
					// to spread walks 2 * spread + 1 segments centred on the touched one.
					int pos = touchIndices [x];

					// iterate from low bounds to high bounds (touch point)
					for (int i = -spread; i <= spread && pos < segmentCount;
						pos++, i++)
					{
						// possible to go negative
						if (pos >= 0)
						{
							// decay node
							energy [pos] *= Math.abs (i * falloff);
							// Multipliers are |i| * falloff; with spread 2 and falloff 1/3 they
							// are 2/3, 1/3, 0, 1/3, 2/3, so the touched segment drops to 0.
							active [pos] = centerPos <= x;
						}
					}
				}

				// clear
				touchCount = 0;
			}
		}
	}

	/**
	 * Updates the touch state and fills the color buffer for the visible
	 * segments.
	 */
	private final void drawSegments ()
	{
		// Nothing is drawn until setStyle() has chosen a pattern and the first rebuild has
		// allocated the buffers.
		if (pattern == null || colorBuffer == null)
		{
			// in a disabled state
			return;
		}

		boolean [] active = segmentActive;
		int segmentCount = this.segmentCount;

		// process pending clear
		synchronized (this)
		{
			if (pendingClear > 0)
			{
				// clear touch flags
				for (int i = 0; i < segmentCount; i++)
				{
					active [i] = false;
				}

				pendingClear--;
			}
		}

		// process pending touches
		synchronized (this)
		{
			if (touchCount != 0)
			{
				int spread = this.spread;
				float [] energy = segmentEnergy;
				float falloff = this.falloff;

				int centerPos = touchCount - touchPointers;

				int x = touchCount;
				int [] touchIndices = this.touchIndices;

				while (-1 != --x)
				{
					int pos = touchIndices [x];

					// iterate from low bounds to high bounds (touch point)
					for (int i = -spread; i <= spread && pos < segmentCount;
						pos++, i++)
					{
						// possible to go negative
						if (pos >= 0)
						{
							// decay node
							energy [pos] *= Math.abs (i * falloff);
							active [pos] = centerPos <= x;
						}
					}
				}

				// clear
				touchCount = 0;
			}
		}

		// get reference to color list
		IntBuffer colorBuffer = this.colorInts;
		// length of the time step is animation factor
		float deltaTime = (frameTime - previousFrameTime) * 0.002f;

		// animation factor
		if (touchDown)
		{
			// deltaTime grows by 0.002 per millisecond, so pressAmount goes from 0 to 1 in 500 ms;
			// a 16 ms frame adds 0.032.
			pressAmount += deltaTime;
		}
		else
		{
			pressAmount -= deltaTime;
		}

		// clamp
		if (pressAmount < 0f)
		{
			pressAmount = 0f;
		}
		else if (pressAmount > 1f)
		{
			pressAmount = 1f;
		}

		// for fast access during the nesting
		float [] segmentX = this.segmentX;
		float [] segmentEnergy = this.segmentEnergy;
		float [] segmentAlpha = this.segmentAlpha;
		ColorPattern pattern = this.pattern;
		pattern.brightness = alpha;
		pattern.period = segmentWidth;
		pattern.startTime = frameTime;
		pattern.lastFrameTime = previousFrameTime;
		pattern.pressAmount = pressAmount;
		pattern.hueScale = segmentPixels;
		// Example: 1000 ms after start, the offset is 1000 * 0.015625 = 15.625.
		pattern.hueOffset =
			(frameTime - startTime) * timeScale;

		int [] colors = colorPair;
		int redrawMargin;

		// Must match the margin used in onDrawFrame, or the colored range and the drawn range
		// differ.
		if (intensity > 1f)
		{
			// draw more
			redrawMargin = 3;
		}
		else
		{
			redrawMargin = 2;
		}

		// cull segments that are off the page
		int startPos = (findSegment (normalizeX (0f, scrollPosition, viewWidth),
                                     segmentX, segmentCount))
			- redrawMargin;

		// findSegment gives -1 left of the row, so the start can go negative before this clamp.
		if (startPos < 0)
		{
			startPos = 0;
		}

		int endPos =
			redrawMargin + (findSegment (normalizeX (viewWidth,
                                                     scrollPosition,
                                                     viewWidth),
                                         segmentX, segmentCount));

		// endPos can exceed segmentCount by the margin, or by one more when findSegment returns
		// length.
		if (segmentCount < endPos)
		{
			endPos = segmentCount;
		}

		int [] vertexColors = this.vertexColors;

		// In client-array mode the int view is positioned at the first visible vertex, so the put
		// below lands at vertex index 6 * startPos. In VBO mode the visible colors are packed from
		// 0 and later uploaded at byte offset startPos * 24. The byte buffer's own position stays
		// at 0 either way.
		if (!useVbo)
		{
			colorBuffer.position (6 * startPos);
		}
		else
		{
			colorBuffer.rewind ();
		}

		for (int i = startPos; i < endPos; i++)
		{
			// two colors to blend in triangle pair
			pattern.fillColors (colors, segmentX [i], segmentAlpha [i], i,
			                       segmentEnergy [i]);

			// Vertices j, j + 1 and j + 5 are the strip's base corners (y = pz) and take the first
			// color; j + 2 to j + 4 are the far corners and take the second.
			int j = 6 * i;
			// Turns 0xAARRGGBB into 0xAABBGGRR, which a little-endian device stores as bytes R, G,
			// B, A, the layout of a GL_UNSIGNED_BYTE color array.
			int c = colors [0];

			// swap the red and blue channels
			vertexColors [j + 5] = vertexColors [j + 1] = vertexColors [j] =
				(c & 0xff00ff00) | ((c & 0x00ff0000) >> 16) |
				(c & 0x000000ff) << 16;

			c = colors [1];

			// swap the red and blue channels
			vertexColors [j + 4] = vertexColors [j + 3] = vertexColors [j + 2] =
				(c & 0xff00ff00) | ((c & 0x00ff0000) >> 16) |
				((c & 0x000000ff) << 16);
		}

		// write the visible range
		colorBuffer.put (vertexColors, 6 * startPos, (endPos - startPos) * 6);

		// fade inactive touches
		for (int i = 0; i < segmentCount; i++)
		{
			// Active segments stay damped; released ones recover toward 1 at the same 500 ms rate
			// as pressAmount.
			if (!active [i] && segmentEnergy [i] < 1f)
			{
				segmentEnergy [i] += deltaTime;

				// clamp to full energy
				if (segmentEnergy [i] > 1f)
				{
					segmentEnergy [i] = 1f;
				}
			}
		}
	}

	/** Mode index. */
	private int selectedMode = -1;

	/** Base width of a segment, in world units. */
	private float segmentWidth;

	/** Scaling factor for hue. */
	private float segmentPixels = 0f;

	/** Alpha factor. */
	private float alpha = 1f;

	/** Set to true if the texture path is dirty. */
	private boolean textureDirty = false;

	/** The texture map to use. If null or "NONE", do not texture map. */
	private String texturePath = null;

	/** Handle for texture. */
	private int [] textureHandle = new int [1];

	/** Name for texture. */
	private int textureName = 0;

	/** The current render context. */
	private GL10 gl = null;

	/** Set this to true if the buffers need to get recreated. */
	private boolean needsRebuild = true;

	/** The width of the surface, in pixels. */
	private int viewWidth = 1;

	/** Base number of segments, before scaling by the aspect ratio. */
	private int pointCount = -1;

	/** Aspect ratio scaling factors of the surface. */
	private float widthScale = 1f, heightScale = 1f;

	/** The time scale for the color offset. */
	private float timeScale = 0.015625f;

	/** The spread of the selected touch indices, in segments. */
	private int spread = 2;

	/** Spread falloff. */
	private float falloff = 0.5f;

	/** Bounds storage; only released. */
	private float [] bounds = new float [3];

	/** Precalculated angles. */
	private float [] angles = null;

	/** Precalculated alpha values. */
	private float [] segmentAlpha;

	/**
	 * First x positions of every segment. Indexed by segment number, so the two
	 * points which belong to segment i are segmentX [i] and segmentX [i + 1].
	 * Will be in increasing order.
     */
	private float [] segmentX;

	// precalculated "energy" values for touch simulation
	// 1.0 represents no perturbation
	private float [] segmentEnergy;
	private boolean [] segmentActive;

	/** Temp color storage. */
	private int [] colorPair = new int [2];

	/** Per-vertex colors of all segments. */
	private int [] vertexColors;

	/** True when vertex buffer objects are used. */
	private boolean useVbo = false;

	/** Vertex buffer object handles. */
	private int vertexData = 0, texCoords = 0, colorData = 0;

	/** Vertex, color and texture coordinate buffers. */
	private ByteBuffer vertexBuffer = null, colorBuffer = null,
		texCoordBuffer = null;

	/** A view of the color buffer as integers. */
	private IntBuffer colorInts = null;

	/**
	 * Intensity factor. In [0..2]. Above 1 the redraw margin is widened.
     */
	private float intensity = 0f;

	/**
	 * Flatten gives every segment the same width instead of scattering the
	 * segment boundaries.
     */
	private boolean flatten = false;

	/** Not read anywhere. */
	private boolean reservedFlag = false;

	/** When enabled, the strips start at y = 4 instead of 0. */
	private boolean mirror = false;

	/** OpenGL context of this renderer, used to invalidate textures and the
	    like on change. */
	public GL10 lastGl = null;

	/** True once this renderer is destroyed. */
	private boolean released = false;

	/**
	 * previousFrameTime equals frameTime, so the first frame's delta is measured from
	 * construction.
	 */
	BandRenderer (Context applicationContext)
	{
		startTime = SystemClock.elapsedRealtime ();
		frameTime = startTime;
		previousFrameTime = frameTime;
		// assets is static, so each newly constructed renderer replaces the manager used by all of
		// them.
		assets = applicationContext.getAssets ();
	}

	// -------------------------------------------------------
	// accessors
	// -------------------------------------------------------

	/**
	 * Releases this renderer from memory, freeing up its texture and buffer
     * space.
	 */

	public final void release ()
	{
		// The flag makes later setTexturePath and GL callbacks do nothing.
		synchronized (this)
		{
			released = true;
		}

		GL10 gl = this.gl;

		deleteTexture (gl);

		// The handles are meaningful only in VBO mode, and then gl is a GL11.
		if (useVbo)
		{
			vertexBuffer = null;
			texCoordBuffer = null;
			colorBuffer = null;
			colorInts = null;

			int [] handles =
					{
							vertexData, colorData, texCoords
					};
			GL11 vbo = (GL11) gl;

			// Unbinds first so the bound array buffer does not refer to a deleted name.
			vbo.glBindBuffer (GL11.GL_ARRAY_BUFFER, 0);
			vbo.glDeleteBuffers (3, handles, 0);
		}

		pattern = null;
		this.gl = null;
		textureHandle = null;
		segmentAlpha = null;
		segmentX = null;
		segmentEnergy = null;
		segmentActive = null;
		bounds = null;
		angles = null;
		colorPair = null;
		texturePath = null;
	}

	/** The GL thread is done with this renderer: release it. */
	@Override
	public final void onSurfaceDestroyed (GL10 gl)
	{
		release ();
	}

	/**
	 * Sets the new scroll position.
	 */

	public final synchronized void setScrollPosition (float position)
	{
		scrollPosition = position;
	}

	/**
	 * Sets the new point count in the mesh.
	 *
	 * If the new point count is out bounds, it will be clamped to the (8, 50)
	 * range. Set with caution, this invalidates the buffers!
     */
	public final synchronized void setPointCount (int count)
	{
		// Clamps to 8..50 inclusive; an unchanged count does not trigger a rebuild.
		if (count < 8)
		{
			count = 8;
		}
		else if (count > 50)
		{
			count = 50;
		}

		if (count != pointCount)
		{
			needsRebuild = true;
			pointCount = count;
		}
	}

	/**
	 * Sets the new intensity factor.
	 *
	 * If the new factor is out bounds, it will be clamped to the (0, 2) range.
     */
	private synchronized void setIntensity (float intensity)
	{
		// Unlike the count setters, this always forces a rebuild, even for the same value.
		needsRebuild = true;

		if (intensity < 0f)
		{
			intensity = 0f;
		}
		else if (2f < intensity)
		{
			intensity = 2f;
		}

		this.intensity = intensity;
	}

	/**
	 * Sets the new alpha factor.
	 *
	 * If the new factor is out bounds, it will be clamped to the (0, 1) range.
     */
	public final synchronized void setAlpha (float alpha)
	{
		if (alpha < 0f)
		{
			alpha = 0f;
		}
		else if (1f < alpha)
		{
			alpha = 1f;
		}

		this.alpha = alpha;
	}

	/** Queues the touch positions of a motion event. */
	public final void handleTouch (MotionEvent eventData)
	{
		// request clearing of the touch flags
		synchronized (this)
		{
			// Each event requests one clear, so the active flags reflect only the latest pointers.
			pendingClear = 1;
		}

		// skip if not initialized
		if (eventData != null && segmentActive != null && segmentCount != 0)
		{
			int action = eventData.getAction () & MotionEvent.ACTION_MASK;
			touchDown = action == MotionEvent.ACTION_DOWN ||
			            action == MotionEvent.ACTION_MOVE;

			if (action != MotionEvent.ACTION_DOWN &&
			    action != MotionEvent.ACTION_MOVE)
			{
				// Any action other than down or move clears the flags on the next two frames.
				pendingClear = 2;
			}
			else
			{
				touchDown = true;

				// cache values
				int spreadValue = spread;
				float scroll = scrollPosition;
				int width = viewWidth;
				int segmentCount = this.segmentCount;

				// hit testing
				int pointerCount = eventData.getPointerCount ();
				// Read without the renderer lock; the values may be from before a pending rebuild.
				float [] segmentXBounds = segmentX;

				synchronized (this)
				{
					// set this and resize table as needed
					touchPointers = pointerCount;

					for (int i = 0; i < pointerCount; ++i)
					{
						int x = 0;

						// extend with doubling
						if (touchCount == touchIndices.length)
						{
							int [] newIdx = new int [touchIndices.length * 2];
							System.arraycopy (touchIndices, 0, newIdx, 0,
							                  touchCount);
							touchIndices = newIdx;
						}

						// queue touch
						x =
							(findSegment (
								normalizeX (eventData.getX (i), scroll,
								            width),
								segmentXBounds, segmentCount)) - spreadValue;
						// A touch left of the row gives -1 - spread; those negative positions are
						// skipped when the queue is processed.
						touchIndices [touchCount++] = x;
					}
				}
			}
		}
	}

	/** The number of pointers of the last queued touch event. */
	private int touchPointers = 0;

	/**
	 * Sets the new texture path for the background image. Marks the texture
	 * dirty when the path changes.
	 *
	 * Ignored after the renderer is released.
	 */

	public final synchronized void setTexturePath (String texturePath)
	{
		if (!released)
		{
			// Only ORed in, so a pending reload is kept. A null path, or a change from null, always
			// marks the texture dirty.
			textureDirty |= (texturePath == null) ||
				(this.texturePath == null) ||
				(!texturePath.equals (this.texturePath));

			this.texturePath = texturePath;
		}
	}

	// ---------------------------------------------------------------
	// rendering state updates
	// ---------------------------------------------------------------

	/**
	 * Called when the surface has been created. Sets up the GL state.
	 */

	@Override
	public final void onSurfaceCreated (GL10 gl)
	{
		if (!released)
		{
			// cache
			this.gl = gl;

			// if context lost, invalidate everything involving GL
			if (lastGl != gl)
			{
				lastGl = gl;
				this.textureName = 0;
				this.textureDirty = true;
				vertexData = 0;
				texCoords = 0;
				colorData = 0;
				needsRebuild = true;
			}

			// fastest perspective correction
			gl.glHint (GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
			// enable dithering
			gl.glEnable (GL10.GL_DITHER);
			// enable additive blending
			gl.glEnable (GL10.GL_BLEND);
			// Additive blending over a black clear color: overlapping colors add up, and black
			// contributes nothing.
			gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE);
			// no alpha test
			gl.glDisable (GL10.GL_ALPHA_TEST);
			// and no depth buffering
			gl.glDisable (GL10.GL_DEPTH_TEST);
			// enable the vertex, texcoord and color arrays
			gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState (GL10.GL_COLOR_ARRAY);

			// clear the screen
			gl.glClearColor (0f, 0f, 0f, 1f);

			// use vertex buffer objects with GL11
			if (gl instanceof GL11)
			{
				// Once set, useVbo is never cleared, and it also decides heap or direct buffers at
				// the first allocation.
				useVbo = true;
			}
		}
	}

	/**
	 * Called when the surface has changed in size. Use this time to recalculate
	 * projection matrices.
	 */

	@Override
	public final void onSurfaceChanged (GL10 gl, int width, int height)
	{
		if (!released)
		{
			// detect context switches
			this.gl = gl;

			// segmentCount and spread depend on the width, so a width change forces a rebuild.
			if (width != viewWidth)
			{
				needsRebuild = true;
			}

			this.viewWidth = width;

			// and set the new view
			gl.glViewport (0, 0, width, height);
			// reset the projection matrix
			gl.glMatrixMode (GL10.GL_PROJECTION);
			gl.glLoadIdentity ();
			// orthographic projection for 2D mode
			gl.glOrthof (0f, 2f, 4f, 0f, -1f, 1f);

			// widthScale and heightScale are long side over short side on the matching axis.
			// Example: 1920x1080 gives 1.78 and 1.78; 1080x1920 gives 1 and 1.78.
			widthScale = heightScale = (float) width / height;

			if (width < height)
			{
				widthScale = 1f;
				heightScale = (float) height / width;
			}

			// switch back to the model view matrix
			gl.glMatrixMode (GL10.GL_MODELVIEW);
		}
	}

	/**
	 * Sets the new mode.
	 *
	 * Mode 2 selects the pulse pattern, any other mode the wave pattern.
	 */
	public final synchronized void setStyle (int mode)
	{
		// Reselecting the same mode keeps the current pattern object. Every mode except MODE_PULSE,
		// including MODE_UNSET, gets the wave pattern.
		if (selectedMode != mode)
		{
			selectedMode = mode;

			switch (mode)
			{
				case MODE_PULSE:
					pattern = new PulsePattern ();
					break;

				case MODE_DEFAULT:
				default:
					pattern = new WavePattern ();
					break;
			}
		}
	}

	/**
	 * Draws the mesh. This will also rebuild textures and mesh data, if needed
	 * to. Avoid calling this after the project is released.
     */
	@Override
	public final synchronized void onDrawFrame (GL10 gl)
	{
		if (!released)
		{
			// detect context switches
			this.gl = gl;

			// cache last update
			previousFrameTime = frameTime;
			// get now
			frameTime = SystemClock.elapsedRealtime ();

			// sentinel to re-initialize the point mesh
			if (needsRebuild)
			{
				// Capacity for the per-segment arrays. Example: heightScale 1.78 gives (int) (1.88
				// * 160) + 2 = 302. Rebuilds write index segments, so segments must stay below
				// this value.
				int subdivisions =
					((int) ((heightScale + 0.1f) * 160f) + 2);

				// 6 vertices of two floats each per segment
				int allocCount = subdivisions * 48;

				// Allocated only once, sized from heightScale at the first rebuild. Vertices and
				// texcoords take 48 bytes per segment (6 vertices * 2 floats * 4); colors take 24
				// (6 * 4 bytes).
				if (colorBuffer == null)
				{
					// lazy allocation
					ByteOrder order = ByteOrder.nativeOrder ();

					// glBufferData copies the data, so heap buffers suffice here; client arrays
					// are read by GL at draw time and need direct buffers.
					if (useVbo)
					{
						colorBuffer =
								ByteBuffer.allocate (allocCount / 2)
								.order (order);
						vertexBuffer =
								ByteBuffer.allocate (allocCount)
								.order (order);
						texCoordBuffer =
								ByteBuffer.allocate (allocCount)
								.order (order);
					}
					else
					{
						colorBuffer =
								ByteBuffer.allocateDirect (allocCount / 2)
								.order (order);
						vertexBuffer =
								ByteBuffer.allocateDirect (allocCount)
								.order (order);
						texCoordBuffer =
								ByteBuffer.allocateDirect (allocCount)
								.order (order);
					}

					colorInts = colorBuffer.asIntBuffer ();
					angles = new float [subdivisions];
					segmentActive = new boolean [subdivisions];
					segmentEnergy = new float [subdivisions];
					segmentAlpha = new float [subdivisions];
					segmentX = new float [subdivisions + 1];
					vertexColors = new int [subdivisions * 6];
				}

				// calculate segment count
				int segments = (int) (pointCount * widthScale);
				// Example: pointCount 20 and widthScale 1.78 give 35 segments.
				segmentCount = segments;
				// bytes of coordinates for the current segments
				allocCount = segments * 48;

				ByteBuffer vertices = vertexBuffer;
				ByteBuffer texels = texCoordBuffer;

				// fill in triangles
				segmentPixels = 240f / segments;
				// The row spans world x 0..4, twice the 0..2 view width.
				segmentWidth = 4f / segments;

				// this represents the size of a node
				spread = (int) (20f / (segmentWidth / 4f * viewWidth));
				// Example: segmentWidth 0.2 at 1080 px gives 20 / 54 = 0.37, so spread 0 and
				// falloff 1. Spread is positive only while half a segment is under 20 pixels wide.
				falloff = 1f / (spread + 1);

				float v = segmentWidth, tx = 0f, x = 0f, y = 0f, r = 0f;
				// one more boundary than segments
				int n = segments + 1, i = 0;
				boolean flatten = this.flatten;

				// Seeded with startTime, so rebuilds of one renderer repeat the same layout for
				// the same count.
				Random random = new Random (startTime);
				float [] angles = this.angles;
				float [] segmentX = this.segmentX;
				float [] segmentAlpha = this.segmentAlpha;
				float [] segmentEnergy = this.segmentEnergy;
				boolean [] segmentActive = this.segmentActive;

				// compute segment bounds ahead of time
				for (; i < n; ++i)
				{
					segmentEnergy [i] = 1f;
					segmentActive [i] = false;
					r = random.nextFloat ();
					tx = v;

					// flattening has precedence
					if (!flatten)
					{
						// After an odd index, and for the last segment, the next boundary snaps
						// back to (i + 1) * v. Jitter never accumulates, and boundary segments
						// lands exactly on 4.
						if (i % 2 == 1 || i == segments - 1)
						{
							tx = ((i + 1) * v) - x;
						}
						else
						{
							// Even segments are scaled by 0.7 to 1.3 of the base width.
							tx *= (1f - 0.6f * (r - 0.5f));
						}
					}

					tx += x;
					// alpha in [0.78, 1.0]
					segmentAlpha [i] = 1f - (r * 0.22f);
					// Stores the segment's start, so segmentX [segments] ends up as the row's
					// right edge.
					segmentX [i] = x;
					angles [i] = random.nextFloat () * 360f;
					x = tx;
				}

				if (mirror)
				{
					y += 4;
				}

				for (i = 0; i < segments; ++i)
				{
					float x0 = segmentX [i], x1 = segmentX [i + 1];

					// random strip height
					r = random.nextFloat ();
					// The far end lies between 4 and 4.22, just past the bottom of the view.
					float pz = y, az = 4f + r * 0.22f;

					// generate a single vertical strip
					vertices.putFloat (x0).putFloat (pz); // tri0
					texels.putFloat (0f).putFloat (0f);
					vertices.putFloat (x1).putFloat (pz);
					texels.putFloat (1f).putFloat (0f);
					vertices.putFloat (x1).putFloat (az);
					texels.putFloat (1f).putFloat (1f);
					vertices.putFloat (x1).putFloat (az); // tri1
					texels.putFloat (1f).putFloat (1f);
					vertices.putFloat (x0).putFloat (az);
					texels.putFloat (0f).putFloat (1f);
					vertices.putFloat (x0).putFloat (pz);
					texels.putFloat (0f).putFloat (0f);
				}

				// prepare for drawing
				vertices.rewind ();
				texels.rewind ();

				if (useVbo)
				{
					GL11 vbo = (GL11) gl;
					// vertexData == 0 means no buffers exist yet for this context.
					int [] handles =
						{
							colorData, texCoords, vertexData
						};

					// initialize buffers
					if (vertexData == 0)
					{
						// generate handles
						vbo.glGenBuffers (3, handles, 0);

						// cache
						colorData = handles [0];
						texCoords = handles [1];
						vertexData = handles [2];
					}

					// upload mesh coordinates
					vbo.glBindBuffer (GL11.GL_ARRAY_BUFFER, texCoords);
					// allocCount now covers only the current segments, not the whole capacity.
					vbo.glBufferData (GL11.GL_ARRAY_BUFFER, allocCount,
					                  texels, GL11.GL_STATIC_DRAW);
					vbo.glTexCoordPointer (2, GL10.GL_FLOAT, 0, 0);
					vbo.glBindBuffer (GL11.GL_ARRAY_BUFFER, vertexData);
					vbo.glBufferData (GL11.GL_ARRAY_BUFFER, allocCount,
					                  vertices, GL11.GL_STATIC_DRAW);
					vbo.glVertexPointer (2, GL10.GL_FLOAT, 0, 0);

					// alloc color buffer
					vbo.glBindBuffer (GL11.GL_ARRAY_BUFFER, colorData);
					// Bound last on purpose: the per-frame glBufferSubData in onDrawFrame writes
					// to whatever array buffer is bound, which must be colorData.
					vbo.glBufferData (GL11.GL_ARRAY_BUFFER, allocCount / 2,
					                  null, GL11.GL_DYNAMIC_DRAW);
					vbo.glColorPointer (4, GL10.GL_UNSIGNED_BYTE, 0, 0);
				}
				else
				{
					// submit coordinates directly
					gl.glVertexPointer (2, GL10.GL_FLOAT, 0, vertices);
					gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, texels);
				}

				// done
				needsRebuild = false;
			}

			if (textureDirty)
			{
				// release prior textures
				deleteTexture (gl);
				// sentinel
				textureDirty = false;

				// With no texture, strips get flat vertex colors.
				if (texturePath == null || texturePath.equals ("NONE"))
				{
					// simple flat colors
					gl.glDisable (GL10.GL_TEXTURE_2D);
				}
				else
				{
					// A missing asset is ignored; textureDirty is already false, so loading is
					// retried only after a path change or a new context.
					try
					{
						// load via asset manager
						AssetManager mgr = assets;

						// The asset name is the path with "_map.png" appended.
						InputStream fis = mgr.open (
							texturePath + "_map.png", AssetManager.ACCESS_STREAMING);
						Bitmap bitmap = BitmapFactory.decodeStream (fis);

						// close the stream
						fis.close ();

						// tell GL to actually use the thing
						gl.glEnable (GL10.GL_TEXTURE_2D);

						// create and acquire a texture handle
						gl.glGenTextures (1, textureHandle, 0);
						// cache texture
						textureName = textureHandle [0];
						gl.glBindTexture (GL10.GL_TEXTURE_2D, textureName);
						// clamp to edge
						gl.glTexParameterx (GL10.GL_TEXTURE_2D,
						                    GL10.GL_TEXTURE_WRAP_S,
						                    GL10.GL_CLAMP_TO_EDGE);
						gl.glTexParameterx (GL10.GL_TEXTURE_2D,
						                    GL10.GL_TEXTURE_WRAP_T,
						                    GL10.GL_CLAMP_TO_EDGE);

						// disable mipmap generation where supported
						if (gl instanceof GL11)
						{
							// The minification filter is GL_NEAREST, which uses no mipmaps.
							gl.glTexParameterx (GL10.GL_TEXTURE_2D,
							                    GL11.GL_GENERATE_MIPMAP,
							                    GL10.GL_FALSE);
						}

						// nearest filtering for minification
						gl.glTexParameterx (GL10.GL_TEXTURE_2D,
						                    GL10.GL_TEXTURE_MIN_FILTER,
						                    GL10.GL_NEAREST);
						// linear filtering for magnification
						gl.glTexParameterx (GL10.GL_TEXTURE_2D,
						                    GL10.GL_TEXTURE_MAG_FILTER,
						                    GL10.GL_LINEAR);

						// upload the bitmap
						GLUtils.texImage2D (GL10.GL_TEXTURE_2D, 0, bitmap, 0);
					}
					catch (IOException ioe)
					{
					}
				}
			}

			// upload point positions and color state
			drawSegments ();

			// prepare to draw by wiping out old geometry
			gl.glClear (GL10.GL_COLOR_BUFFER_BIT);
			// drawSegments() ran first, so the colors are in place before the clear and draw. The
			// scroll translation mirrors the 2 * scroll term in normalizeX.
			gl.glLoadIdentity ();
			// apply the new scroll
			gl.glTranslatef (scrollPosition * -2f, 0f, 0f);

			int segmentCount = this.segmentCount;
			int redrawMargin;

			// Same margin rule as drawSegments(), so both cover the same range.
			if (intensity > 1f)
			{
				// draw more
				redrawMargin = 3;
			}
			else
			{
				redrawMargin = 2;
			}

			// cull segments that are off the page
			int startPos = (findSegment (normalizeX (0f, scrollPosition, viewWidth),
                                         segmentX, segmentCount))
				- redrawMargin;

			if (startPos < 0)
			{
				startPos = 0;
			}

			int endPos =
				redrawMargin + (findSegment (normalizeX (viewWidth,
                                                         scrollPosition,
                                                         viewWidth),
                                             segmentX, segmentCount));

			if (segmentCount < endPos)
			{
				endPos = segmentCount;
			}

			// Uploads startPos * 24 bytes into the color buffer object from the packed start of
			// the client buffer. Without VBOs, the pointer covers the whole array, and
			// glDrawArrays starts at vertex 6 * startPos.
			if (useVbo)
			{
				// upload only the visible colors
				((GL11) gl).glBufferSubData (GL11.GL_ARRAY_BUFFER,
				                             startPos * 6 * 4,
				                             (endPos - startPos) * 6 * 4,
				                             colorBuffer);
			}
			else
			{
				// submit colors directly
				gl.glColorPointer (4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
			}

			// draw the mesh
			gl.glDrawArrays (GL10.GL_TRIANGLES, 6 * startPos,
			                 (endPos - startPos) * 6);
		}
	}

	/** Loads the texture named by the texture path, if any. */
	private final void loadTexture (GL10 gl)
	{
		// Same steps as the texture block in onDrawFrame.
		deleteTexture (gl);
		textureDirty = false;

		if (texturePath == null || texturePath.equals ("NONE"))
		{
			gl.glDisable (GL10.GL_TEXTURE_2D);
		}
		else
		{
			try
			{
				InputStream fis = assets.open (
					texturePath + "_map.png", AssetManager.ACCESS_STREAMING);
				Bitmap bitmap = BitmapFactory.decodeStream (fis);

				fis.close ();

				gl.glEnable (GL10.GL_TEXTURE_2D);
				gl.glGenTextures (1, textureHandle, 0);
				textureName = textureHandle [0];
				gl.glBindTexture (GL10.GL_TEXTURE_2D, textureName);
				gl.glTexParameterx (GL10.GL_TEXTURE_2D,
				                    GL10.GL_TEXTURE_WRAP_S,
				                    GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx (GL10.GL_TEXTURE_2D,
				                    GL10.GL_TEXTURE_WRAP_T,
				                    GL10.GL_CLAMP_TO_EDGE);

				if (gl instanceof GL11)
				{
					gl.glTexParameterx (GL10.GL_TEXTURE_2D,
					                    GL11.GL_GENERATE_MIPMAP,
					                    GL10.GL_FALSE);
				}

				gl.glTexParameterx (GL10.GL_TEXTURE_2D,
				                    GL10.GL_TEXTURE_MIN_FILTER,
				                    GL10.GL_NEAREST);
				gl.glTexParameterx (GL10.GL_TEXTURE_2D,
				                    GL10.GL_TEXTURE_MAG_FILTER,
				                    GL10.GL_LINEAR);

				GLUtils.texImage2D (GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
			catch (IOException ioe)
			{
			}
		}
	}

	/** Allocates the buffers and per-segment arrays on first use. */
	private final void allocateBuffers ()
	{
		// Same capacity rule as in onDrawFrame: arrays are sized once, and segments must stay
		// below this value.
		int subdivisions = (int) ((heightScale + 0.1f) * 160f) + 2;
		int allocCount = subdivisions * 48;

		if (colorBuffer == null)
		{
			ByteOrder order = ByteOrder.nativeOrder ();

			if (useVbo)
			{
				colorBuffer = ByteBuffer.allocate (allocCount / 2).order (order);
				vertexBuffer = ByteBuffer.allocate (allocCount).order (order);
				texCoordBuffer = ByteBuffer.allocate (allocCount).order (order);
			}
			else
			{
				colorBuffer = ByteBuffer.allocateDirect (allocCount / 2).order (order);
				vertexBuffer = ByteBuffer.allocateDirect (allocCount).order (order);
				texCoordBuffer = ByteBuffer.allocateDirect (allocCount).order (order);
			}

			colorInts = colorBuffer.asIntBuffer ();
			angles = new float [subdivisions];
			segmentActive = new boolean [subdivisions];
			segmentEnergy = new float [subdivisions];
			segmentAlpha = new float [subdivisions];
			segmentX = new float [subdivisions + 1];
			vertexColors = new int [subdivisions * 6];
		}
	}

	/** Rebuilds the segment bounds and uploads the strip geometry. */
	private final void rebuildMesh (GL10 gl)
	{
		allocateBuffers ();

		int segments = (int) (pointCount * widthScale);
		segmentCount = segments;
		int byteCount = segments * 48;

		ByteBuffer vertices = vertexBuffer;
		ByteBuffer texels = texCoordBuffer;

		segmentPixels = 240f / segments;
		segmentWidth = 4f / segments;
		// Example: segmentWidth 0.1 at 320 px gives 20 / 8 = 2.5, so spread 2 and falloff 1/3.
		spread = (int) (20f / (segmentWidth / 4f * viewWidth));
		falloff = 1f / (spread + 1);

		float width = segmentWidth;
		Random random = new Random (startTime);
		float x = 0f;

		for (int i = 0; i < segments + 1; i++)
		{
			segmentEnergy [i] = 1f;
			segmentActive [i] = false;
			float r = random.nextFloat ();
			float w;

			if (flatten)
			{
				w = width;
			}
			else if (i % 2 != 1 && i != segments - 1)
			{
				// Even segments other than the last get 0.7 to 1.3 times the base width.
				w = (1f - (r - 0.5f) * 0.6f) * width;
			}
			else
			{
				// Brings the next boundary back onto the grid at (i + 1) * width.
				w = (i + 1) * width - x;
			}

			float next = w + x;
			segmentAlpha [i] = 1f - r * 0.22f;
			segmentX [i] = x;
			angles [i] = random.nextFloat () * 360f;
			x = next;
		}

		// With mirror set, the strips start at y = 4, the bottom edge of the view.
		float y = mirror ? 4f : 0f;

		for (int i = 0; i < segments; i++)
		{
			float x0 = segmentX [i], x1 = segmentX [i + 1];
			float top = 4f + random.nextFloat () * 0.22f;

			vertices.putFloat (x0).putFloat (y);
			texels.putFloat (0f).putFloat (0f);
			vertices.putFloat (x1).putFloat (y);
			texels.putFloat (1f).putFloat (0f);
			vertices.putFloat (x1).putFloat (top);
			texels.putFloat (1f).putFloat (1f);
			vertices.putFloat (x1).putFloat (top);
			texels.putFloat (1f).putFloat (1f);
			vertices.putFloat (x0).putFloat (top);
			texels.putFloat (0f).putFloat (1f);
			vertices.putFloat (x0).putFloat (y);
			texels.putFloat (0f).putFloat (0f);
		}

		vertices.rewind ();
		texels.rewind ();

		if (useVbo)
		{
			GL11 vbo = (GL11) gl;
			int [] handles =
				{
					colorData, texCoords, vertexData
				};

			// Zero means the names were never generated or were reset for a new context.
			if (vertexData == 0)
			{
				vbo.glGenBuffers (3, handles, 0);
				colorData = handles [0];
				texCoords = handles [1];
				vertexData = handles [2];
			}

			vbo.glBindBuffer (GL11.GL_ARRAY_BUFFER, texCoords);
			vbo.glBufferData (GL11.GL_ARRAY_BUFFER, byteCount,
			                  texels, GL11.GL_STATIC_DRAW);
			vbo.glTexCoordPointer (2, GL10.GL_FLOAT, 0, 0);
			vbo.glBindBuffer (GL11.GL_ARRAY_BUFFER, vertexData);
			vbo.glBufferData (GL11.GL_ARRAY_BUFFER, byteCount,
			                  vertices, GL11.GL_STATIC_DRAW);
			vbo.glVertexPointer (2, GL10.GL_FLOAT, 0, 0);
			// Left bound so the per-frame color upload targets this buffer.
			vbo.glBindBuffer (GL11.GL_ARRAY_BUFFER, colorData);
			vbo.glBufferData (GL11.GL_ARRAY_BUFFER, byteCount / 2,
			                  null, GL11.GL_DYNAMIC_DRAW);
			vbo.glColorPointer (4, GL10.GL_UNSIGNED_BYTE, 0, 0);
		}
		else
		{
			gl.glVertexPointer (2, GL10.GL_FLOAT, 0, vertices);
			gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, texels);
		}

		needsRebuild = false;
	}

	/** Deletes the GL texture handle. */
	private final void deleteTexture (GL10 gl)
	{
		// Zero means no texture is held.
		if (textureName != 0)
		{
			int [] handle = textureHandle;

			// glDeleteTextures takes an array, so the name is copied into the handle array.
			handle [0] = textureName;
			// disassociate and release
			gl.glBindTexture (GL10.GL_TEXTURE_2D, 0);
			gl.glDeleteTextures (1, handle, 0);
			textureName = 0;
		}
	}

	/** Cached assets pointer for initializing the texture. */
	private static AssetManager assets = null;
}
