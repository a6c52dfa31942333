/*
 * Handles a preference click by building a view intent for a store details URI and starting it
 * from the owning settings object.
 */
package com.telnorio.ascensionlite;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Starts the Market Intent for the full version of Ascension. */
final class MarketLinkListener
implements Preference.OnPreferenceClickListener
{
	/** Cached owner. */
	final AscSettingsLite settings;

	MarketLinkListener (AscSettingsLite settings)
	{
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick (Preference preference)
	{
		Uri uri = Uri.parse ("market://details?id=com.telnorio.ascension");
		Intent intent = new Intent (Intent.ACTION_VIEW, uri);

		settings.startActivity (intent);

		// Returning true reports the click as handled.
		return true;
	}
}
