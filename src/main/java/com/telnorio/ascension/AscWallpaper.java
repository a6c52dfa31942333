/*
 * Wallpaper service entry point whose engine factory hands back an AscEngine bound to this
 * service, while the create and destroy hooks only defer to GLWallpaperService.
 */
package com.telnorio.ascension;

import android.service.wallpaper.WallpaperService;

public final class AscWallpaper extends GLWallpaperService
{
	public static final String SETTINGS_NAME = "ascsettings";

	@Override
	public final void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}

	// ======================================================================================
	// Wallpaper
	// ======================================================================================

	@Override
	public final WallpaperService.Engine onCreateEngine()
	{
		return new AscEngine(this); 
	}
}
