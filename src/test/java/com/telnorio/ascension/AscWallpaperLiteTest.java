package com.telnorio.ascension;

import static com.telnorio.ascension.AscWallpaperTest.brightness;
import static com.telnorio.ascension.AscWallpaperTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import javax.microedition.khronos.egl.GlRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telnorio.ascensionlite.AscWallpaperLite;

/** The lite wallpaper, driven as Android drives it, on the GL stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AscWallpaperLiteTest {
	private WallpaperHost host;

	@After
	public void destroy() {
		if (host != null)
			host.engine.onDestroy();
	}

	private GlRecorder start() {
		host = new WallpaperHost(AscWallpaperLite.class);
		// Scrolled to the end, the drawn range ends at the last strip.
		host.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, -WallpaperHost.WIDTH, 0);
		return host.frames(2);
	}

	@Test
	public void drawsTheBandWithItsSettingsAndFollowsTouchScrollPauseAndDestroy() throws InterruptedException {
		prefs().edit().putInt("asc_columns", 10).putString("asc_texture", "NONE").putInt("asc_bright", 0).commit();
		GlRecorder gl = start();
		assertEquals(-2f, gl.translateX, 0f);
		assertEquals(10 * 6, gl.drawFirst + gl.drawCount);
		assertFalse(gl.texturing);
		for (int color : gl.colors)
			assertEquals(0xFF000000, color);
		prefs().edit().putInt("asc_columns", 20).putString("asc_texture", "beam").putInt("asc_bright", 100).commit();
		gl = host.frames(2);
		assertEquals(20 * 6, gl.drawFirst + gl.drawCount);
		assertTrue(gl.texturing);
		assertNotEquals(0xFF000000, gl.colors[0]);
		// The last strip is under the right edge of the screen.
		int[] before = brightness(gl);
		host.touch(MotionEvent.ACTION_DOWN, WallpaperHost.WIDTH - 1);
		int[] touched = brightness(host.frames(2));
		assertTrue(touched[touched.length - 1] < before[before.length - 1]);
		assertEquals(before[0], touched[0]);
		// Hidden, the context goes, no frame is drawn and no new context is made; shown, the band
		// is drawn on a new one.
		GlRecorder first = gl;
		host.engine.onVisibilityChanged(false);
		WallpaperHost.await(() -> first.destroyed);
		int frames = first.frames.get();
		Thread.sleep(100);
		assertEquals(frames, first.frames.get());
		assertSame(first, host.gl());
		host.engine.onVisibilityChanged(true);
		WallpaperHost.await(() -> host.gl() != first);
		gl = host.frames(2);
		assertEquals(20 * 6, gl.drawFirst + gl.drawCount);
		host.engine.onDestroy();
		host = null;
		frames = gl.frames.get();
		Thread.sleep(100);
		assertEquals(frames, gl.frames.get());
		assertEquals(1, gl.buffersDeleted.get());
	}

	@Test
	public void columnsAreClampedFrom8To50() {
		prefs().edit().putInt("asc_columns", 3).commit();
		GlRecorder gl = start();
		assertEquals(8 * 6, gl.drawFirst + gl.drawCount);
		prefs().edit().putInt("asc_columns", 80).commit();
		gl = host.frames(2);
		assertEquals(50 * 6, gl.drawFirst + gl.drawCount);
	}

	@Test
	public void style2PulsesWithAPalerFarEndAndOthersWave() {
		GlRecorder gl = start();
		for (String style : new String[] {"0", "1", "2", "3"}) {
			prefs().edit().putString("asc_style", style).commit();
			gl = host.frames(2);
			// Each strip's base corners take the first colour, its far corners the second.
			assertEquals(style, style.equals("2"), gl.colors[0] != gl.colors[2]);
		}
	}
}
