/*
 * Draws a horizontal strip of coloured quads, called points, with OpenGL ES 1.x and animates each
 * point's colours through an effect object chosen by setStyle. Setters called from other threads
 * store settings under the object lock and raise dirty flags. onDrawFrame applies those flags on
 * the GL thread, rebuilds geometry through rebuildGeometry when needed, calls stepEffect to fill
 * per-vertex colours for the visible index range, and then draws that range. onTouch turns pointer
 * x positions into point indices and queues them; stepEffect consumes the queue, dimming nearby
 * points whose alpha then recovers. onSurfaceCreated and onSurfaceChanged must run before drawing,
 * and onSurfaceDestroyed on the current context makes the GL callbacks return early from then on.
 */
package com.telnorio.ascension;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The object monitor guards state shared between the callers of the setters and onTouch and the GL
 * thread running onDrawFrame; synchronized blocks nest because Java monitors are reentrant.
 */
final class AscRenderer implements Renderer {

	/* board rendering */
	public static final int STYLE_NONE = -1;
	public static final int STYLE_SWIRL = 0;
	public static final int STYLE_RIPPLE = 1;
	public static final int STYLE_GLOW = 2;
	public static final int STYLE_PULSE = 3;
	/**
	 * Starting at STYLE_NONE means the first setStyle call with any other value creates an effect.
	 * Until then effect is null, and stepEffect produces no colours.
	 */
	private int effectType = STYLE_NONE;
	private RenderBase effect = null;

	private boolean smooth = true;
	private boolean touchDown = false;
	/**
	 * Kept between 0 and 1; it rises while a pointer is down and falls otherwise, at the same
	 * per-millisecond rate as alpha recovery, and is passed to the effect as phase.
	 */
	private float fadeLevel = 0f;

	/**
	 * A scroll of 1 moves the view one full view width, because both toIndexSpace and the draw
	 * translation use 2 * scroll and the projection is 2 units wide. The board spans x 0..4, so
	 * scroll 0 shows 0..2 and scroll 1 shows 2..4.
	 */
	public float scroll = 0f;
	/**
	 * Starts at 1 rather than 0 so toIndexSpace and the spreadRange formula never divide by zero
	 * before onSurfaceChanged supplies the real width.
	 */
	private int viewWidth = 1;

	/**
	 * Times are in milliseconds from SystemClock.elapsedRealtime; now and previousTime are the
	 * current and previous frame times, and startTime is reset on every geometry rebuild.
	 */
	private long startTime = 0, now, previousTime;
	private Random random = null;

	/**
	 * Direct buffers in native byte order, as the GL pointer calls require. colorBuffer views
	 * colorBytes as one packed RGBA int per vertex, six vertices per point.
	 */
	private ByteBuffer vertexBytes = null;
	private FloatBuffer vertexBuffer = null;
	private ByteBuffer colorBytes = null;
	private IntBuffer colorBuffer = null;
	private ByteBuffer texBytes = null;
	private FloatBuffer texBuffer = null;

	private boolean useVbo = false;
	/**
	 * Zero means the buffer has not been generated in the current context; onSurfaceCreated resets
	 * these to 0 when the context changes.
	 */
	private int vertexVbo = 0, texCoordVbo = 0, colorVbo = 0;

	/**
	 * The default equals setSpeed(5), since 5 * 0.003125 = 0.015625.
	 */
	private float speed = 0.015625f;

	private float[] rgb = new float[3];
	private float[] angles = null;
	private float spread = 0f;
	/**
	 * effect.render writes two colours here: [0] for the three vertices on the y0 edge of a quad
	 * and [1] for the three on the y1 edge.
	 */
	private int[] colorPair = new int[2];

	private boolean fixedColor = false;
	/**
	 * Filled by Color.colorToHSV, so it holds hue, saturation and value, which are copied into the
	 * effect's fixedRgb unchanged.
	 */
	private float[] fixedHsv = new float[3];

	private boolean blend = false;
	private float[] blendHsv = new float[3];
	private float brightness = 1f;

	private boolean clearDirty = false;
	private float[] clearColor = new float[3];

	private boolean blendDirty = false;
	private boolean blendAlt = false;

	private boolean textureDirty = false;
	private int[] textureIds = new int[1];
	private int textureId = 0;

	/**
	 * Starts true so the first frame builds geometry; setters that change layout set it again, and
	 * rebuildGeometry clears it.
	 */
	private boolean geometryDirty = true;
	private int allocatedCount = -1;
	private int pointCount = 0;
	/**
	 * Stays -1 until setColumns is called; pointCount is derived as targetCount * aspectScale.
	 */
	private int targetCount = -1;
	private float aspectScale = 1f, viewScale = 1f;

