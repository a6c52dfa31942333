/*
 * Connects the wallpaper's lifecycle and stored settings to an AscRenderer. onCreate builds the
 * renderer once and gives it an asset opener. It then applies every stored setting by calling
 * onSharedPreferenceChanged with a null key, and registers for later changes. After that, each
 * changed key is routed to the matching renderer setter. Resume and surface creation give the
 * renderer a fresh AssetStreamOpener, and onDestroy clears it, drops the renderer and unregisters
 * the listener. Offsets and touches reach the renderer before the superclass sees them.
 */
package com.telnorio.ascension;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class AscEngine extends WallpaperEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
	final AscWallpaper wallpaper;
	
	/**
	 * Both fields stay null until onCreate runs, and onDestroy sets renderer back to null.
	 */
	private SharedPreferences prefs = null;
	private AscRenderer renderer = null;
	
	public AscEngine(AscWallpaper wallpaper) {
		super(wallpaper);
		this.wallpaper = wallpaper;
	}

	/**
	 * Turns an ARGB int into 0..1 floats for the renderer's clear color and drops the alpha byte.
	 * Each channel is scaled by 1/256, so 0xFF336699 gives r = 51/256 ≈ 0.199, and a full channel
	 * of 255 gives ≈ 0.996.
	 */
	private void setBackgroundColor(int color) {
		final float r = ((color & 0x00ff0000) >> 16) * 0.00390625f;
		final float g = ((color & 0x0000ff00) >> 8) * 0.00390625f;
		final float b = (color & 0x000000ff) * 0.00390625f;
		renderer.setClearColor(r, g, b);
	}
	
	private void renewAssetOpener() {
		if (renderer != null)
			renderer.setAssetOpener(new AssetStreamOpener(this));
	}
	
	@Override
	public final void onResume() {
		Log.d("AscEngine", "onResume called");
		if (renderer != null) {
			// Runs only once onCreate has built a renderer; the opener is replaced before resume()
			// is called.
			renderer.setAssetOpener(new AssetStreamOpener(this));
			renderer.resume();
		}
		super.onResume();
	}
	@Override
	public final void onPause() {
		Log.d("AscEngine", "onPause called");
		super.onPause();
	}
	
	@Override
	public final void onCreate(final SurfaceHolder surfaceHolder) {
		Log.d("AscEngine", "onCreate called");
		super.onCreate(surfaceHolder);
		
		// While a renderer exists, a repeated onCreate keeps it and skips the EGL, renderer and
		// listener setup below.
		if (renderer != null) {
			Log.d("AscEngine", "Renderer already exists, skipping");
			return;
		}
		
		// Depth 0 here asks EGL for at least 4 bits per colour channel, with no depth or stencil,
		// and then prefers the config nearest 4/4/4/0.
		setEglConfigChooser(new ComponentSizeChooser(0));
		prefs = wallpaper.getSharedPreferences(AscWallpaper.SETTINGS_NAME, Context.MODE_PRIVATE);
		// This true is replaced moments later, when the null-key pass below sets it from
		// asc_safemode_enabled, which defaults to false.
		setPreserveEglContextOnPause(true);
		renderer = new AscRenderer();
		renderer.setAssetOpener(new AssetStreamOpener(this));
		setRenderer(renderer);
		continueRendering();
		
		setTouchEventsEnabled(true);
		
		// A null key makes onSharedPreferenceChanged apply every stored setting. This call must
		// come after the renderer is created, because that method returns early while renderer is
		// null.
		if (prefs != null)
			onSharedPreferenceChanged(prefs, null);
		
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public final void onDestroy() {
		Log.d("AscEngine", "onDestroy called");
		// After this, the null checks in onResume, onSurfaceCreated and onTouchEvent skip the
		// renderer.
		renderer.setAssetOpener(null);
		renderer = null;
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		// Only the horizontal offset reaches the renderer; the y and pixel offsets go to the
		// superclass alone.
		renderer.setOffset(xOffset);
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
				yPixelOffset);
	}
	
	@Override
	public final void onSharedPreferenceChanged(
			SharedPreferences prefs, String key) {
		// Changes made while no renderer exists are dropped; the next onCreate re-reads them all
		// through the null-key pass.
		if (renderer == null) {
			Log.d("AscEngine", "AscRenderer is null, changed settings not applied (this shouldn't be possible)");
			return;
		}
		
		if (key == null) { 
			// Apply every setting at once
			synchronized (renderer) {
				setPreserveEglContextOnPause(prefs.getBoolean("asc_safemode_enabled", false));
				renderer.setAssetOpener(new AssetStreamOpener(this));
				
				// asc_style is stored as a string; a non-numeric value makes parseInt throw
				// NumberFormatException.
				renderer.setStyle(Integer.parseInt(prefs.getString("asc_style", "0")));
				renderer.setTexture(prefs.getString("asc_texture", "beam"));
				renderer.setColumns(prefs.getInt("asc_columns", 20));
				// Percent integers become fractions, so asc_bright 100 gives 1.0f and asc_overlap
				// 25 gives 0.25f.
				renderer.setBrightness(prefs.getInt("asc_bright", 100) * 0.01f);
				renderer.setOverlap(prefs.getInt("asc_overlap", 0) * 0.01f);
				renderer.setUniformWidth(prefs.getBoolean("asc_uniformwidth", false));
				renderer.setUniformHeight(prefs.getBoolean("asc_uniformheight", false));
				renderer.setVerticalFlip(prefs.getBoolean("asc_verticalflip", false));
				renderer.setRandomFlip(prefs.getBoolean("asc_randomflip", false));
				renderer.setRandomColors(prefs.getBoolean("asc_randcolors", false));
				renderer.setSpeed(prefs.getInt("asc_speed", 5));
				
				// A custom colour is pushed only when its flag is on; when the flag is off, this
				// pass does not call the setter.
				if (prefs.getBoolean("asc_customcolor_enabled", false))
					renderer.setCustomColor(true, prefs.getInt("asc_customcolor", 0xFF00FF00));
				
				if (prefs.getBoolean("asc_customselcolor_enabled", false))
					renderer.setCustomSelectedColor(true, prefs.getInt("asc_customselcolor", 0xFF00FF00));
					
				renderer.setMultiply(prefs.getBoolean("asc_multiply_enabled", false));
				// The default opaque black gives a clear colour of 0, 0, 0.
				setBackgroundColor(prefs.getInt("asc_customback", 0xFF000000));
			}
			
			return;
		}
		
		// valueOf throws IllegalArgumentException for any key that is not exactly the name of a
		// SettingKey constant.
		switch (SettingKey.valueOf(key))
		{
		case asc_safemode_enabled:
			setPreserveEglContextOnPause(prefs.getBoolean(key, false));
			break;
		case asc_style:
			renderer.setStyle(Integer.parseInt(prefs.getString(key, "0")));
			break;
		case asc_columns:
			renderer.setColumns(prefs.getInt(key, 20));
			break;
		case asc_texture:
			// before changing the texture, update the opener
			renderer.setAssetOpener(new AssetStreamOpener(this));
			renderer.setTexture(prefs.getString(key, "beam"));
			break;
		case asc_randcolors:
			renderer.setRandomColors(prefs.getBoolean(key, false));
			break;
		case asc_speed:
			renderer.setSpeed(prefs.getInt(key, 5));
			break;
		case asc_uniformwidth:
			renderer.setUniformWidth(prefs.getBoolean(key, false));
			break;
		case asc_uniformheight:
			renderer.setUniformHeight(prefs.getBoolean(key, false));
			break;
		case asc_verticalflip:
			renderer.setVerticalFlip(prefs.getBoolean(key, false));
			break;
		case asc_randomflip:
			renderer.setRandomFlip(prefs.getBoolean(key, false));
			break;
		case asc_overlap:
			renderer.setOverlap(prefs.getInt(key, 0) * 0.01f);
			break;
		case asc_bright:
			renderer.setBrightness(prefs.getInt(key, 100) * 0.01f);
			break;
		// Each colour and its enabled flag are always sent together, with the other half read back
		// from prefs, so changing either one reapplies the pair.
		case asc_customcolor_enabled:
			renderer.setCustomColor(prefs.getBoolean(key, false),
					prefs.getInt("asc_customcolor", 0xFF00FF00));
			break;
		case asc_customcolor:
			renderer.setCustomColor(prefs.getBoolean("asc_customcolor_enabled", false),
					prefs.getInt(key, 0xFF00FF00));
			break;
		case asc_customselcolor_enabled:
			renderer.setCustomSelectedColor(prefs.getBoolean(key, false),
					prefs.getInt("asc_customselcolor", 0xFF00FF00));
			break;
		case asc_customselcolor:
			renderer.setCustomSelectedColor(prefs.getBoolean("asc_customselcolor_enabled", false),
					prefs.getInt(key, 0xFF00FF00));
			break;
		// The stored alpha of the background color is ignored by setBackgroundColor.
		case asc_customback:
			setBackgroundColor(prefs.getInt(key, 0xFF000000));
			break;
		case asc_multiply_enabled:
			renderer.setMultiply(prefs.getBoolean(key, false));
			break;
		default:
			// A setting key we don't recognize/which isn't supported
			Log.d("AscEngine", "Unsupported setting '" + key + "' changed");
		}
	}
	
	@Override
	public final void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		super.onSurfaceChanged(surfaceHolder, format, width, height);
	}
	
	@Override
	public final void onSurfaceCreated(SurfaceHolder surfaceHolder) {
		// Here the renderer is resumed before its opener is replaced, the reverse of the order in
		// onResume.
		if (renderer != null) {
			renderer.resume();
			renderer.setAssetOpener(new AssetStreamOpener(this));
		}
		
		super.onSurfaceCreated(surfaceHolder);
	}
	
	@Override
	public final void onTouchEvent(MotionEvent event) {
		// The renderer sees the touch only once it exists, while the superclass always gets the
		// event.
		if (renderer != null) {
			renderer.onTouch(event);
		}
		
		super.onTouchEvent(event);
	}
}
