/*
 * Dialog preference that stores one int color. Opening the dialog inflates a layout holding a
 * preview and three ColorSelector views, seeds all four with the stored color and attaches a
 * change listener to each selector. Closing with a positive result stores the hue selector's
 * color. Every close then detaches the listeners and drops the view references, so the next open
 * builds everything again.
 */
package com.telnorio.ascension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.telnorio.nuit.ColorSelector;

/**
 * Dialog preference that lets the user pick a color with hue, saturation and value
 * selectors. The chosen color is persisted as an int; it starts as black.
 * 
 * @see ColorSelector
 */
class ColorSelectorPreference extends DialogPreference
{
	private int					currentColor	= Color.BLACK;
	ColorSelector				hueSelector;
	ColorSelector				saturationSelector;
	ColorSelector				valueSelector;
	ColorPreferencePreview	preview;

	public ColorSelectorPreference(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult)
		{
			this.currentColor = this.hueSelector.getColor();
			// The value is written only on a positive result; a cancel leaves both the stored and
			// the in-memory color unchanged.
			persistInt(this.hueSelector.getColor());
		}

		// Listeners and views are released on every close, so these fields are non-null only while
		// the dialog is open.
		this.hueSelector.setListener(null);
		this.saturationSelector.setListener(null);
		this.valueSelector.setListener(null);
		this.preview = null;
		this.hueSelector = null;
		this.saturationSelector = null;
		this.valueSelector = null;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// The default comes from the XML attribute, falling back to black when it is absent.
		this.currentColor = a.getInt(index, Color.BLACK);
		return this.currentColor;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		final Context context = getContext();
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The stored color is reloaded on each open so the dialog starts from the saved value,
		// with the in-memory color as the fallback.
		this.currentColor = getPersistedInt(this.currentColor);

		final View view = inflater.inflate(R.layout.hslpref, null);

		this.preview = view.findViewById(R.id.asc_customcolor_preview);
		this.hueSelector = view.findViewById(R.id.asc_customcolor_hue);
		this.saturationSelector = view.findViewById(R.id.asc_customcolor_saturation);
		this.valueSelector = view.findViewById(R.id.asc_customcolor_value);

		this.hueSelector.setColor(this.currentColor);
		this.saturationSelector.setColor(this.currentColor);
		this.valueSelector.setColor(this.currentColor);
		this.preview.setColor(this.currentColor);

		this.hueSelector.setListener(new HueChangeListener(this));
		this.saturationSelector.setListener(new SaturationChangeListener(this));
		this.valueSelector.setListener(new ValueChangeListener(this));

		builder.setView(view);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		final int color;

		// On restore the stored value wins; otherwise the XML default is adopted and, if
		// persistence is enabled, written straight away.
		if (restoreValue)
			color = getPersistedInt(this.currentColor);
		else
		{
			color = (Integer) defaultValue;
			if (shouldPersist())
				persistInt(color);
		}

		this.currentColor = color;
	}
}