	/* board geometry */
	private int spreadRange = 2;
	/**
	 * Multiplier step between neighbours in a touch window; rebuildGeometry sets it to 1 /
	 * (spreadRange + 1).
	 */
	private float falloff = 0.5f;
	/**
	 * Regular spacing between points; the board is 4 units wide, so step = 4 / pointCount.
	 */
	private float step;
	/**
	 * Clamped to 0..2 by setOverlap. Values up to 1 stretch each quad toward its neighbours; above
	 * 1 the layout switches to quads spanning neighbouring points and the visible range grows by
	 * one point on each side.
	 */
	private float shift = 0f;
	private boolean flat = false;
	private boolean fixedDepth = false;
	private boolean flip = false;
	private boolean randomFlip = false;
	private float[] alphas;
	private boolean[] settled;
	private float[] quad = new float[12];
	private float[] xPositions;
	private float[] pointScale;
	/**
	 * Identical for every quad: u runs 0 to 1 from the x0 edge to the x1 edge, and v runs 0 to 1
	 * from the y0 edge to the y1 edge, so a flipped quad shows the texture upside down.
	 */
	private static final float[] TEX_COORDS = {
		0f, 0f, 1f, 0f, 1f, 1f,
		1f, 1f, 0f, 1f, 0f, 0f,
	};
	private int[] vertexColors;

	/* board touch effects */
	private int[] touchIndices = new int[32];
	/**
	 * Number of queued entries in touchIndices; each entry is the first index of a window of 2 *
	 * spreadRange + 1 points centred on the touched point.
	 */
	private int touchCount = 0;

	/* touch state bookkeeping */
	private int clearCountdown = 0;
	/**
	 * Pointer count of the latest down or move event; the last activePointers entries of the queue
	 * come from that event.
	 */
	private int activePointers = 0;

	/**
	 * Used for one texture load and then set to null by loadTexture, so loading another texture
	 * requires setAssetOpener to be called again.
	 */
	AssetOpener assets = null;

	private String mapName = null;
	private boolean released = false;
	/**
	 * The GL10 seen by onSurfaceCreated; a different object there means a new context whose
	 * textures and buffers must be created again.
	 */
	private GL10 glContext = null;

	/**
	 * Random is seeded with the start time, and previousTime equals now so the first frame
	 * measures elapsed time from construction.
	 */
	AscRenderer() {
		startTime = SystemClock.elapsedRealtime();
		random = new Random(startTime);
		now = startTime;
		previousTime = now;
	}

