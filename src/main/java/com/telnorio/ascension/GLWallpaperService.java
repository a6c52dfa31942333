/*
 * Wallpaper service whose engines are WallpaperEngine instances bound to this service.
 */
package com.telnorio.ascension;

import android.service.wallpaper.WallpaperService;

public class GLWallpaperService extends WallpaperService
{
	@SuppressWarnings("unused")
	private static final String TAG = "GLWallpaperService";

	@Override
	public Engine onCreateEngine()
	{
		return new WallpaperEngine(this);
	}
}
