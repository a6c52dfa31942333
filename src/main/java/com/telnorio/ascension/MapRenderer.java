/*
 * Draws a row of textured vertical strips (segments) with additive blending, recoloring each
 * visible strip every frame through a swappable effect and dimming strips under touch pointers.
 * The synchronized setters only record values or raise the geometryDirty, mapDirty and
 * ditherChanged flags. The synchronized drawFrame applies them on the GL thread in order: GL
 * state, geometry, texture, colors, then draws only the visible range. onSurfaceCreated drops old
 * GL names and marks everything dirty, and onSurfaceChanged sets the projection and the aspect
 * factors used by the next rebuild. Geometry lives in VBOs on GL11 contexts and in direct client
 * buffers otherwise.
 */
package com.telnorio.ascension;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * OpenGL ES renderer
 */
final class MapRenderer extends BaseRenderer
{
	/**
	 * Per-vertex colors, with red and blue swapped for GL
	 */
	private int[] vertexColors;

	/**
	 * Brightness of each segment
	 */
	private float[] brightness;

	/**
	 * Left edge of each segment, followed by the right edge of the last one
	 */
	private float[] positions;

	/**
	 * Alpha of each segment, lowered by touches and restored over time
	 */
	private float[] alphas;

	/**
	 * The selected effect mode
	 */
	private int mode = -1;

	/**
	 * The effect that computes the segment colors
	 */
	private RenderBase effect = null;

	/**
	 * Whether the screen is currently touched
	 */
	private boolean touching = false;

	/**
	 * Per segment, whether the latest touch event dims it; updateColors does not restore the alpha
	 * of a flagged segment.
	 */
	private boolean[] touched;

	/**
	 * Phase in 0..1 handed to the effect; it rises while touching and falls otherwise at 0.002 per
	 * ms, so a full swing takes 500 ms.
	 */
	private float fade = 0;

	/**
	 * Set by setOffset; drawFrame shifts the view by -2 * scrollX drawing units, and it is passed
	 * to scaleAndOffset to locate visible and touched segments.
	 */
	public float scrollX = 0;

	/**
	 * Surface width in pixels; starting at 1 keeps the spreadRadius divisor nonzero before the
	 * first onSurfaceChanged.
	 */
	private int viewWidth = 1;

	/**
	 * Seeds the segment randomness and is the origin of effect.offset; fixed at construction, so
	 * every rebuild with the same count gives the same layout.
	 */
	private long startTime = 0;
	/**
	 * Clock readings of this frame and the previous one; their difference drives the fade and the
	 * alpha recovery.
	 */
	private long now;
	private long previousTime;

	/**
	 * Vertex coordinates
	 */
	private ByteBuffer vertexBuffer = null;

	/**
	 * Vertex colors
	 */
	private ByteBuffer colorBuffer = null;

	/**
	 * Int view of the vertex colors
	 */
	private IntBuffer colorView = null;

	/**
	 * Texture coordinates
	 */
	private ByteBuffer texCoordBuffer = null;

	/**
	 * Whether VBOs are used
	 */
	private boolean useVbo = false;

	/**
	 * The VBO id of the vertex data
	 */
	private int vertexVbo = 0;

	/**
	 * The VBO id of the texture coordinate data
	 */
	private int texCoordVbo = 0;

	/**
	 * The VBO id of the color data
	 */
	private int colorVbo = 0;

	/**
	 * Scales the elapsed milliseconds into the effect offset
	 */
	private float timeScale = 1.0F / 64;

	private float[] tempRgb = new float[3];

	/**
	 * Random starting angle of each segment
	 */
	private float[] angles = null;

	/**
	 * Scale handed to the effect
	 */
	private float segmentLength = 0;

	/**
	 * Static, so each construction replaces it for every instance.
	 */
	private static AssetManager assets = null;

	/**
	 * Pre-allocated pair of colors filled by the effect
	 */
	private int[] colorPair = new int[2];

	/**
	 * The custom brightness value
	 */
	private float intensity = 1;

	/**
	 * Whether the texture should be reloaded
	 */
	private boolean mapDirty = false;