	/**
	 * Runs inside onDrawFrame's lock. It first applies pending clears and queued touches, then
	 * advances the fade, hands the frame state to the effect, generates colours for the visible
	 * points only, and finally lets every unsettled point's alpha recover.
	 */
	private void stepEffect() {
		if (effect != null && colorBytes != null) {
			synchronized (this) {
				if (clearCountdown > 0) {
					for (int i = 0; i < pointCount; ++i) {
						settled[i] = false;
					}
					--clearCountdown;
				}
			}

			synchronized (this) {
				if (touchCount != 0) {
					int latestEventStart = touchCount - activePointers;
					// Each window starts at the queued index, and j runs from -spreadRange to
					// spreadRange, so alpha is scaled by |j| * falloff. With spreadRange 2 and
					// falloff 1/3 the factors are 2/3, 1/3, 0, 1/3, 2/3, which blanks the touched
					// point. Only entries from the latest event stay settled; older entries
					// recover.
					for (int t = touchCount, idx; --t != -1;) { // iterate backwards
						idx = touchIndices[t];
						for (int j = -spreadRange; j <= spreadRange && idx < pointCount; ++j, ++idx) {
							if (idx >= 0) {
								alphas[idx] *= Math.abs(j * falloff);
								settled[idx] = latestEventStart <= t;
							}
						}
					}

					touchCount = 0;
				}
			}

			// 0.002 per millisecond means a full 0-to-1 change of fadeLevel or alpha takes 500 ms.
			float elapsed = (now - previousTime) * 0.002f;

			fadeLevel += touchDown ? elapsed : -elapsed;
			if (fadeLevel < 0f) {
				fadeLevel = 0f;
			}
			else if (fadeLevel > 1f) {
				fadeLevel = 1f;
			}

			// hand the current frame state to the effect
			effect.alpha = brightness;
			effect.speed = step;
			effect.startTime = now;
			effect.lastTime = previousTime;
			effect.phase = fadeLevel;
			effect.scale = spread;
			// Milliseconds since the last geometry rebuild, scaled by speed; at the default speed,
			// 1000 ms gives an offset of 15.625.
			effect.offset = (now - startTime) * speed;
			effect.fixedColor = fixedColor;
			if (fixedColor) {
				effect.fixedRgb[0] = fixedHsv[0];
				effect.fixedRgb[1] = fixedHsv[1];
				effect.fixedRgb[2] = fixedHsv[2];
			}
			effect.blend = blend;
			if (blend) {
				effect.blendRgb[0] = blendHsv[0];
				effect.blendRgb[1] = blendHsv[1];
				effect.blendRgb[2] = blendHsv[2];
			}

			// Quads extend past their own point when shift is nonzero, so extra points beyond each
			// screen edge are coloured; posterised quads reach two neighbours, hence 3.
			int range = shift > 1f ? 3 : 2;
			// Example: with scroll 0.25, toIndexSpace(0) gives 0.5, and findIndex returns the
			// point whose segment contains board x 0.5, less range.
			int firstIndex = findIndex(toIndexSpace(0f, scroll, viewWidth), xPositions, pointCount) - range;
			if (firstIndex < 0) {
				firstIndex = 0;
			}

			// Find the index of the right-most point in the range of interest
			// (limiting range to avoid dumping enormous amounts of data to GL)

			int lastIndex = range + findIndex(toIndexSpace(viewWidth, scroll, viewWidth), xPositions, pointCount);
			if (pointCount < lastIndex) {
				lastIndex = pointCount;
			}

			// Without VBOs the colours must sit at their vertices' own offsets, because
			// glColorPointer reads colorBytes from the start. With VBOs they are packed at the
			// start and glBufferSubData uploads them to the right offset.
			if (!useVbo) {
				colorBuffer.position(firstIndex * 6);
			}
			else {
				colorBuffer.rewind();
			}

			// In this branch each point's random angle is added to its x position, giving
			// unrelated colours to neighbours; the other branch uses x alone.
			if (!fixedColor && smooth) {
				for (int i = firstIndex; i < lastIndex; ++i) {
					effect.render(colorPair, xPositions[i] + angles[i], pointScale[i], i, alphas[i]);
					int j = i * 6;
					// The y0 edge holds vertices 0, 1 and 5, and the y1 edge holds vertices 2, 3
					// and 4, matching the quad layout built in rebuildGeometry.
					vertexColors[j + 5] = vertexColors[j + 1] = vertexColors[j] = colorPair[0];
					vertexColors[j + 4] = vertexColors[j + 3] = vertexColors[j + 2] = colorPair[1];
				}
			}
			else {
				for (int i = firstIndex; i < lastIndex; ++i) {
					effect.render(colorPair, xPositions[i], pointScale[i], i, alphas[i]);
					int j = i * 6;
					vertexColors[j + 5] = vertexColors[j + 1] = vertexColors[j] = colorPair[0];
					vertexColors[j + 4] = vertexColors[j + 3] = vertexColors[j + 2] = colorPair[1];
				}
			}
			colorBuffer.put(vertexColors, firstIndex * 6, (lastIndex - firstIndex) * 6);

			// Recovery covers all points, including off-screen ones, so points scrolled back into
			// view have continued to fade in.
			for (int i = 0; i < pointCount; ++i) {
				if (!settled[i] && alphas[i] < 1f) {
					alphas[i] += elapsed;
					if (alphas[i] > 1f) {
						alphas[i] = 1f;
					}
				}
			}
		}
	}

	private void allocateBuffers() {
		// Sized from viewScale: at viewScale 1.5, 160 * 1.6 = 256, giving 258 points, 12384 bytes
		// for vertices (12 floats of 4 bytes each per point) and half that for colours (6 ints per
		// point).
		int numRequiredVertices = 2 + (int) (160 * (viewScale + 0.1f));
		int pointDataSizeBytes = 4 * 4 * 3 * numRequiredVertices;
		ByteOrder nativeOrder = ByteOrder.nativeOrder();

		// The colour buffer only grows and keeps its contents, while the vertex and texture
		// buffers are replaced every time.
		if (colorBytes == null || colorBytes.capacity() < pointDataSizeBytes / 2) {
			colorBytes = ByteBuffer.allocateDirect(pointDataSizeBytes / 2).order(nativeOrder);
			colorBuffer = colorBytes.asIntBuffer();
		}

		vertexBytes = ByteBuffer.allocateDirect(pointDataSizeBytes).order(nativeOrder);
		vertexBuffer = vertexBytes.asFloatBuffer();
		texBytes = ByteBuffer.allocateDirect(pointDataSizeBytes).order(nativeOrder);
		texBuffer = texBytes.asFloatBuffer();

		if (angles == null || angles.length < numRequiredVertices) {
			angles = new float[numRequiredVertices];
			settled = new boolean[numRequiredVertices];
			alphas = new float[numRequiredVertices];
			pointScale = new float[numRequiredVertices];
			// One extra slot holds the end position that findIndex reads as array[length].
			xPositions = new float[numRequiredVertices + 1];
			vertexColors = new int[numRequiredVertices * 3 * 2];
		}
		allocatedCount = numRequiredVertices;
	}

