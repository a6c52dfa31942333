/*
 * Dialog preference that edits an int between min and max using a SeekBar beside a numeric
 * EditText. The bar's progress runs from 0 to max - min, so every conversion adds or subtracts
 * min; with min -20 and max 20 the bar's maximum is 40, and progress 5 means -15. The dialog's
 * views are built in code each time it opens and released when it closes, and the value is stored
 * only on a positive result. min, max and the starting value come from XML attributes.
 */
package com.telnorio.ascension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;

/**
 * Preference that allows the user to adjust the value of a SeekBar and keep track of the
 * current value.
 */
class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Id given to the EditText so that the SeekBar's LEFT_OF layout rule can refer to it.
	 */
	private static final int	TEXT_ID				= 0xCFA03100;
	private int					value;
	private EditText			editText;
	SeekBar						seekBar;

	boolean						suppressUpdate		= false;

	/**
	 * These defaults apply when no attribute set is given; readAttributes uses the same values for
	 * missing attributes.
	 */
	int							max					= 100;
	int							min					= 0;

	public SeekBarPreference(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
		readAttributes(context, attributeSet);
	}

	public SeekBarPreference(final Context context, final AttributeSet attributeSet, final int defStyle)
	{
		super(context, attributeSet, defStyle);
		readAttributes(context, attributeSet);
	}

	private void setMin(final int min)
	{
		this.min = min;
		if (this.seekBar != null)
		{
			this.seekBar.setMax(this.max - this.min);
			onProgressChanged(this.seekBar, this.seekBar.getProgress(), false);
			// Signed input is allowed only when min is negative, so a minus sign can be typed only
			// when the range includes negative values.
			final int type = this.min < 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER;
			this.editText.setInputType(type);
		}
	}

	private void readAttributes(final Context context, final AttributeSet attributeSet)
	{
		if (attributeSet != null)
		{
			final TypedArray attributes = context.obtainStyledAttributes(attributeSet,
			    R.styleable.SeekBarPreference);

			// Attribute indices 0, 1 and 2 are min, max and the initial value, in the order of
			// R.styleable.SeekBarPreference. If they are absent the defaults are 0, 100 and
			// 0.
			this.min = attributes.getInt(R.styleable.SeekBarPreference_min, 0);
			this.max = attributes.getInt(R.styleable.SeekBarPreference_max, 100);
			this.value = attributes.getInt(R.styleable.SeekBarPreference_value, 0);
		}
	}

	private void setMax(final int max)
	{
		this.max = max;
		if (this.seekBar != null)
		{
			this.seekBar.setMax(this.max - this.min);
			onProgressChanged(this.seekBar, this.seekBar.getProgress(), false);
		}
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult)
	{
		if (positiveResult)
		{
			// Progress is converted back into the preference's range: with min 10, progress 30
			// stores 40.
			this.value = this.seekBar.getProgress() + this.min;
			persistInt(this.value);
		}

		// Drops the views of the closed dialog; onPrepareDialogBuilder creates new ones on the
		// next open.
		this.seekBar.setOnSeekBarChangeListener(null);
		this.seekBar = null;
		this.editText = null;
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index)
	{
		// The XML default is used, falling back to min when it is absent.
		this.value = a.getInt(index, this.min);
		return this.value;
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder)
	{
		final Context context = getContext();
		final Resources resources = context.getResources();

		final RelativeLayout rl = new RelativeLayout(context);
		final LayoutParams rlLP = new LayoutParams(LayoutParams.FILL_PARENT,
		    LayoutParams.WRAP_CONTENT);
		rlLP.setMargins(10, 10, 10, 10);
		rl.setLayoutParams(rlLP);

		LayoutParams etLP = new LayoutParams(
		    resources.getDimensionPixelSize(R.dimen.hsl_text_width),
		    resources.getDimensionPixelSize(R.dimen.hsl_height));
		etLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		etLP.setMargins(0, 0, 10, 0);
		final EditText et = new EditText(context);
		this.editText = et;
		et.setId(TEXT_ID);
		et.setGravity(Gravity.CENTER_HORIZONTAL);

		int type = this.min < 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER;
		this.editText.setInputType(type);
		final InputFilter[] inputFilter = new InputFilter[1];
		// Limits typing to three characters, such as "100" or "-99".
		inputFilter[0] = new InputFilter.LengthFilter(3);
		this.editText.setFilters(inputFilter);

		rl.addView(et, etLP);

		final SeekBar sb = new SeekBar(context);
		this.seekBar = sb;
		// Progress is offset from min, so the bar spans max - min steps.
		sb.setMax(this.max - this.min);

		LayoutParams sbLP = new LayoutParams(LayoutParams.FILL_PARENT,
		    LayoutParams.WRAP_CONTENT);
		// LEFT_OF depends on the id set on the EditText earlier.
		sbLP.addRule(RelativeLayout.LEFT_OF, this.editText.getId());
		sbLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sbLP.addRule(RelativeLayout.CENTER_VERTICAL);
		// The right margin leaves room for the text field's width plus its 10-pixel gap.
		sbLP.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.hsl_text_width) + 10, 0);
		
		sb.setPadding(18, 0, 18, 0);

		sb.setLayoutParams(sbLP);
		// With value 50 and min 0, the bar starts at progress 50.
		sb.setProgress(this.value - this.min);
		sb.setOnSeekBarChangeListener(this);
		// Passing true makes onProgressChanged write the starting value into the text field, which
		// normally happens only for user drags.
		onProgressChanged(sb, sb.getProgress(), true);

		// The watcher is attached after that first setText, so the initial text does not trigger
		// it.
		this.editText.addTextChangedListener(new SeekBarTextWatcher(this));

		rl.addView(sb, sbLP);

		builder.setView(rl);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
	{
		if (fromTouch)
		{
			// Only touch-driven changes are mirrored into the text, shifted back by min.
			this.editText.setText(String.valueOf(this.min + newValue));
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		final int value;

		// On restore the stored value wins, with the attribute value as fallback; otherwise the
		// default is adopted and written if persistence is enabled.
		if (restoreValue)
			value = getPersistedInt(this.value);
		else
		{
			value = (Integer) defaultValue;
			if (shouldPersist())
				persistInt(value);
		}

		this.value = value;
	}

	/**
	 * Called by SeekBarTextWatcher after every text change: a suppression covers one change only.
	 */
	static void resetSuppressUpdate(final SeekBarPreference preference)
	{
		preference.suppressUpdate = false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{
		// Nothing to do.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{
		// Nothing to do.
	}
}
