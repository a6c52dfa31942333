package com.telnorio.ascension;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * An implementation of TextWatcher used by {@link SeekBarPreference} to detect
 * text changes in the preference's text field.
 * 
 * @see SeekBarPreference
 * 
 */
final class SeekBarTextWatcher implements TextWatcher {
    /**
     * The SeekBarPreference this watcher belongs to.
     */
    final SeekBarPreference preference;

    /**
     * Creates a new TextWatcher.
     * 
     * @param preference
     *            The SeekBarPreference this watcher will belong to.
     */
    SeekBarTextWatcher(SeekBarPreference preference) {
        this.preference = preference;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     *      int, int)
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // While suppressUpdate is set, or the text is null or empty, the seek bar is left alone.
        // resetSuppressUpdate below still runs either way.
        if (!preference.suppressUpdate && s != null && s.length() > 0) {
            final String value = s.toString();

            // A lone minus sign is not a number yet.
            if (!(value.indexOf('-') == 0 && s.length() == 1)) {
                try {
                    // Text that is not a whole number, or that exceeds the int range, throws and
                    // is dropped by the catch. With min -10 and max 10, "25" clamps to 10 and sets
                    // progress 20.
                    int sbVal = Integer.parseInt(value);

                    // Make sure the input is within range
                    if (sbVal < preference.min)
                        sbVal = preference.min;
                    else if (preference.max < sbVal)
                        sbVal = preference.max;

                    // The SeekBar's progress starts at zero for the min value.
                    sbVal -= preference.min;

                    // Set the SeekBar to match the text field.
                    preference.seekBar.setProgress(sbVal);
                } catch (Throwable thrown) {
                    // Input that isn't a valid number is ignored.
                }
            }
        }

        // Runs after every change, even one that did not move the seek bar.
        SeekBarPreference.resetSuppressUpdate(preference);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     *      int, int, int)
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Intentionally left blank to override interface.
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public final void afterTextChanged(Editable s) {
        // Intentionally left blank to override interface.
    }
}