	/**
	 * The dirty flag is cleared before loading, so a missing asset or stream error is not retried
	 * on every frame. The name "NONE" or a null name turns texturing off instead.
	 */
	private void loadTexture(GL10 gl) {
		deleteTexture(gl);
		textureDirty = false;
		if (mapName != null && !mapName.equals("NONE")) {
			InputStream stream = assets.open(mapName + "_map.png");
			assets = null;
			if (stream != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				try {
					stream.close();
				}
				catch (IOException e) {

					Log.w("Ascension", "Failed to close stream after reading texture asset");
					return;
				}

				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glGenTextures(1, textureIds, 0);
				textureId = textureIds[0];
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				if (gl instanceof GL11) {
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_FALSE);
				}
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				bitmap.recycle();
			}
		}
		else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	/**
	 * glDeleteTextures takes an array, so the id is copied into textureIds; the texture is unbound
	 * before deletion.
	 */
	private void deleteTexture(GL10 gl) {
		if (textureId != 0) {
			textureIds[0] = textureId;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			gl.glDeleteTextures(1, textureIds, 0);
			textureId = 0;
		}
	}

	/**
	 * Rebuilds all point layout and quad vertices from the current settings, using a Random
	 * reseeded from the rebuild time. Buffers are sized from viewScale and counts come from
	 * targetCount * aspectScale; with VBOs the data is uploaded to GL and the client-side copies
	 * are dropped.
	 */
	private void rebuildGeometry(GL10 gl) {
		int numRequiredVertices = 2 + (int) (160 * (viewScale + 0.1f));
		int pointDataSizeBytes = 4 * 4 * 3 * numRequiredVertices;
		ByteOrder nativeOrder = ByteOrder.nativeOrder();

		// reallocate buffers
		if (colorBytes == null || colorBytes.capacity() < pointDataSizeBytes / 2) {
			colorBytes = ByteBuffer.allocateDirect(pointDataSizeBytes / 2).order(nativeOrder);
			colorBuffer = colorBytes.asIntBuffer();
		}
		vertexBytes = ByteBuffer.allocateDirect(pointDataSizeBytes).order(nativeOrder);
		vertexBuffer = vertexBytes.asFloatBuffer();
		texBytes = ByteBuffer.allocateDirect(pointDataSizeBytes).order(nativeOrder);
		texBuffer = texBytes.asFloatBuffer();
		if (angles == null || angles.length < numRequiredVertices) {
			angles = new float[numRequiredVertices];
			settled = new boolean[numRequiredVertices];
			alphas = new float[numRequiredVertices];
			pointScale = new float[numRequiredVertices];
			xPositions = new float[numRequiredVertices + 1];
			vertexColors = new int[numRequiredVertices * 3 * 2];
		}
		allocatedCount = numRequiredVertices;

		// Resetting startTime restarts the effect offset at 0, and the same value seeds Random, so
		// the layout below follows from this one number.
		startTime = now;
		pointCount = (int) (targetCount * aspectScale);
		int dataSizeBytes = 48 * pointCount;
		vertexBuffer.rewind();
		texBuffer.rewind();

		spread = 240f / pointCount;
		step = 4f / pointCount;

		// number of neighbouring points affected by a touch, and how fast the effect falls off
		spreadRange = (int) (20f / (step / 4f * viewWidth));
		falloff = 1f / (spreadRange + 1);

		random.setSeed(startTime);

		float xPosition = 0f;
		// One position more than pointCount is written, so the final slot is the end position at
		// pointCount * step, that is 4.
		for (int i = 0; i < pointCount + 1; ++i) {
			alphas[i] = 1f;
			settled[i] = false;

			float offset = random.nextFloat();

			float nextStep;
			if (flat) {
				nextStep = step;
			}
			else if ((i % 2) == 1 || i == pointCount - 1) {
				// Every other point (and the last one) snaps back onto the regular grid,
				// so the random offsets never accumulate.
				nextStep = ((i + 1) * step) - xPosition;
			}
			else {
				// offset in 0..1 gives a step between 1.3 and 0.7 times the regular step.
				nextStep = (1f - (0.6f * (offset - 0.5f))) * step;
			}

			// Point scales range from 0.78 to 1.
			pointScale[i] = 1f - (0.22f * offset);
			xPositions[i] = xPosition;
			angles[i] = 360f * random.nextFloat();
			xPosition += nextStep;
		}

		float localShift = shift;
		boolean isPosterised = localShift > 1f;
		// Above 1, the fractional part beyond 1 is the stretch applied toward the second neighbour
		// on each side.
		if (isPosterised) {
			localShift -= 1f;
		}
		boolean localFlip = flip;
		// for each point, generate quad vertices
		for (int i = 0; i < pointCount; ++i) {
			if (randomFlip) {
				localFlip = random.nextBoolean();
			}

			float y0, y1;
			if (localFlip) {
				y0 = 4f;
				y1 = 0f;
			}
			else {
				y0 = 0f;
				y1 = 4f;
			}

			// The quad's left and right edges are widened towards the neighbouring points
			// by the shift amount.
			float x0, x1;

			// A posterised quad spans from x[i-1] to x[i+2], stretched further toward x[i-2] and
			// x[i+3] by localShift. Near the ends, missing neighbours are replaced by
			// extrapolation in multiples of step.
			if (isPosterised) {
				if ((i + 1) + 1 < pointCount) {
					x1 = xPositions[(i + 1) + 1];
					x1 += (xPositions[(i + 1) + 2] - x1) * localShift;
				}
				else if ((i + 1) + 1 == pointCount) {
					x1 = xPositions[(i + 1) + 1] + (step * localShift);
				}
				else {
					x1 = 4f + (step * (1f + localShift));
				}
				if ((i - 1) > 0) {
					x0 = xPositions[i - 1];
					x0 += (xPositions[(i - 1) - 1] - x0) * localShift;
				}
				else if ((i - 1) == 0) {
					x0 = xPositions[(i - 1)] - (step * localShift);
				}
				else {
					x0 = (step * (i - 1)) * localShift;
				}

			}
			else {
				// Example with shift 0.5: the quad runs from midway between x[i-1] and x[i] to
				// midway between x[i+1] and x[i+2], so neighbouring quads overlap.
				x0 = xPositions[i];
				if (i + 1 < pointCount) {
					x1 = xPositions[i + 1] + ((xPositions[i + 2] - xPositions[i + 1]) * localShift);
				}
				else {
					x1 = 4f + (step * localShift);
				}
				if (i > 0) {
					x0 += (xPositions[i - 1] - x0) * localShift;
				}
				else if (i == 0) {
					x0 -= (step * localShift);
				}
			}

			// The projection puts y 0 at the top and y 4 at the bottom, so a free depth pushes the
			// far edge up to 0.38 units past the screen edge by a random amount.
			if (!fixedDepth) {
				if (localFlip) {
					y1 = -0.38f * random.nextFloat();
				}
				else {
					y1 = 4f + (0.38f * random.nextFloat());
				}
			}

			// two triangles: (x0,y0) (x1,y0) (x1,y1) and (x1,y1) (x0,y1) (x0,y0)
			quad[0] = x0;
			quad[1] = quad[11] = y0;
			quad[2] = quad[4] = x1;
			quad[3] = y0;
			quad[5] = quad[7] = y1;
			quad[6] = x1;
			quad[10] = quad[8] = x0;
			quad[9] = y1;

			// Twelve floats per point: three x,y pairs for each of the two triangles.
			vertexBuffer.put(quad, 0, 2 * 3 * 2);
			texBuffer.put(TEX_COORDS, 0, 2 * 3 * 2);
		}
		vertexBuffer.rewind();
		texBuffer.rewind();

		if (useVbo) {
			GL11 gl11 = (GL11) gl;
			// The order colour, texture, vertex matches the assignments after glGenBuffers.
			int[] vbos = {colorVbo, texCoordVbo, vertexVbo};

			if (vertexVbo == 0) {
				gl11.glGenBuffers(3, vbos, 0);
				colorVbo = vbos[0];
				texCoordVbo = vbos[1];
				vertexVbo = vbos[2];
			}

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordVbo);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, dataSizeBytes, texBytes, GL11.GL_STATIC_DRAW);
			// With a buffer bound, the last pointer argument is a byte offset into that buffer
			// instead of client memory.
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexVbo);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, dataSizeBytes, vertexBytes, GL11.GL_STATIC_DRAW);
			gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);

			// The colour buffer is bound last and left bound, so glBufferSubData in onDrawFrame
			// writes to it. It is allocated empty with DYNAMIC_DRAW because its contents change
			// every frame.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorVbo);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, dataSizeBytes / 2, null, GL11.GL_DYNAMIC_DRAW);
			gl11.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, 0);

			texBytes = null;
			vertexBytes = null;
		}
		else {
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBytes);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBytes);
		}

		geometryDirty = false;
	}

	/**
	 * Clears settled flags on the next frame and lets the fade level fall, as if no pointer were
	 * down.
	 */
	public final void resume() {
		clearCountdown = 1;
		touchDown = false;
	}

	/** Converts a screen x coordinate into board space, caching the scale for the last view width. */
	private static float toIndexSpace(float screenX, float scroll, int viewWidth) {
		if (viewWidth != cachedSize) {
			cachedScale = 2f / (cachedSize = viewWidth);
		}
		// Example: at a view width of 1080 the scale is 2/1080, so screen x 540 with scroll 0 maps
		// to board x 1.0.
		return (2f * scroll) + (cachedScale * screenX);
	}

	private static int cachedSize = -1;
	private static float cachedScale = 1f;

	/**
	 * Binary search over the point positions to find the point whose segment contains value.
	 * Returns -1 if value is less than 0 or length if value is at or past the last position.
	 */
	private static int findIndex(float value, float[] array, int length) {
		if (value < 0f) {
			return -1;
		}
		if (array[length] <= value) {
			return length;
		}

		// The search halves [lower, upper] until array[pos] <= value <= array[pos + 1] or the
		// interval cannot shrink. Example with 40 points spaced 0.1 and value 1.05: pos 20 (2.0)
		// sets upper to 20, then pos 10 (1.0) satisfies the test, giving 10.
		int lower = 0, pos = (length + lower) / 2, upper = length;
		boolean rangeCheck = upper != pos && lower != pos;
		while (rangeCheck && (value < array[pos] || array[pos + 1] < value)) {
			if (value < array[pos]) {
				upper = pos;
			}
			else {
				lower = pos;
			}
			pos = (lower + upper) / 2;
			rangeCheck = upper != pos && lower != pos;
		}
		return pos;
	}

	/**
	 * Performs the same clear and touch-queue processing as the start of stepEffect, without
	 * producing colours.
	 */
	private final void updateTouches() {
		synchronized (this) {
			if (clearCountdown > 0) {
				for (int i = 0; i < pointCount; ++i) {
					settled[i] = false;
				}
				--clearCountdown;
			}
		}

		synchronized (this) {
			if (touchCount != 0) {
				int latestEventStart = touchCount - activePointers;
				for (int t = touchCount, idx; --t != -1;) { // iterate backwards
					idx = touchIndices[t];
					for (int j = -spreadRange; j <= spreadRange && idx < pointCount; ++j, ++idx) {
						if (idx >= 0) {
							alphas[idx] *= Math.abs(j * falloff);
							settled[idx] = latestEventStart <= t;
						}
					}
				}

				touchCount = 0;
			}
		}
	}

	public final synchronized void setOffset(float scroll) {
		this.scroll = scroll;
	}

	public final synchronized void setClearColor(float red, float green, float blue) {
		clearColor[0] = red;
		clearColor[1] = green;
		clearColor[2] = blue;
		clearDirty = true;
	}

	public final void setSpeed(int speedUnits) {
		// Example: 5 units gives 0.015625, the default speed.
		speed = speedUnits * 0.003125f;
	}

	public final void onTouch(MotionEvent event) {
		synchronized (this) {
			// Every event clears settled flags on the next frame; the touches queued by a down or
			// move event then re-mark their own windows as settled.
			clearCountdown = 1;
		}
		if (event == null || settled == null || pointCount == 0) {
			return;
		}

		// Any other masked action, including ACTION_UP, ACTION_CANCEL and secondary pointer
		// changes, goes to the else branch.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		touchDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			touchDown = true;
			// Copies of fields taken outside the lock, used to map pointer positions to indices.
			int localSpreadRange = spreadRange, localViewWidth = viewWidth;
			float localScroll = scroll;

			int localPointCount = pointCount;

			int captureSize = event.getPointerCount();

			float[] localXPositions = xPositions;

			synchronized (this) {
				activePointers = captureSize;
				for (int k = 0; k < captureSize; ++k) {

					// Doubles capacity when full, such as 32 to 64, keeping the entries already
					// queued.
					if (touchCount == touchIndices.length) { // grow the buffer
						int[] resized = new int[touchIndices.length * 2];
						System.arraycopy(touchIndices, 0, resized, 0, touchCount);
						touchIndices = resized;
					}

					// The touched index minus spreadRange, so stepEffect's window is centred on
					// the touched point.
					touchIndices[touchCount] = findIndex(toIndexSpace(event.getX(k), localScroll, localViewWidth),
						localXPositions, localPointCount) - localSpreadRange;

					++touchCount;
				}
			}
		}
		else {
			clearCountdown = 2; // clear settled state for the next two frames
		}
	}

	/**
	 * Ignored once the renderer has been released.
	 */
	public final void setAssetOpener(AssetOpener assetOps) {
		synchronized (this) {
			if (released) {
				return;
			}
		}
		assets = assetOps;
	}

	public final synchronized void setTexture(String mapName) {
		// Any null on either side marks the texture dirty, so setTexture(null) twice still
		// triggers a reload, which then disables texturing.
		textureDirty |= mapName == null || this.mapName == null || !mapName.equals(this.mapName);
		this.mapName = mapName;
	}

	@Override
	public final void onSurfaceDestroyed(GL10 gl) {
		synchronized (this) {
			Log.d("AscRenderer", "Disposing of renderer");
			// GL objects are deleted only in the context that created them; the arrays and
			// settings are dropped in every case, and released makes later callbacks return early.
			if (gl != null && gl == glContext) {
				Log.d("AscRenderer", "Destroying textures");
				deleteTexture(gl);
				if (useVbo) {
					Log.d("AscRenderer", "Destroying buffers (useVBOs=true)");

					// Release client-side buffers
					vertexBytes = null;
					vertexBuffer = null;
					texBytes = null;
					texBuffer = null;
					colorBytes = null;
					colorBuffer = null;

					int[] vbos = {vertexVbo, colorVbo, texCoordVbo};
					GL11 gl11 = (GL11) gl;
					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
					gl11.glDeleteBuffers(3, vbos, 0);
				}
			}

			effect = null;
			textureIds = null;
			pointScale = null;
			xPositions = null;
			alphas = null;
			settled = null;
			rgb = null;
			angles = null;
			colorPair = null;
			fixedHsv = null;
			blendHsv = null;
			clearColor = null;
			mapName = null;
			touchIndices = null;
			glContext = null;

			released = true;
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (this) {
			if (released) {
				return;
			}
		}

		if (width != viewWidth) {
			geometryDirty = true;
		}
		viewWidth = width;
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps x 0..2 across the view and y 0..4 from top to bottom.
		gl.glOrthof(0f, 2f, 4f, 0f, -1f, 1f);
		float aspect = (float) width / height;

		// viewScale is always at least 1. Portrait 1080x1920 gives viewScale 1.78 and pointCount
		// equal to targetCount; landscape 1920x1080 gives aspectScale 1.78, so 40 columns become
		// 71 points.
		if (width < height) {
			aspectScale = 1f;
			viewScale = (height * 1f) / width;
		}
		else {
			aspectScale = aspect;
			viewScale = aspect;
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public final void setRandomColors(boolean smooth) {
		this.smooth = smooth;
	}

	public final synchronized void setCustomColor(boolean fixedColor, int pickedColor) {
		this.fixedColor = fixedColor;
		if (fixedColor) {
			// The previous HSV is kept when fixedColor is false.
			Color.colorToHSV(pickedColor, fixedHsv);
		}
	}

	public final synchronized void setOverlap(float shift) {
		geometryDirty = true;
		// Example: 2.5 becomes 2 and -1 becomes 0. Geometry is rebuilt even when the value is
		// unchanged.
		this.shift = (shift < 0f) ? 0f : (2f < shift) ? 2f : shift;
	}

	public final synchronized void setColumns(int newTargetCount) {
		if (newTargetCount != targetCount) {
			targetCount = newTargetCount;
			geometryDirty = true;
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl) {
		synchronized (this) {
			if (released) {
				return;
			}
		}

		Log.d("AscRenderer", "Surface created");

		// IDs from an earlier context belong to that context, so they are reset rather than
		// deleted, and the texture and geometry are rebuilt on the next frame.
		if (glContext != gl) {
			if (glContext == null) {
				Log.d("AscRenderer", "Preparing to alloc textures/VBOs");
			}
			else {
				Log.d("AscRenderer", "Context lost, rebuilding textures/VBOs");
			}
			textureId = 0;
			textureDirty = true;
			vertexVbo = 0;
			texCoordVbo = 0;
			colorVbo = 0;
			geometryDirty = true;
			glContext = gl;
		}

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glEnable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		blendDirty = true;
		clearDirty = true;

		// VBOs need the GL11 interface; rebuildGeometry and onDrawFrame cast to it when useVbo is
		// set.
		if (gl instanceof GL11) {
			useVbo = true;
			// Buffer creation deferred until rebuildGeometry, signaled above
		}
	}

	public final synchronized void setUniformWidth(boolean flat) {
		geometryDirty |= flat != this.flat;
		this.flat = flat;
	}

	public final synchronized void setCustomSelectedColor(boolean useBlendColor, int pickedColor) {
		blend = useBlendColor;
		if (blend) {
			Color.colorToHSV(pickedColor, blendHsv);
		}
	}

	public final synchronized void setBrightness(float brightness) {
		this.brightness = (brightness < 0f) ? 0f : (1f < brightness) ? 1f : brightness;
	}

	public final synchronized void setStyle(int effectType) {
		// A new effect is created only when the style actually changes, so setting the same style
		// again keeps the current effect instance.
		if (this.effectType != effectType) {
			this.effectType = effectType;

			switch (effectType) {
				// Any value other than 1, 2 or 3 selects SwirlRenderer. Since effectType starts at
				// STYLE_NONE, setStyle(STYLE_NONE) before any other call leaves effect null.
				default:
					effect = new SwirlRenderer();
					break;
				case STYLE_RIPPLE:
					effect = new RippleRenderer();
					break;
				case STYLE_GLOW:
					effect = new GlowRenderer();
					break;
				case STYLE_PULSE:
					effect = new PulseRenderer();
					break;
			}
		}
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		// State changes and colour generation happen under the lock; drawing does not, so it uses
		// the scroll that the colours were made for.
		float scroll;
		synchronized (this) {
			if (released) {
				return;
			}

			previousTime = now;
			now = SystemClock.elapsedRealtime();

			// Geometry must be rebuilt before stepEffect, which reads pointCount and the per-point
			// arrays that rebuildGeometry fills.
			if (geometryDirty) {
				rebuildGeometry(gl);
			}
			if (textureDirty) {
				loadTexture(gl);
			}
			if (clearDirty) {
				gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1f);
				clearDirty = false;
			}
			if (blendDirty) {
				if (blendAlt) {
					gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
				else {
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				}
			}

			stepEffect();
			scroll = this.scroll;
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();
		// Shifts the board left by 2 * scroll units, the same offset toIndexSpace adds.
		gl.glTranslatef(-2f * scroll, 0f, 0f);

		// The same range calculation as in stepEffect, with the same scroll, so only the vertices
		// just coloured are drawn.
		int range = shift > 1f ? 3 : 2;
		int firstIndex = findIndex(toIndexSpace(0f, scroll, viewWidth), xPositions, pointCount) - range;
		if (firstIndex < 0) {
			firstIndex = 0;
		}

		// Find the index of the right-most point in the range of interest
		// (limiting range to avoid dumping enormous amounts of data to GL)
		int lastIndex = range + findIndex(toIndexSpace(viewWidth, scroll, viewWidth), xPositions, pointCount);
		if (pointCount < lastIndex) {
			lastIndex = pointCount;
		}

		if (useVbo) {
			GL11 gl11 = (GL11) gl;
			// The byte offset is firstIndex * 6 vertices * 4 bytes; the source is the start of
			// colorBytes, where stepEffect packed the visible colours.
			gl11.glBufferSubData(GL11.GL_ARRAY_BUFFER, firstIndex * 6 * 4, (lastIndex - firstIndex) * 6 * 4, colorBytes);
		}
		else {
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBytes);
		}

		gl.glDrawArrays(GL10.GL_TRIANGLES, firstIndex * 6, (lastIndex - firstIndex) * 6);
	}

	public final synchronized void setUniformHeight(boolean fixedDistance) {
		// With fixedDistance, every quad's far edge stays exactly at y 0 or 4.
		geometryDirty |= fixedDistance != fixedDepth;
		fixedDepth = fixedDistance;
	}

	public final synchronized void setVerticalFlip(boolean flip) {
		geometryDirty |= flip != this.flip;
		this.flip = flip;
	}

	public final synchronized void setRandomFlip(boolean randomFlip) {
		geometryDirty |= randomFlip != this.randomFlip;
		this.randomFlip = randomFlip;
	}

	/**
	 * true selects GL_DST_COLOR, GL_ONE_MINUS_SRC_ALPHA blending; false selects additive
	 * GL_SRC_ALPHA, GL_ONE.
	 */
	public final synchronized void setMultiply(boolean blendAlt) {
		this.blendAlt = blendAlt;
		blendDirty = true;
	}
}
