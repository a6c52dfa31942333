package com.telnorio.ascension;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Does a person's part on the settings screen: taps an entry, finds a dialog's views, drags, and
 * presses OK or Cancel.
 */
public final class SettingsScreen {
	/** Taps the entry of the key in the list. */
	public static void tap(PreferenceActivity settings, String key) {
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == settings.findPreference(key)) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
		idle();
	}

	/** Taps the entry of the key and returns the dialog that opens. */
	public static Dialog open(PreferenceActivity settings, String key) {
		tap(settings, key);
		return ((DialogPreference) settings.findPreference(key)).getDialog();
	}

	public static <T extends View> T find(Dialog dialog, Class<T> type) {
		return find(dialog.getWindow().getDecorView(), type);
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void ok(Dialog dialog) {
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	public static void cancel(Dialog dialog) {
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	/** A touch at the fraction of the width of the view. */
	public static void drag(View view, int action, float fraction) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() * fraction,
		    view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
