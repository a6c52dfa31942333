/*
 * Dialog preference for picking a colour with three ColorSelector controls and a preview swatch.
 * onPrepareDialogBuilder inflates the hslpref layout, seeds each control and the preview from the
 * persisted int, and attaches one listener per selector. onDialogClosed saves on confirmation and
 * then releases every view reference, so each opening rebuilds them.
 */
package com.telnorio.ascensionlite;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.telnorio.ascension.R;
import com.telnorio.nuit.ColorSelector;

class ColorSelectorPreference extends DialogPreference {
	private int color = 0;

	ColorPreferencePreview preview;
	ColorSelector hueSelector;
	ColorSelector saturationSelector;
	ColorSelector valueSelector;
	
	public ColorSelectorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// The saved value is taken from the hue selector alone; the saturation and value
			// selectors are not read here.
			color = hueSelector.getColor();
			persistInt(hueSelector.getColor());
		}
		preview = null;
		hueSelector = saturationSelector = valueSelector = null;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		Context context = getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When nothing has been persisted yet, the dialog opens on Color.GREEN.
		color = this.getPersistedInt(Color.GREEN);
		View view = inflater.inflate(R.layout.hslpref, null);
        preview = view.findViewById(R.id.asc_customcolor_preview);
    	hueSelector = view.findViewById(R.id.asc_customcolor_hue);
    	saturationSelector = view.findViewById(R.id.asc_customcolor_saturation);
    	valueSelector = view.findViewById(R.id.asc_customcolor_value);
    	hueSelector.setColor(color);
    	saturationSelector.setColor(color);
    	valueSelector.setColor(color);
    	preview.setFillColor(color);
    	hueSelector.setListener(new HueChangeListener(this));
    	saturationSelector.setListener(new SaturationChangeListener(this));
    	valueSelector.setListener(new ValueChangeListener(this));
    	// The view is set before the superclass call so that it becomes the dialog's content.
    	builder.setView(view);
		super.onPrepareDialogBuilder(builder);
	}
}
