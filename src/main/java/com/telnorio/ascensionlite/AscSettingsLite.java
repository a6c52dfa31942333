/*
 * Settings screen built from the asc_settings XML and stored in the SharedPreferences file named
 * by AscWallpaperLite.PREFS_NAME, so the settings and the wallpaper share one store. onCreate
 * binds that file, inflates the preferences, registers this activity as a change listener and
 * attaches MarketLinkListener to the market preference. onDestroy removes the listener again.
 */
package com.telnorio.ascensionlite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.telnorio.ascension.R;

/*
 * Settings activity.
 */
public class AscSettingsLite extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PreferenceManager prefMgr = getPreferenceManager();
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // "ascsettings" rather than the default file.
        prefMgr.setSharedPreferencesName(AscWallpaperLite.PREFS_NAME);
        addPreferencesFromResource(R.xml.asc_settings);
        prefMgr.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        final Preference marketPref = findPreference("asc_launch_market");        
        // Guarded because the inflated resource might not contain a preference with this key.
        if (marketPref != null) {
        	marketPref.setOnPreferenceClickListener(new MarketLinkListener(this));
        }
    }
    
    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}
}