	/**
	 * For glGenTextures and glDeleteTextures
	 */
	private int[] textureIds = new int[1];

	/**
	 * The current texture name
	 */
	private int textureId = 0;

	/**
	 * The current map name
	 */
	private String mapName = null;

	/**
	 * The current OpenGL context
	 */
	private GL10 gl = null;

	/**
	 * Whether dithering is enabled
	 */
	private boolean dither = true;

	/**
	 * Whether the GL state must be set up again
	 */
	private boolean ditherChanged = false;

	/**
	 * The number of segments
	 */
	private int pointCount = 0;

	/**
	 * The requested number of segments
	 */
	private int targetCount = -1;

	/**
	 * Segment capacity of the allocated buffers
	 */
	private int lastCount = -1;

	/**
	 * Multiplier on the requested column count: width / height in landscape, 1 in portrait.
	 */
	private float aspectScale = 1;

	/**
	 * Long side over short side; sets buffer capacity to (int) (160 * (viewScale + 0.1)) + 2
	 * segments.
	 */
	private float viewScale = 1;

	/**
	 * Whether the geometry should be rebuilt
	 */
	private boolean geometryDirty = true;

	/**
	 * Segments dimmed on each side of a touched segment.
	 */
	private int spreadRadius = 2;

	/**
	 * Nominal segment width, 4 / pointCount, so all segments span x 0 to 4.
	 */
	private float segmentWidth;

	/**
	 * Alpha factor step, 1 / (spreadRadius + 1).
	 */
	private float falloff = 0.5F;

	/**
	 * Once set, drawFrame, setTexture and the surface callbacks do nothing.
	 */
	private boolean released = false;


	/**
	 * Both clock readings start at startTime, so the first frame's delta is the time from
	 * construction to that frame.
	 */
	private MapRenderer(Context context)
	{
		this.startTime = SystemClock.elapsedRealtime();
		this.now = this.startTime;
		this.previousTime = this.now;

		assets = context.getAssets();
	}

