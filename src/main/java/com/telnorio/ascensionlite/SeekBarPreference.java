/*
 * Dialog preference that edits an int between minValue and maxValue with a seek bar beside a
 * numeric text box. The seek bar works in offsets from minValue, so for example min -10, max 10
 * and value 3 give max 20 and progress 13. onProgressChanged copies user moves into the text box,
 * and SeekBarTextWatcher copies typed numbers back. The widgets exist only while the dialog is
 * open.
 */
package com.telnorio.ascensionlite;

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
import android.widget.SeekBar;

import com.telnorio.ascension.R;

class SeekBarPreference extends DialogPreference 
	implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Fixed id for the text box so that the seek bar's LEFT_OF rule can refer to it.
	 */
	private static final int TEXT_ID = 0xcfa03100;
	private EditText editText;
	/**
	 * Read and reset by SeekBarTextWatcher; while true, the next text change is not applied to the
	 * seek bar.
	 */
	boolean suppressTextUpdate = false;
	private int value;
	SeekBar seekBar;
	int maxValue = 100;
	int minValue = 0;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
	
	private void setMinimum(int min) {
		minValue = min;
		if (seekBar != null) {
			seekBar.setMax(maxValue - minValue);
			onProgressChanged(seekBar, seekBar.getProgress(), false);
			int inputType = InputType.TYPE_CLASS_NUMBER;
			if (minValue < 0) inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
			editText.setInputType(inputType);
		}
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
			// Indices follow the order of R.styleable.SeekBarPreference: minimum (default 0),
			// maximum (default 100), starting value (default 0).
			minValue = ta.getInt(R.styleable.SeekBarPreference_min, 0);
			maxValue = ta.getInt(R.styleable.SeekBarPreference_max, 100);
			value = ta.getInt(R.styleable.SeekBarPreference_value, 0);
		}
	}

	private void setMaximum(int max) {
		maxValue = max;
		if (seekBar != null) {
			seekBar.setMax(maxValue - minValue);
			onProgressChanged(seekBar, seekBar.getProgress(), false);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			value = minValue + seekBar.getProgress();
			persistInt(value);
		}
		// Detaching and clearing the widgets means the next opening starts from fresh views built
		// in onPrepareDialogBuilder.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar = null;
		editText = null;
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Falls back to minValue when no XML default is given, and also stores the result as the
		// current value.
		return value = a.getInt(index, minValue);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		Context context = getContext();
		Resources res = context.getResources();
		RelativeLayout.LayoutParams p;
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		p.setMargins(10, 10, 10, 10);
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
						res.getDimensionPixelSize(R.dimen.hsl_text_width), 
						res.getDimensionPixelSize(R.dimen.hsl_height));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, 10, 0);
		editText = new EditText(context);
		editText.setId(TEXT_ID);
		editText.setGravity(Gravity.CENTER_HORIZONTAL);
		int inputType = InputType.TYPE_CLASS_NUMBER;
		if (minValue < 0) inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
		editText.setInputType(inputType);
		InputFilter[] filters = new InputFilter[1];
		// Three characters allow values up to 999 or down to -99.
		filters[0] = new InputFilter.LengthFilter(3);
		editText.setFilters(filters);
		layout.addView(editText, params);
		
		seekBar = new SeekBar(context);
		seekBar.setMax(maxValue - minValue);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, editText.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The right margin reserves the text box's width plus its 10-pixel gap so the bar does not
		// run under it.
		params.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.hsl_text_width) + 10, 0);
		seekBar.setPadding(18, 0, 18, 0);
		seekBar.setLayoutParams(params);
		// Progress is set before the listener is attached, so this call does not reach
		// onProgressChanged. The explicit call with fromUser true then writes the starting value
		// into the text box.
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		this.onProgressChanged(seekBar, seekBar.getProgress(), true);
		
		// The watcher is attached only after the text box holds the starting value, so seeding it
		// does not feed back into the seek bar.
		editText.addTextChangedListener(new SeekBarTextWatcher(this));		
		layout.addView(seekBar, params);
		
		builder.setView(layout);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user moves rewrite the text. Progress set by SeekBarTextWatcher arrives with
		// fromUser false, which keeps typing and dragging from looping.
		if (fromUser) {
			String val = String.valueOf(minValue + progress);
			editText.setText(val);
		}
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// When restoring, the persisted int is used, falling back to the current value. Otherwise
		// the default is used and is persisted if this preference persists.
		this.value = restore ? this.getPersistedInt(value) : (Integer) defaultValue;
		if (!restore) {
			if (this.shouldPersist()) {
				this.persistInt(value);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
