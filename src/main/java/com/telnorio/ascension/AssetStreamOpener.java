/*
 * Opens named application assets as streams for the renderer, reaching the AssetManager through
 * the engine's wallpaper. An IOException is logged and becomes a null return.
 */
package com.telnorio.ascension;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

final class AssetStreamOpener implements AssetOpener {
	final AscEngine engine;
	
	AssetStreamOpener(AscEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public final InputStream open(String name) {
		InputStream s;
		try {
			s = engine.wallpaper.
				getApplication().
				getAssets().
				open(name, AssetManager.ACCESS_STREAMING);
		} catch (IOException e) {
			Log.w("Ascension", "Failed to open stream for asset named `" + name + "`");
			s = null;
		}
		return s;
	}
}
