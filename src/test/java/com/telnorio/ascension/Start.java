/*
 * Starts each wallpaper service and the lite settings activity under Robolectric, then prints what
 * they produced instead of asserting on it. The wallpaper tests build a WallpaperHost, advance the
 * shadow clock and wait for swapped frames on the newest GL context. The settings test drives the
 * preference dialogs through SettingsScreen and then reads back the stored preferences.
 */
package com.telnorio.ascension;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.GlRecorder;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.telnorio.ascensionlite.AscSettingsLite;
import com.telnorio.ascensionlite.AscWallpaperLite;
import com.telnorio.nuit.ColorSelectorView;

/**
 * The programs started as Android starts them, one per method; the README names the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void fullWallpaper() {
		run(new WallpaperHost(AscWallpaper.class));
	}

	@Test
	public void liteWallpaper() {
		run(new WallpaperHost(AscWallpaperLite.class));
	}

	/**
	 * Three rounds each move the clock on by 40 ms and then wait for two more swaps, so every
	 * printed line reflects time having passed.
	 */
	private static void run(WallpaperHost host) {
		for (int frame = 0; frame < 3; frame++) {
			WallpaperHost.advanceClock(40);
			GlRecorder gl = host.frames(2);
			System.out.println("frames " + gl.frames + ", drawn vertices " + gl.drawFirst + " to "
			    + (gl.drawFirst + gl.drawCount) + ", clear colour " + Arrays.toString(gl.clearColor)
			    + ", blend " + Arrays.toString(gl.blendFunc) + ", textures bound " + gl.textureBinds
			    + ", first colours " + Arrays.toString(Arrays.copyOf(gl.colors, 3)));
		}
		host.engine.onDestroy();
	}

	@Test
	public void settings() {
		AscSettingsLite settings = Robolectric.setupActivity(AscSettingsLite.class);
		PreferenceScreen screen = settings.getPreferenceScreen();
		Dialog columns = SettingsScreen.open(settings, "asc_columns");
		// The text is set before ok because ok is what confirms the dialog.
		SettingsScreen.find(columns, EditText.class).setText("32");
		SettingsScreen.ok(columns);
		Dialog colour = SettingsScreen.open(settings, "asc_customcolor");
		ColorSelectorView hue = SettingsScreen.find(colour.findViewById(R.id.asc_customcolor_hue),
		    ColorSelectorView.class);
		// A down and then an up at half the view's width and mid-height make one tap in the middle
		// of the hue selector.
		SettingsScreen.drag(hue, MotionEvent.ACTION_DOWN, 0.5f);
		SettingsScreen.drag(hue, MotionEvent.ACTION_UP, 0.5f);
		SettingsScreen.ok(colour);
		// The TreeMap sorts the keys, so the printed map always comes out in the same order.
		Map<String, ?> stored = new TreeMap<>(settings.getSharedPreferences("ascsettings",
		    Context.MODE_PRIVATE).getAll());
		System.out.println(screen.getPreferenceCount() + " settings shown; ascsettings holds " + stored);
	}
}
