package com.telnorio.ascension;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EglStandIn;
import javax.microedition.khronos.egl.GlRecorder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does Android's part for a wallpaper service under Robolectric: sets the service up, asks it for
 * an engine and drives that engine through its own surface holder, on the GL stand-in of stubs/.
 */
public final class WallpaperHost {
	public static final int WIDTH = 320, HEIGHT = 480;

	public final WallpaperService.Engine engine;
	public final SurfaceHolder holder;

	public WallpaperHost(Class<? extends WallpaperService> service) {
		int contexts = EglStandIn.contexts.size();
		engine = Robolectric.setupService(service).onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		surface();
		engine.onVisibilityChanged(true);
		await(() -> EglStandIn.contexts.size() > contexts);
		frames(1);
	}

	/** A new surface of phone size. */
	public void surface() {
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
	}

	/** The GL of the newest context. */
	public GlRecorder gl() {
		return EglStandIn.latest();
	}

	/** Waits until the newest context has swapped n more frames, and returns its GL. */
	public GlRecorder frames(int n) {
		return frames(gl(), n);
	}

	public static GlRecorder frames(GlRecorder gl, int n) {
		int target = gl.frames.get() + n;
		await(() -> gl.frames.get() >= target);
		return gl;
	}

	public static void advanceClock(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	public void touch(int action, float x) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, HEIGHT / 2f, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			LockSupport.parkNanos(1000000);
		}
	}
}
