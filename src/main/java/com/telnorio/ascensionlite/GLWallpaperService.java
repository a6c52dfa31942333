package com.telnorio.ascensionlite;

import android.service.wallpaper.WallpaperService;

/**
 * Base wallpaper service; every onCreateEngine call returns a new GLWallpaperEngine.
 */
public class GLWallpaperService extends WallpaperService {
    private static final String LOG_TAG = "GLWallpaperService";
	
    @Override
    public Engine onCreateEngine() {
        return new GLWallpaperEngine(this);
    }
}
