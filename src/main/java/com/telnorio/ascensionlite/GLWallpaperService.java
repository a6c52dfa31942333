package com.telnorio.ascensionlite;

import com.telnorio.ascension.WallpaperEngine;

/**
 * Base wallpaper service; every onCreateEngine call returns a new WallpaperEngine.
 */
public class GLWallpaperService extends com.telnorio.ascension.GLWallpaperService {
    private static final String LOG_TAG = "GLWallpaperService";
	
    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine(this);
    }
}
