package com.telnorio.ascensionlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telnorio.ascension.WallpaperEngine;

/**
 * Lite wallpaper engine: runs one BandRenderer on the full wallpaper's GL stack and feeds it the
 * "ascsettings" preferences that it supports, all at once at creation and then one key at a time
 * as they change. Other keys are not for it.
 */
final class AscWallpaperEngine extends WallpaperEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
	final AscWallpaperLite wallpaper;
	
	private SharedPreferences prefs = null;
	private BandRenderer renderer = null;
	
	AscWallpaperEngine(AscWallpaperLite wallpaper) {
		super(wallpaper);
		this.wallpaper = wallpaper;
	}
	
	@Override
	public final void onCreate(final SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		prefs = wallpaper.getSharedPreferences(AscWallpaperLite.PREFS_NAME, Context.MODE_PRIVATE);
		renderer = new BandRenderer(wallpaper.getApplicationContext());
		// A null key applies every stored setting.
		onSharedPreferenceChanged(prefs, null);
		setRenderer(renderer);
		continueRendering();
		setTouchEventsEnabled(true);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public final void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		renderer = null;
		// Ends the GL thread, which releases the renderer.
		super.onDestroy();
	}
	
	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		renderer.setScrollPosition(xOffset);
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
				yPixelOffset);
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key == null || key.equals("asc_style"))
			renderer.setStyle(Integer.parseInt(prefs.getString("asc_style", "0")));
		if (key == null || key.equals("asc_columns"))
			renderer.setPointCount(prefs.getInt("asc_columns", 20));
		if (key == null || key.equals("asc_texture"))
			renderer.setTexturePath(prefs.getString("asc_texture", "beam"));
		// Percent ints become fractions: 100 becomes 1.0.
		if (key == null || key.equals("asc_bright"))
			renderer.setAlpha(prefs.getInt("asc_bright", 100) * 0.01f);
	}
	
	@Override
	public final void onTouchEvent(MotionEvent event) {
		renderer.handleTouch(event);
		super.onTouchEvent(event);
	}
}
