/*
 * Drives the lite settings activity under Robolectric through the SettingsScreen helpers (open,
 * find, drag, ok, cancel, tap), and checks the results in the preferences that
 * AscWallpaperTest.prefs opens. Each test opens a preference's dialog, works its bar, fields or
 * colour strips as a user would, and then compares the widgets, the drawn preview or the stored
 * values with worked numbers. Cancel must leave the store as it was, and OK must write to it. The
 * last test starts a full wallpaper through WallpaperHost to show that a value committed from a
 * dialog changes what is drawn.
 */
package com.telnorio.ascension;

import static com.telnorio.ascension.AscWallpaperTest.prefs;
import static com.telnorio.ascension.SettingsScreen.find;
import static com.telnorio.ascension.SettingsScreen.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.GlRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.telnorio.ascensionlite.AscSettingsLite;
import com.telnorio.nuit.ColorSavedState;
import com.telnorio.nuit.ColorSelector;
import com.telnorio.nuit.ColorSelectorView;

/** The settings screen, used as a person uses it. */
@RunWith(RobolectricTestRunner.class)
public class AscSettingsLiteTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity, built before
	 * the test body runs.
	 */
	private final AscSettingsLite settings = Robolectric.setupActivity(AscSettingsLite.class);

	/**
	 * Reads the number or component field of a dialog or selector as plain text, since the tests
	 * type into that field and read it back.
	 */
	private static String text(Dialog dialog) {
		return find(dialog, EditText.class).getText().toString();
	}

	@Test
	public void opensWithEverySettingHoldingItsStoredOrDefaultValue() {
		// These writes come after the field's activity was built, so this test builds its own
		// activity to have the stored values loaded.
		prefs().edit().putString("asc_style", "3").putInt("asc_columns", 30)
		    .putBoolean("asc_multiply_enabled", true).commit();
		AscSettingsLite settings = Robolectric.setupActivity(AscSettingsLite.class);
		PreferenceScreen screen = settings.getPreferenceScreen();
		Set<String> keys = new HashSet<>();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			keys.add(screen.getPreference(i).getKey());
		// The store entry is expected as a key but has no stored value, so it is missing from the
		// map checked at the end.
		Set<String> expected = new HashSet<>(Set.of("asc_launch_market"));
		for (SettingKey key : SettingKey.values())
			expected.add(key.name());
		assertEquals(expected, keys);
		assertEquals("3", ((ListPreference) settings.findPreference("asc_style")).getValue());
		assertTrue(((CheckBoxPreference) settings.findPreference("asc_multiply_enabled")).isChecked());
		assertEquals("30", text(open(settings, "asc_columns")));
		// The rest hold the defaults that AscEngine uses, of the types it reads.
		Map<String, Object> stored = new HashMap<>(Map.of("asc_style", "3", "asc_columns", 30,
		    "asc_texture", "beam", "asc_speed", 5, "asc_overlap", 0, "asc_bright", 100,
		    "asc_customcolor", 0xFF00FF00, "asc_customselcolor", 0xFF00FF00, "asc_customback", 0xFF000000,
		    "asc_multiply_enabled", true));
		// Each checkbox not set above must have been stored as false. Comparing with getAll
		// therefore shows that opening the screen wrote every default and no other key.
		for (String key : new String[] {"asc_randcolors", "asc_uniformwidth", "asc_uniformheight",
		    "asc_verticalflip", "asc_randomflip", "asc_customcolor_enabled", "asc_customselcolor_enabled",
		    "asc_safemode_enabled"})
			stored.put(key, false);
		assertEquals(stored, prefs().getAll());
	}

	@Test
	public void numberDialogMovesBarAndFieldTogetherAndStoresOnOk() {
		Dialog dialog = open(settings, "asc_columns");
		SeekBar bar = find(dialog, SeekBar.class);
		// Columns run from 8 to 50: the bar from 0 to 42.
		assertEquals("20", text(dialog));
		// The bar holds the value minus the minimum, so the default of 20 gives 20 - 8 = 12.
		assertEquals(12, bar.getProgress());
		SettingsScreen.drag(bar, MotionEvent.ACTION_DOWN, 0f);
		SettingsScreen.drag(bar, MotionEvent.ACTION_UP, 0f);
		// A drag to the bar's left end gives progress 0, which the field shows as 8.
		assertEquals("8", text(dialog));
		find(dialog, EditText.class).setText("35");
		// Typing moves the bar the other way: 35 gives 35 - 8 = 27.
		assertEquals(27, bar.getProgress());
		SettingsScreen.ok(dialog);
		assertEquals(35, prefs().getInt("asc_columns", 0));
		dialog = open(settings, "asc_columns");
		assertEquals("35", text(dialog));
		find(dialog, EditText.class).setText("40");
		// Cancel drops the typed 40, so the stored 35 stays.
		SettingsScreen.cancel(dialog);
		assertEquals(35, prefs().getInt("asc_columns", 0));
	}

	@Test
	public void typedNumbersAreClampedAndEmptyOrLoneMinusChangeNothing() {
		// The columns field takes no sign flag.
		assertEquals(0, find(open(settings, "asc_columns"), EditText.class).getInputType()
		    & InputType.TYPE_NUMBER_FLAG_SIGNED);
		// Speed runs from -20 to 20, so its field takes a sign.
		Dialog dialog = open(settings, "asc_speed");
		EditText field = find(dialog, EditText.class);
		SeekBar bar = find(dialog, SeekBar.class);
		assertNotEquals(0, field.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED);
		// The bar holds speed plus 20, so the default of 5 gives 25 and -5 gives 15.
		assertEquals(25, bar.getProgress());
		field.setText("-5");
		assertEquals(15, bar.getProgress());
		// Neither an empty field nor a lone minus is a number, so the bar keeps the 15 from
		// before.
		field.setText("");
		field.setText("-");
		assertEquals(15, bar.getProgress());
		// Out-of-range input is clamped before it reaches the bar: 99 becomes 20, giving progress
		// 40, and -99 becomes -20, giving 0. The clamped -20 is what OK stores.
		field.setText("99");
		assertEquals(40, bar.getProgress());
		field.setText("-99");
		assertEquals(0, bar.getProgress());
		SettingsScreen.ok(dialog);
		assertEquals(-20, prefs().getInt("asc_speed", 0));
	}

	/**
	 * Draws the preview into a bitmap and samples its centre pixel, so the check covers what is
	 * painted and not only a stored colour. This needs the native graphics mode of the test below.
	 */
	private static int previewColor(Dialog dialog) {
		ColorPreferencePreview preview = find(dialog, ColorPreferencePreview.class);
		Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
		preview.draw(new Canvas(bitmap));
		return bitmap.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void colourDialogKeepsSelectorsAndPreviewInStepAndStoresOnOk() {
		Dialog dialog = open(settings, "asc_customcolor");
		ColorSelector hue = dialog.findViewById(R.id.asc_customcolor_hue);
		ColorSelector saturation = dialog.findViewById(R.id.asc_customcolor_saturation);
		ColorSelector value = dialog.findViewById(R.id.asc_customcolor_value);
		// The value selector starts at the stored default, 0xFF00FF00.
		assertEquals(0xFF00FF00, value.getColor());
		ColorSelectorView strip = find(hue, ColorSelectorView.class);
		// The pointer popup shows while the finger is down, and goes when the drag is cancelled.
		SettingsScreen.drag(strip, MotionEvent.ACTION_DOWN, 0.25f);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		SettingsScreen.drag(strip, MotionEvent.ACTION_CANCEL, 0.25f);
		assertFalse(popup.isShowing());
		SettingsScreen.drag(strip, MotionEvent.ACTION_DOWN, 0.25f);
		// A drag that ends at half the strip's width gives hue 180, which is half of 360.
		SettingsScreen.drag(strip, MotionEvent.ACTION_MOVE, 0.5f);
		SettingsScreen.drag(strip, MotionEvent.ACTION_UP, 0.5f);
		assertEquals("180", find(hue, EditText.class).getText().toString());
		// The hue is copied to both other selectors, so all three now describe one colour.
		assertEquals(180f, saturation.getHue(), 0f);
		assertEquals(180f, value.getHue(), 0f);
		// The saturation and value fields are in percent: 50 gives 0.5 and 40 gives 0.4.
		find(saturation, EditText.class).setText("50");
		find(value, EditText.class).setText("40");
		int color = Color.HSVToColor(new float[] {180f, 0.5f, 0.4f});
		assertEquals(color, hue.getColor());
		assertEquals(color, previewColor(dialog));
		SettingsScreen.ok(dialog);
		assertEquals(color, prefs().getInt("asc_customcolor", 0));
		// After a cancelled edit the store keeps the colour from OK, and a reopened dialog shows
		// that colour again.
		dialog = open(settings, "asc_customcolor");
		find(dialog.findViewById(R.id.asc_customcolor_hue), EditText.class).setText("90");
		SettingsScreen.cancel(dialog);
		assertEquals(color, prefs().getInt("asc_customcolor", 0));
		assertEquals(color, ((ColorSelector) open(settings, "asc_customcolor")
		    .findViewById(R.id.asc_customcolor_value)).getColor());
	}

	@Test
	public void typedColourComponentsWrapAndClamp() {
		Dialog dialog = open(settings, "asc_customcolor");
		ColorSelector value = dialog.findViewById(R.id.asc_customcolor_value);
		// Hue wraps modulo 360, so 400 becomes 40.
		find(dialog.findViewById(R.id.asc_customcolor_hue), EditText.class).setText("400");
		assertEquals(40f, value.getHue(), 0f);
		// Saturation clamps at its top instead of wrapping, so 250 percent becomes 1.
		find(dialog.findViewById(R.id.asc_customcolor_saturation), EditText.class).setText("250");
		assertEquals(1f, value.getSaturation(), 0f);
	}

	@Test
	public void selectorStateSurvivesAParcel() {
		Dialog dialog = open(settings, "asc_customcolor");
		ColorSelector hue = dialog.findViewById(R.id.asc_customcolor_hue);
		find(hue, EditText.class).setText("200");
		find(dialog.findViewById(R.id.asc_customcolor_saturation), EditText.class).setText("30");
		SparseArray<Parcelable> states = new SparseArray<>();
		// Saves the hue selector's state and sends its entry through a real Parcel. The data
		// position must be rewound to 0 before ColorSavedState.CREATOR reads the entry back.
		hue.saveHierarchyState(states);
		Parcel parcel = Parcel.obtain();
		states.get(R.id.asc_customcolor_hue).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		states.put(R.id.asc_customcolor_hue, (Parcelable) ColorSavedState.CREATOR.createFromParcel(parcel));
		parcel.recycle();
		// The selected-colour dialog reuses the hue selector's id, so the saved entry, keyed by
		// that id, is restored into it.
		ColorSelector restored = open(settings, "asc_customselcolor").findViewById(R.id.asc_customcolor_hue);
		restored.restoreHierarchyState(states);
		assertEquals(200f, restored.getHue(), 0f);
		assertEquals(0.3f, restored.getSaturation(), 1e-6f);
		// The value comes back as 1, the full value of the default green; the saturation comes
		// back as the typed 0.3.
		assertEquals(1f, restored.getValue(), 0f);
	}

	@Test
	public void fullVersionEntryOpensTheStorePage() {
		// Tapping the entry must start a VIEW intent for the full package's store page.
		SettingsScreen.tap(settings, "asc_launch_market");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.telnorio.ascension"), intent.getData());
	}

	@Test
	public void aStoredSettingReachesARunningWallpaper() {
		// This is the full AscWallpaper, scrolled to the end so that the drawn range stops at the
		// last column, which is six entries per column.
		WallpaperHost host = new WallpaperHost(AscWallpaper.class);
		try {
			host.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, -WallpaperHost.WIDTH, 0);
			GlRecorder gl = host.frames(2);
			assertEquals(20 * 6, gl.drawFirst + gl.drawCount);
			Dialog dialog = open(settings, "asc_columns");
			// Committing from the dialog must reach the running engine within two frames: 30
			// columns end the range at 30 × 6.
			find(dialog, EditText.class).setText("30");
			SettingsScreen.ok(dialog);
			gl = host.frames(2);
			assertEquals(30 * 6, gl.drawFirst + gl.drawCount);
		} finally {
			// Destroying the engine in finally ends its GL thread even when an assertion fails.
			host.engine.onDestroy();
		}
	}
}
