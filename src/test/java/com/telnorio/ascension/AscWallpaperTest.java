/*
 * Runs AscWallpaper engines through WallpaperHost and checks what GlRecorder captured: draw
 * ranges, per-vertex colours, vertices, clear colour, blend function, texture binds and frame
 * counts. Settings go in through the "ascsettings" preferences that prefs opens; the lite and
 * settings tests reuse this method. The tests cover column layout by count and aspect ratio,
 * scrolling, touch dimming and its recovery, styles, textures, pause and surface loss with and
 * without safe mode, and ComponentSizeChooser. Time moves only when a test advances
 * WallpaperHost's clock, so frames are compared at known moments.
 */
package com.telnorio.ascension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EglStandIn;
import javax.microedition.khronos.egl.GlRecorder;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The full wallpaper, driven as Android drives it, on the GL stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AscWallpaperTest {
	/**
	 * host is the engine under test and other is an untouched twin kept for comparison. destroy
	 * ends both after each test.
	 */
	private WallpaperHost host, other;

	/**
	 * Static, so other test classes write to the same preference file that the engines read.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ascsettings", Context.MODE_PRIVATE);
	}

	private WallpaperHost start() {
		// Keeps the new host in the field so that destroy can end it even if the test fails.
		return host = new WallpaperHost(AscWallpaper.class);
	}

	@After
	public void destroy() {
		// Either field may be null: not every test makes both hosts, and tests that destroy their
		// own host set the field to null.
		if (host != null)
			host.engine.onDestroy();
		if (other != null)
			other.engine.onDestroy();
	}

	/** Brightness of each visible column's first colour. */
	static int[] brightness(GlRecorder gl) {
		// Six colour entries per column, so the length divided by 6 gives the column count.
		int[] sums = new int[gl.colors.length / 6];
		for (int i = 0; i < sums.length; i++) {
			int c = gl.colors[i * 6];
			// Adds the blue, green and red bytes and leaves out alpha. For example, 0xFF336699
			// gives 0x99 + 0x66 + 0x33 = 153 + 102 + 51 = 306.
			sums[i] = (c & 0xff) + (c >> 8 & 0xff) + (c >> 16 & 0xff);
		}
		return sums;
	}

	@Test
	public void drawsOneQuadPerVisibleColumnThatMovesWithTime() {
		GlRecorder gl = start().frames(2);
		// 20 columns over the 4-unit board, half of it on screen plus two beyond its edge.
		assertEquals(0, gl.drawFirst);
		// Worked: 20 / 2 = 10 columns on screen, plus 2, gives 12 quads.
		assertEquals(12 * 6, gl.drawCount);
		assertEquals(gl.drawCount, gl.colors.length);
		int[] before = gl.colors;
		// With the clock held, two more frames draw the same colours; after 500 ms they differ, so
		// the animation follows only the host's clock.
		assertArrayEquals(before, host.frames(2).colors);
		WallpaperHost.advanceClock(500);
		assertFalse(Arrays.equals(before, host.frames(2).colors));
	}

	@Test
	public void aResizeToAWiderRatioLaysOutMoreColumns() {
		prefs().edit().putInt("asc_columns", 50).commit();
		start();
		// Six times wider than high: 300 columns, more than the arrays first made for 320 by 480.
		host.engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, 2400, 400);
		// As above, 300 / 2 + 2 = 152 columns are drawn. The arrays must have been regrown for
		// this.
		assertEquals(152 * 6, host.frames(2).drawCount);
	}

	@Test
	public void appliesStoredSettingsAtCreation() {
		prefs().edit().putInt("asc_columns", 10).putInt("asc_customback", 0xFF336699)
		    .putBoolean("asc_multiply_enabled", true).putString("asc_texture", "NONE").commit();
		GlRecorder gl = start().frames(2);
		// 10 columns: 10 / 2 + 2 = 7 drawn.
		assertEquals(7 * 6, gl.drawCount);
		// The clear colour divides each byte by 256, not 255, so 0x33 becomes 51 / 256.
		assertArrayEquals(new float[] {0x33 / 256f, 0x66 / 256f, 0x99 / 256f, 1f}, gl.clearColor, 0f);
		// Multiply mode switches the blend to destination colour over one minus source alpha.
		assertArrayEquals(new int[] {GL10.GL_DST_COLOR, GL10.GL_ONE_MINUS_SRC_ALPHA}, gl.blendFunc);
		assertFalse(gl.texturing);
	}

	/** What a frame drew, as far as the settings can change it. */
	private static List<Object> drawn(GlRecorder gl) {
		// Arrays become strings because List.equals would compare arrays by identity, not by
		// content.
		return Arrays.asList(gl.drawCount, gl.texturing, Arrays.toString(gl.colors), Arrays.toString(gl.vertices),
		    Arrays.toString(gl.clearColor), Arrays.toString(gl.blendFunc));
	}

	@Test
	public void appliesEveryChangedKeyAtOnce() {
		start();
		WallpaperHost.advanceClock(300);
		SharedPreferences.Editor change = prefs().edit();
		// One value for each SettingKey, which the count check below enforces, so a new key fails
		// this test until it is listed here.
		Object[][] keys = {{"asc_style", "2"}, {"asc_columns", 30}, {"asc_texture", "NONE"},
		    {"asc_randcolors", true}, {"asc_speed", 15}, {"asc_uniformwidth", true},
		    {"asc_uniformheight", true}, {"asc_verticalflip", true}, {"asc_overlap", 150},
		    {"asc_bright", 40}, {"asc_customcolor_enabled", true}, {"asc_customcolor", 0xFFFF0000},
		    {"asc_randomflip", true}, {"asc_customselcolor_enabled", true},
		    {"asc_customselcolor", 0xFF0000FF}, {"asc_customback", 0xFFFFFFFF},
		    {"asc_multiply_enabled", true}, {"asc_safemode_enabled", true}};
		assertEquals(SettingKey.values().length, keys.length);
		for (Object[] key : keys) {
			// Speed shows as the time since the last rebuild moves on.
			if (key[0].equals("asc_speed"))
				WallpaperHost.advanceClock(300);
			// A held finger, so that the selected colour shows on the column under it.
			host.touch(MotionEvent.ACTION_MOVE, 100);
			// The state is captured just before each commit, so each key is compared with the
			// state left by the key before it.
			List<Object> before = drawn(host.frames(2));
			if (key[1] instanceof String)
				change.putString((String) key[0], (String) key[1]);
			else if (key[1] instanceof Boolean)
				change.putBoolean((String) key[0], (Boolean) key[1]);
			else
				change.putInt((String) key[0], (Integer) key[1]);
			// commit writes synchronously, so the change is stored before the next frames are
			// taken.
			change.commit();
			// Safe mode shows only at a pause (see the pause tests).
			if (!key[0].equals("asc_safemode_enabled"))
				assertNotEquals(key[0].toString(), before, drawn(host.frames(2)));
		}
	}

	@Test
	public void touchDimsTheColumnsUnderTheFingerUntilReleased() {
		prefs().edit().putInt("asc_columns", 50).commit();
		GlRecorder touched = start().frames(2);
		// A second wallpaper, made at the same time and so alike, is never touched.
		other = new WallpaperHost(AscWallpaper.class);
		// The twin is never scrolled, touched or advanced on its own, so its brightness is the
		// baseline for the touched engine.
		GlRecorder plain = other.gl();
		int[] before = brightness(plain);
		assertArrayEquals(before, brightness(touched));
		// 50 columns, 25 of them across a 320 pixel wide screen: the finger at 100 is over column 8
		// or so, and a touch reaches three columns to each side.
		host.touch(MotionEvent.ACTION_DOWN, 100);
		int[] dimmed = brightness(WallpaperHost.frames(touched, 2));
		for (int i = 0; i < before.length; i++) {
			// Columns more than four from column 8 must be unchanged. That leaves one column of
			// margin past the three-column reach, for where the finger falls.
			if (Math.abs(i - 8) > 4)
				assertEquals("column " + i, before[i], dimmed[i]);
		}
		assertTrue(dimmed[8] < before[8]);
		host.touch(MotionEvent.ACTION_UP, 100);
		// Lifting the finger alone changes nothing; recovery needs time to pass.
		assertArrayEquals(dimmed, brightness(WallpaperHost.frames(touched, 2)));
		// Recovery runs at 0.002 per millisecond: after half a second every column is back.
		WallpaperHost.advanceClock(500);
		// The twin is drawn again at the new time too, because colours change with time and the
		// two must be compared at the same moment.
		WallpaperHost.frames(plain, 2);
		assertArrayEquals(brightness(plain), brightness(WallpaperHost.frames(touched, 2)));
	}

	@Test
	public void touchesAtTheBoardsEdgesDimTheEdgeColumns() {
		prefs().edit().putInt("asc_columns", 50).commit();
		int[] before = brightness(start().frames(2));
		// Unscrolled, x = 0 lies over the first column; scrolled to the end, the last pixel lies
		// over the last column.
		host.touch(MotionEvent.ACTION_DOWN, 0);
		int[] touched = brightness(host.frames(2));
		assertTrue(touched[0] < before[0]);
		host.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, -WallpaperHost.WIDTH, 0);
		before = brightness(host.frames(2));
		host.touch(MotionEvent.ACTION_MOVE, WallpaperHost.WIDTH - 1);
		touched = brightness(host.frames(2));
		assertTrue(touched[touched.length - 1] < before[before.length - 1]);
	}

	@Test
	public void xOffsetScrollsTheBoard() {
		start();
		host.engine.onOffsetsChanged(0.5f, 0f, 0.5f, 0f, -WallpaperHost.WIDTH / 2, 0);
		GlRecorder gl = host.frames(2);
		// The board moves by twice the offset in units: 0.5 gives -1, and 1 gives -2.
		assertEquals(-1f, gl.translateX, 0f);
		assertTrue(gl.drawFirst > 0);
		// The colour data starts four entries per vertex in, matching the first vertex drawn.
		assertEquals(gl.drawFirst * 4, gl.colorOffset);
		host.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, -WallpaperHost.WIDTH, 0);
		gl = host.frames(2);
		assertEquals(-2f, gl.translateX, 0f);
		assertEquals(20 * 6, gl.drawFirst + gl.drawCount);
	}

	@Test
	public void pauseWithoutSafeModeDropsTheContextAndRebuildsOnANewOne() {
		// Safe mode is off by default: the stored setting replaces the engine's own first choice.
		start();
		GlRecorder first = host.frames(1);
		// Counts contexts so that the one made on resume shows as exactly one more.
		int contexts = EglStandIn.contexts.size();
		host.engine.onVisibilityChanged(false);
		WallpaperHost.await(() -> first.destroyed);
		int frames = first.frames.get();
		host.engine.onVisibilityChanged(true);
		WallpaperHost.await(() -> EglStandIn.contexts.size() == contexts + 1);
		GlRecorder second = host.frames(2);
		// The first recorder drew nothing after the pause. On the new context the texture is bound
		// again under a nonzero name, so GL resources were rebuilt rather than carried over.
		assertEquals(frames, first.frames.get());
		assertEquals(12 * 6, second.drawCount);
		assertTrue(second.textureBinds.get(0) != 0);
	}

	@Test
	public void pauseInSafeModeKeepsTheContext() throws InterruptedException {
		start();
		// Safe mode is turned on after start; it takes effect at the next pause.
		prefs().edit().putBoolean("asc_safemode_enabled", true).commit();
		GlRecorder gl = host.frames(2);
		int contexts = EglStandIn.contexts.size();
		host.engine.onVisibilityChanged(false);
		int frames = gl.frames.get();
		Thread.sleep(100);
		// At most the frame in progress ends after the pause.
		assertTrue(gl.frames.get() <= frames + 1);
		host.engine.onVisibilityChanged(true);
		// The same recorder means the same context was made current again: no context was made and
		// none destroyed.
		assertSame(gl, host.frames(2));
		assertEquals(contexts, EglStandIn.contexts.size());
		assertFalse(gl.destroyed);
	}

	@Test
	public void lostSurfaceWaitsForANewOneAndDestroyEndsTheThread() throws InterruptedException {
		GlRecorder gl = start().frames(1);
		host.engine.onSurfaceDestroyed(host.holder);
		int frames = gl.frames.get();
		Thread.sleep(100);
		assertEquals(frames, gl.frames.get());
		// Without safe mode the context went with the surface.
		int contexts = EglStandIn.contexts.size();
		// Gives the engine a new surface. Because the context went with the lost surface, a new
		// one must be made first.
		host.surface();
		WallpaperHost.await(() -> EglStandIn.contexts.size() > contexts);
		host.frames(2);
		host.engine.onDestroy();
		gl = host.gl();
		host = null;
		frames = gl.frames.get();
		// Teardown deletes the one buffer and binds texture 0 last. After that no frame is drawn
		// and the context is destroyed.
		assertEquals(1, gl.buffersDeleted.get());
		assertEquals(0, (int) gl.textureBinds.get(gl.textureBinds.size() - 1));
		Thread.sleep(100);
		assertEquals(frames, gl.frames.get());
		assertTrue(gl.destroyed);
	}

	@Test
	public void aWindowGoneBeforeItsSurfaceIsMadeDoesNotHoldUpTheEngine() throws InterruptedException {
		start().frames(1);
		host.engine.onSurfaceDestroyed(host.holder);
		int contexts = EglStandIn.contexts.size();
		// The window goes before the GL thread makes its surface: EGL fails, and goes on failing.
		EglStandIn.windowGone = true;
		host.holder.getSurface().release();
		try {
			host.surface();
			// The GL thread has its new context and goes on to make the surface.
			WallpaperHost.await(() -> EglStandIn.contexts.size() > contexts);
			// The surface loss is reported on its own thread with a 2 s join, so a hang fails the
			// test instead of blocking it.
			Thread lost = new Thread(() -> host.engine.onSurfaceDestroyed(host.holder));
			lost.start();
			lost.join(2000);
			assertFalse(lost.isAlive());
		} finally {
			EglStandIn.windowGone = false;
		}
	}

	@Test
	public void textureIsTheMapOfItsNameFromAssets() {
		GlRecorder gl = start().frames(2);
		assertTrue(gl.texturing);
		// The default texture is bound under a nonzero name.
		assertNotEquals(0, (int) gl.textureBinds.get(0));
		prefs().edit().putString("asc_texture", "NONE").commit();
		assertFalse(host.frames(2).texturing);
		prefs().edit().putString("asc_texture", "missing").commit();
		host.frames(2);
		// An unknown name logs a warning naming name + "_map.png" under the tag "Ascension".
		assertTrue(ShadowLog.getLogsForTag("Ascension").stream().anyMatch(l -> l.type == Log.WARN
		    && l.msg.contains("missing_map.png")));
		// Only one texture was ever bound before the unbind to 0, so a failed load leaves the
		// board untextured.
		assertEquals(List.of(gl.textureBinds.get(0), 0), gl.textureBinds);
	}

	@Test
	public void eachStyleHasItsEffectAndOthersSwirl() {
		start();
		String[] colors = new String[5];
		// "7" has no style of its own: it draws the same as "0", so five styles give four distinct
		// colour sets.
		String[] styles = {"0", "1", "2", "3", "7"};
		for (int i = 0; i < styles.length; i++) {
			prefs().edit().putString("asc_style", styles[i]).commit();
			colors[i] = Arrays.toString(host.frames(2).colors);
		}
		assertEquals(4, Arrays.stream(colors).distinct().count());
		assertEquals(colors[0], colors[4]);
	}

	@Test
	public void componentSizeChooserTakesTheNearestConfigWithEnoughDepth() {
		EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] sizes = new int[1];
		EGLConfig config = new ComponentSizeChooser(0).chooseConfig(egl, display);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, sizes);
		// A depth of 0 takes the config with green size 6.
		assertEquals(6, sizes[0]);
		config = new ComponentSizeChooser(24).chooseConfig(egl, display);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, sizes);
		assertEquals(24, sizes[0]);
		// Asking for depth 32 throws IllegalArgumentException, since no config meets it.
		assertThrows(IllegalArgumentException.class, () -> new ComponentSizeChooser(32).chooseConfig(egl, display));
	}
}
