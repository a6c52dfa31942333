/*
 * Live wallpaper service that builds a new AscWallpaperEngine on each onCreateEngine call, keeps
 * the latest one and drops it on destroy. PREFS_NAME names the preferences file shared with the
 * settings activity.
 */
package com.telnorio.ascensionlite;

import android.service.wallpaper.WallpaperService;

/*
 * The wallpaper service; creates the wallpaper engine.
 */
public final class AscWallpaperLite extends GLWallpaperService {
    public static final String PREFS_NAME = "ascsettings";
    
    private AscWallpaperEngine engine;
    
    @Override
    public final void onCreate() {
        super.onCreate();
    }
    
    @Override
    public final WallpaperService.Engine onCreateEngine() {
    	engine = new AscWallpaperEngine(this);
        return engine;
    }
    
    @Override
    public final void onDestroy() {
    	engine = null;
        super.onDestroy();
    }
}