	/**
	 * Configure the GL state
	 */
	private static final void setupGlState(GL10 gl, boolean dither)
	{
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		if (dither)
		{
			gl.glEnable(GL10.GL_DITHER);
		}
		else
		{
			gl.glDisable(GL10.GL_DITHER);
		}

		// Additive blending
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE, GL_ONE the source is simply added, so the alpha byte of the color array
		// does not affect blending.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);

		gl.glDisable(GL10.GL_ALPHA_TEST);

		// Disable the depth buffer
		gl.glDisable(GL10.GL_DEPTH_TEST);

		// The three client arrays stay enabled because every draw supplies vertices, texture
		// coordinates and colors.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	/**
	 * Loads a new texture for the current map name
	 */
	private final void loadTexture(GL10 gl)
	{
		deleteTexture(gl);

		// Cleared before loading, so a missing asset is not retried every frame. Only a new
		// setTexture marks the map dirty again.
		this.mapDirty = false;
		// The literal name NONE, or null, turns texturing off instead of loading "<name>_map.png".
		if (mapName != null && !mapName.equals("NONE"))
		{
			try
			{
				InputStream is = assets.open(mapName + "_map.png", AssetManager.ACCESS_STREAMING);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();

				gl.glEnable(GL10.GL_TEXTURE_2D);

				gl.glGenTextures(1, this.textureIds, 0);

				textureId = textureIds[0];

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
						GL11.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
						GL11.GL_CLAMP_TO_EDGE);
				if (gl instanceof GL11)
				{
					// GL_GENERATE_MIPMAP is a GL11 parameter, so it is set only on GL11 contexts;
					// GL_NEAREST minification needs no mipmaps.
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, 0);
				}
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
			catch (IOException ex)
			{}
		}
		else
		{
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	/**
	 * Deletes any existing texture
	 */
	private final void deleteTexture(GL10 gl)
	{
		if (textureId != 0)
		{
			textureIds[0] = textureId;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			gl.glDeleteTextures(1, textureIds, 0);
			textureId = 0;
		}
	}

	/**
	 * Builds the segment geometry, allocating the buffers if needed
	 */
	private final void rebuildGeometry(GL10 gl)
	{
		final int depth = 2;

		// For example, a 1080x1920 surface gives viewScale 1.777..., so (int) (160 * 1.8777...) +
		// 2 = 302 segments of capacity.
		final int totalCount = (int) (160 * (viewScale + 0.1F)) + depth;

		// 6 vertices of 2 floats is 48 bytes per segment; colors need half that, 4 bytes per
		// vertex.
		final int stride = 8 * 3 * 2;
		this.lastCount = totalCount;
		// Buffers are allocated while colorBuffer is null, and again when the count changes.
		if (this.colorBuffer == null || this.positions.length != totalCount + 1)
		{
			final int minimumSize = stride * totalCount;

			ByteOrder order = ByteOrder.nativeOrder();

			if (useVbo)
			{
				colorBuffer = ByteBuffer.allocate(minimumSize / 2).order(
						order);
				this.vertexBuffer = ByteBuffer.allocate(minimumSize).order(
						order);
				this.texCoordBuffer = ByteBuffer.allocate(minimumSize).order(
						order);
			}
			else
			{
				colorBuffer = ByteBuffer.allocateDirect(minimumSize / 2)
						.order(order);
				this.vertexBuffer = ByteBuffer.allocateDirect(minimumSize)
						.order(order);
				this.texCoordBuffer = ByteBuffer.allocateDirect(minimumSize)
						.order(order);
			}

			this.colorView = this.colorBuffer.asIntBuffer();

			angles = new float[totalCount];
			this.touched = new boolean[totalCount];
			this.alphas = new float[totalCount];
			this.brightness = new float[totalCount];
			this.positions = new float[totalCount + 1];
			this.vertexColors = new int[totalCount * 3 * 2];
		}

		// Actual segment count; for example 10 columns on a 1920x1080 surface give (int) (10 *
		// 1.777...) = 17.
		int targetCount = (int) (this.targetCount * aspectScale);

		this.pointCount = targetCount;
		int limit = stride * targetCount;

		ByteBuffer vertexBuffer = this.vertexBuffer;
		ByteBuffer texCoordBuffer = this.texCoordBuffer;

		// Scale handed to the effect, 240 / count.
		this.segmentLength = 2f * 120 / targetCount;

		this.segmentWidth = 2F * 2 / targetCount;

		// For example, segmentWidth 0.1 and viewWidth 400 give 20 / 10 = 2, so falloff is 1/3.
		this.spreadRadius = (int) (10F * 2 / (segmentWidth / 4 * viewWidth));
		this.falloff = 1F / (spreadRadius + 1);

		float segmentWidth = this.segmentWidth;
		// Seeding with startTime makes each rebuild with the same count produce the same widths,
		// brightness, angles and heights.
		Random random = new Random(startTime);

		float[] angles = this.angles;
		float[] positions = this.positions;
		float[] brightness = this.brightness;
		float[] alphas = this.alphas;
		boolean[] touched = this.touched;

		int i;
		positions[0] = 0;
		for (i = 0; i < targetCount; ++i)
		{
			alphas[i] = 1f;
			touched[i] = false;

			float integer = random.nextFloat();

			// Odd segments and the last one end on the regular grid, the
			// others get a randomized width
			positions[i + 1] = positions[i]
					+ (i % 2 == 1 || i == targetCount - 1 ? ((i + 1) * segmentWidth)
							- positions[i]
							: segmentWidth
									* (1.0F - ((integer - 0.5F) * 0.6F)));
			// Brightness falls in 0.78..1, sharing the random value that set the width.
			brightness[i] = 1F - 0.22F * integer;

			angles[i] = (random.nextFloat() * 360F);
		}

		// The last edge is pinned to exactly 4, the right end of the strip range.
		positions[targetCount] = 4;

		for (i = 0; i < targetCount; ++i)
		{
			float left = positions[i];
			float right = positions[i + 1];
			// Far end of a strip, 4 to 4.22; the projection shows y 0 to 4, so the texture's t = 1
			// edge falls a random distance off screen.
			float middle = 4F + 0.22F * random.nextFloat();

			// Two triangles per segment
			vertexBuffer
					.putFloat(left).putFloat(0);
			texCoordBuffer.putFloat(0).putFloat(0);
			vertexBuffer
					.putFloat(right).putFloat(0);
			texCoordBuffer.putFloat(1).putFloat(0);
			vertexBuffer
					.putFloat(right).putFloat(middle);
			texCoordBuffer.putFloat(1).putFloat(1);
			vertexBuffer
					.putFloat(right).putFloat(middle);
			texCoordBuffer.putFloat(1).putFloat(1);
			vertexBuffer
					.putFloat(left).putFloat(middle);
			texCoordBuffer.putFloat(0).putFloat(1);
			vertexBuffer
					.putFloat(left).putFloat(0);
			texCoordBuffer.putFloat(0).putFloat(0);
		}

		// Rewind resets the position to 0 for GL to read from the start; the limit stays at
		// capacity, so limit bytes are uploaded explicitly.
		vertexBuffer.rewind();
		texCoordBuffer.rewind();

		if (useVbo)
		{
			GL11 gl11 = (GL11) gl;
			int[] temp = new int[] {this.colorVbo,this.texCoordVbo,this.vertexVbo};

			// Names are generated only while vertexVbo is 0; onSurfaceCreated zeroes it so a new
			// context gets fresh names.
			if (this.vertexVbo == 0)
			{
				gl11.glGenBuffers(3, temp, 0);
				this.colorVbo = temp[0];
				this.texCoordVbo = temp[1];
				this.vertexVbo = temp[2];
			}

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.texCoordVbo);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, limit, texCoordBuffer,
					GL11.GL_STATIC_DRAW);
			gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vertexVbo);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, limit, vertexBuffer,
					GL11.GL_STATIC_DRAW);
			gl11.glVertexPointer(2, GL11.GL_FLOAT, 0, 0);

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.colorVbo);
			// Only sized here at limit / 2 bytes; its contents arrive each frame through
			// glBufferSubData.
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, limit / 2, null,
					GL11.GL_DYNAMIC_DRAW);
			// colorVbo is bound last, and drawFrame's glBufferSubData writes to the bound
			// GL_ARRAY_BUFFER, so this order must hold.
			gl11.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, 0);
		}
		else
		{
			// Client pointers read the direct buffers; the color pointer is set every frame in
			// drawFrame.
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		}

		this.geometryDirty = false;
	}

	/**
	 * Free as many resources as possible
	 */
	@SuppressWarnings("unused")
	private void releaseResources()
	{
		synchronized (this)
		{
			// Set under the lock so the synchronized callers see it before the fields below are
			// cleared.
			this.released = true;
		}

		// The last context recorded by drawFrame or a surface callback.
		GL10 gl = this.gl;

		deleteTexture(gl);
		if (useVbo)
		{
			this.vertexBuffer = null;
			this.texCoordBuffer = null;
			this.colorBuffer = null;
			this.colorView = null;

			int[] temp = new int[] {this.vertexVbo,this.colorVbo,this.texCoordVbo};
			GL11 gl11 = (GL11) gl;
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glDeleteBuffers(3, temp, 0);
		}
		effect = null;
		this.gl = null;
		this.textureIds = null;

		this.brightness = null;
		this.positions = null;
		this.alphas = null;
		this.touched = null;
		this.tempRgb = null;
		this.angles = null;
		this.colorPair = null;

		this.mapName = null;
	}

	/**
	 * Updates the color data with a time-based pattern
	 */
	private final void updateColors()
	{
		if (this.effect != null && this.colorBuffer != null)
		{
			IntBuffer view = this.colorView;
			final int count = pointCount;

			// 0.002 per ms: a 16 ms frame moves fade and each recovering alpha by 0.032.
			float delta = (this.now - this.previousTime) * 0.002F;
			this.fade += this.touching ? delta : -delta;

			if (this.fade < 0)
			{
				this.fade = 0;
			}
			else if (this.fade > 1)
			{
				this.fade = 1;
			}

			float[] positions = this.positions;
			float[] alphas = this.alphas;
			float[] brightness = this.brightness;
			boolean[] touched = this.touched;

			RenderBase effect = this.effect;

			// The effect reads its inputs from these fields; offset is elapsed ms / 64, so 6400 ms
			// gives 100.
			effect.alpha = this.intensity;
			effect.speed = this.segmentWidth;
			effect.startTime = this.now;
			effect.lastTime = this.previousTime;
			effect.phase = this.fade;
			effect.scale = this.segmentLength;
			effect.offset = (this.now - this.startTime)
					* this.timeScale;

			int[] pair = this.colorPair;

			// Only the visible segments are updated
			int start = findIndex(scaleAndOffset(0, scrollX, viewWidth), positions,
					count) - 1;

			// One extra segment on each side covers strips cut by the screen edges, clamped to
			// 0..count.
			start = start < 0 ? 0 : start;

			int exclusiveEnd = findIndex(scaleAndOffset(viewWidth, scrollX, viewWidth),
					positions, count) + 1;

			exclusiveEnd = count < exclusiveEnd ? count : exclusiveEnd;

			// Client drawing reads colorBuffer in place, so colors must sit at their segment's
			// offset; with VBOs they are packed from index 0 because drawFrame uploads from the
			// buffer start to byte offset start * 24.
			if (!useVbo)
			{
				view.position(start * 3 * 2);
			}
			else
			{
				view.rewind();
			}

			// Swap red and blue of each color
			for (int i = start; i < exclusiveEnd; ++i)
			{
				effect.render(pair, positions[i], brightness[i], i, alphas[i]);
				final int offset = (i * 3 * 2);

				// Vertices 0, 1 and 5 lie at y 0 and take the first color, vertices 2, 3 and 4 the
				// far end and the second; e.g. 0xFF112233 becomes 0xFF332211, whose bytes in a
				// little-endian buffer are 11 22 33 FF, the R, G, B, A order GL expects.
				vertexColors[offset + 5] = vertexColors[offset + 1] = vertexColors[offset] = (pair[0] & ~0xFF00FF) | (pair[0] &0xFF0000) >> 16 | (pair[0] &0xFF) << 16;
				vertexColors[offset + 4] = vertexColors[offset + 3] = vertexColors[offset + 2] = (pair[1] & ~0xFF00FF) | (pair[1] &0xFF0000) >> 16 | (pair[1] &0xFF) << 16;
			}

			view.put(vertexColors, start * 3 * 2, (exclusiveEnd - start) * 3 * 2);

			// Recovery covers every segment, visible or not; a touched segment stays dim until an
			// event clears its flag.
			for (int i = 0; i < count; ++i)
			{
				if (!touched[i] && alphas[i] < 1)
				{
					alphas[i] += delta;
					if (alphas[i] > 1)
					{
						alphas[i] = 1;
					}
				}
			}
		}
	}

	/**
	 * Allocates the buffers if they don't exist yet or are not sized for the count
	 */
	private final void allocateBuffers()
	{
		// Same sizing as rebuildGeometry; lastCount lets drawFrame compare capacity with
		// positions.length - 1.
		final int depth = 2;

		final int totalCount = (int) (160 * (viewScale + 0.1F)) + depth;

		final int stride = 8 * 3 * 2;
		this.lastCount = totalCount;
		// Reallocation replaces all per-segment arrays, so alphas and touch flags start over; the
		// caller refills them.
		if (this.colorBuffer == null || this.positions.length != totalCount + 1)
		{
			final int minimumSize = stride * totalCount;

			ByteOrder order = ByteOrder.nativeOrder();

			if (useVbo)
			{
				colorBuffer = ByteBuffer.allocate(minimumSize / 2).order(
						order);
				this.vertexBuffer = ByteBuffer.allocate(minimumSize).order(
						order);
				this.texCoordBuffer = ByteBuffer.allocate(minimumSize).order(
						order);
			}
			else
			{
				colorBuffer = ByteBuffer.allocateDirect(minimumSize / 2)
						.order(order);
				this.vertexBuffer = ByteBuffer.allocateDirect(minimumSize)
						.order(order);
				this.texCoordBuffer = ByteBuffer.allocateDirect(minimumSize)
						.order(order);
			}

			this.colorView = this.colorBuffer.asIntBuffer();

			this.angles = new float[totalCount];
			this.touched = new boolean[totalCount];
			this.alphas = new float[totalCount];
			this.brightness = new float[totalCount];
			this.positions = new float[totalCount + 1];
			this.vertexColors = new int[totalCount * 3 * 2];
		}
	}

	@Override
	public final synchronized void setOffset(float scroll)
	{
		this.scrollX = scroll;
	}

	@Override
	public final synchronized void setColumns(int count)
	{
		// Only a different count triggers a rebuild.
		if (count != this.targetCount)
		{
			this.targetCount = count;
			this.geometryDirty = true;
		}
	}

	@Override
	public final synchronized void onTouch(MotionEvent e)
	{
		// Nothing to dim until geometry has been built.
		if (this.touched != null && this.pointCount != 0)
		{
			boolean[] touched = this.touched;
			final int count = pointCount;
			for (int i = 0; i < count; ++i)
			{
				// Cleared on every event, so only segments under current pointers stay held.
				touched[i] = false;
			}

			int action = e.getAction() & MotionEvent.ACTION_MASK;
			// Masked POINTER_DOWN and POINTER_UP match neither DOWN nor MOVE, so such events, like
			// UP and CANCEL, end touching.
			touching = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);

			if (touching)
			{
				int width = this.viewWidth;
				float[] alphas = this.alphas;
				float[] positions = this.positions;
				float scroll = scrollX;

				float falloff = this.falloff;

				int pointerCount = e.getPointerCount();

				// Dim the segments around each pointer, more so near its center
				for (int p = 0; p < pointerCount; ++p)
				{
					// Starts spreadRadius segments left of the segment under pointer p.
					int index = findIndex(scaleAndOffset(e.getX(p), scroll, width),
							positions, count) - spreadRadius;

					// index < count stops at the right end and index >= 0 skips positions left of
					// segment 0.
					for (int i = -spreadRadius; i <= spreadRadius && index < count; ++i, ++index)
					{
						if (index >= 0)
						{
							// Alpha is multiplied by |i| * falloff: with radius 2 and falloff 1/3
							// the center goes to 0, its neighbours to a third and the next to two
							// thirds; repeated MOVE events compound this.
							alphas[index] *= Math.abs(i * falloff);
							touched[index] = true;
						}
					}
				}
			}
		}
	}

	@Override
	public final synchronized void setTexture(String name)
	{
		if (!this.released)
		{
			// Dirty when the name changes or either side is null; OR-ing keeps a pending reload
			// even if the name changes back before the next frame.
			this.mapDirty |= name == null || this.mapName == null || !name.equals(mapName);
			this.mapName = name;
		}
	}

	@Override
	public final synchronized void drawFrame(GL10 gl)
	{
		if (!this.released)
		{
			this.gl = gl;

			this.previousTime = this.now;
			this.now = SystemClock.elapsedRealtime();

			boolean dither = this.dither;
			if (this.ditherChanged)
			{
				setupGlState(gl, dither);
				this.ditherChanged = false;
			}

			// Geometry is rebuilt when flagged or when the capacity no longer matches positions.
			if (this.geometryDirty || this.lastCount != (this.positions.length - 1))
			{
				allocateBuffers();

				// Same steps as rebuildGeometry: 240 / count and 4 / count are its 2 * 120 / count
				// and 2 * 2 / count.
				int targetCount = (int) (this.targetCount * aspectScale);

				this.pointCount = targetCount;
				int limit = 8 * 3 * 2 * targetCount;

				ByteBuffer vertexBuffer = this.vertexBuffer;
				ByteBuffer texCoordBuffer = this.texCoordBuffer;

				this.segmentLength = 240f / targetCount;

				this.segmentWidth = 4F / targetCount;

				// For example 20 segments (segmentWidth 0.2) on a 1080 px surface: 20 / 54
				// truncates to 0, so only the pointer's own segment dims and falloff is 1.
				this.spreadRadius = (int) (20F / (segmentWidth / 4 * viewWidth));
				this.falloff = 1F / (spreadRadius + 1);

				float segmentWidth = this.segmentWidth;
				Random random = new Random(startTime);

				float[] angles = this.angles;
				float[] positions = this.positions;
				float[] brightness = this.brightness;
				float[] alphas = this.alphas;
				boolean[] touched = this.touched;

				int i;
				positions[0] = 0;
				for (i = 0; i < targetCount; ++i)
				{
					alphas[i] = 1f;
					touched[i] = false;

					float integer = random.nextFloat();

					// Odd segments and the last one end on the regular grid,
					// the others get a randomized width
					positions[i + 1] = positions[i]
							+ (i % 2 == 1 || i == targetCount - 1 ? ((i + 1) * segmentWidth)
									- positions[i]
									: segmentWidth
											* (1.0F - ((integer - 0.5F) * 0.6F)));
					brightness[i] = 1F - 0.22F * integer;

					angles[i] = (random.nextFloat() * 360F);
				}

				positions[targetCount] = 4;

				for (i = 0; i < targetCount; ++i)
				{
					float left = positions[i];
					float right = positions[i + 1];
					float middle = 4F
							+ 0.22F * random.nextFloat();

					// Two triangles per segment
					vertexBuffer
							.putFloat(left).putFloat(0);
					texCoordBuffer.putFloat(0).putFloat(0);
					vertexBuffer
							.putFloat(right).putFloat(0);
					texCoordBuffer.putFloat(1).putFloat(0);
					vertexBuffer
							.putFloat(right)
							.putFloat(middle);
					texCoordBuffer.putFloat(1).putFloat(1);
					vertexBuffer
							.putFloat(right)
							.putFloat(middle);
					texCoordBuffer.putFloat(1).putFloat(1);
					vertexBuffer
							.putFloat(left).putFloat(middle);
					texCoordBuffer.putFloat(0).putFloat(1);
					vertexBuffer
							.putFloat(left).putFloat(0);
					texCoordBuffer.putFloat(0).putFloat(0);
				}

				vertexBuffer.rewind();
				texCoordBuffer.rewind();

				if (useVbo)
				{
					GL11 gl11 = (GL11) gl;
					int[] temp = new int[] {this.colorVbo,this.texCoordVbo,this.vertexVbo};

					if (this.vertexVbo == 0)
					{
						gl11.glGenBuffers(3, temp, 0);
						this.colorVbo = temp[0];
						this.texCoordVbo = temp[1];
						this.vertexVbo = temp[2];
					}

					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.texCoordVbo);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER, limit,
							texCoordBuffer, GL11.GL_STATIC_DRAW);
					gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);

					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vertexVbo);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER, limit, vertexBuffer,
							GL11.GL_STATIC_DRAW);
					gl11.glVertexPointer(2, GL11.GL_FLOAT, 0, 0);

					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.colorVbo);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER, limit / 2, null,
							GL11.GL_DYNAMIC_DRAW);
					gl11.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, 0);
				}
				else
				{
					gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
				}

				this.geometryDirty = false;
			}

			// Cleared before loading, as in loadTexture, so a missing asset is tried once per
			// setTexture change.
			if (this.mapDirty)
			{

				deleteTexture(gl);
				this.mapDirty = false;

				if (this.mapName != null && !mapName.equals("NONE"))
				{
					try
					{
						InputStream is = assets.open(this.mapName
								+ "_map.png", AssetManager.ACCESS_STREAMING);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();

						gl.glEnable(GL10.GL_TEXTURE_2D);

						gl.glGenTextures(1, textureIds, 0);

						textureId = textureIds[0];

						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

						gl.glTexParameterx(GL10.GL_TEXTURE_2D,
								GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
						gl.glTexParameterx(GL10.GL_TEXTURE_2D,
								GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
						if (gl instanceof GL11)
						{
							gl.glTexParameterx(GL11.GL_TEXTURE_2D,
									GL11.GL_GENERATE_MIPMAP, 0);
						}
						gl.glTexParameterx(GL10.GL_TEXTURE_2D,
								GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
						gl.glTexParameterx(GL10.GL_TEXTURE_2D,
								GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

						GLUtils.texImage2D(
								GL10.GL_TEXTURE_2D /* target */,
								0 /* level */, bitmap, 0 /* border */);

					}
					catch (IOException ex)
					{}
				}
				else
				{
					gl.glDisable(GL10.GL_TEXTURE_2D);
				}
			}

			// Runs after any rebuild so pointCount and the arrays match the new geometry.
			updateColors();

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			gl.glLoadIdentity();

			// The view is 2 units wide, so scrollX 0.5 shows x 1 to 3 of the 0 to 4 strip range.
			gl.glTranslatef(-2 * scrollX, 0f, 0f);

			// Same visible range as updateColors, so the upload and draw cover exactly the colors
			// just written.
			int start = findIndex(scaleAndOffset(0, scrollX, viewWidth), positions,
					pointCount) - 1;
			start = start < 0 ? 0 : start;

			int exclusiveEnd = findIndex(scaleAndOffset(viewWidth, scrollX, viewWidth),
					positions, pointCount) + 1;

			exclusiveEnd = pointCount < exclusiveEnd ? pointCount : exclusiveEnd;

			if (useVbo)
			{
				GL11 gl11 = ((GL11) gl);
				// 24 bytes per segment, 6 vertices of 4 bytes, from the packed start of
				// colorBuffer.
				gl11.glBufferSubData(GL11.GL_ARRAY_BUFFER, start * 3 * 2 * 4, (exclusiveEnd - start) * 3 * 2 * 4, this.colorBuffer);
			}
			else
			{
				gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, this.colorBuffer);
			}

			// 6 vertices per segment, starting at the first visible one.
			gl.glDrawArrays(GL10.GL_TRIANGLES, start * 3 * 2, (exclusiveEnd - start) * 3 * 2);
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if (!this.released)
		{
			this.gl = gl;
			// Touch spread depends on the surface width, so a new width forces a
			// rebuild.
			if (width != viewWidth)
			{
				// Forces the next frame to rebuild the geometry, which also recomputes
				// spreadRadius.
				geometryDirty = true;
			}
			this.viewWidth = width;

			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			// x runs 0 to 2 across the view and y 0 at the top to 4 at the bottom.
			gl.glLoadIdentity();
			// Orthographic projection
			gl.glOrthof(0f, 2f, 4f, 0f, -1f, 1f);

			// For example 1080x1920 gives aspectScale 1 and viewScale 1.777..., while 1920x1080
			// gives 1.777... for both.
			float scale = (float) width / height;
			if (width < height)
			{
				aspectScale = 1;
				viewScale = (float) height / width;
			}
			else
			{
				aspectScale = scale;
				viewScale = scale;
			}

			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (!this.released)
		{
			this.gl = gl;

			// A new context invalidates old texture and buffer names, so the ids are dropped without
			// deleting them, and the map and geometry are rebuilt on the next frame.
			textureId = 0;
			mapDirty = true;
			vertexVbo = 0;
			geometryDirty = true;

			boolean dither = this.dither;
			setupGlState(gl, dither);

			gl.glClearColor(0f, 0f, 0f, 1f);

			// useVbo is only ever set to true, here.
			if (gl instanceof GL11)
			{
				this.useVbo = true;
			}
		}
	}

	@Override
	public final synchronized void setDither(boolean dither)
	{
		// Flags a GL state update only when the value differs; one already pending is kept.
		this.ditherChanged |= dither != this.dither;
		this.dither = dither;
	}

	@Override
	public final synchronized void setBrightness(float intensity)
	{
		// Clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
		this.intensity = intensity < 0 ? 0 : 1 < intensity ? 1 : intensity;
	}

	@Override
	public final synchronized void setStyle(int style)
	{
		// Only a change creates a new effect; the initial mode -1 makes the first call always
		// create one.
		if (this.mode != style)
		{
			this.mode = style;
			switch (style)
			{
				// Style 2 selects GlowRenderer; every other value selects SwirlRenderer.
				case 2:
					effect = new GlowRenderer();
					break;
				default:
					effect = new SwirlRenderer();
					break;
			}
		}
	}

	/**
	 * Lifecycle hooks do nothing here; state changes arrive only through the setters and GL
	 * callbacks above.
	 */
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

}
