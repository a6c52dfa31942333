package com.telnorio.nuit;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of a ColorSelector.
 */
public final class ColorSavedState extends View.BaseSavedState {
    
    /**
     * The required CREATOR variable.
     */
    public static final Parcelable.Creator CREATOR = new ColorSavedStateCreator();
    
    /** Hue value of a color. */
    private float hue;
    
    /** Saturation value of a color. */
    private float saturation;
    
    /** Value value of a color. */
    private float value;
    
    /**
     * 
     * Constructs a new ColorSavedState with given parcel.
     * 
     * @param source The Parcel type of this ColorSavedState.
     */
    ColorSavedState(Parcel source) {
        // The read order must match writeToParcel: superclass state, hue, saturation, value.
        super(source);
        hue = source.readFloat();
        saturation = source.readFloat();
        value = source.readFloat();
    }
    
    
    /**
     * 
     * Constructs a new ColorSavedState with given hue, saturation, value and
     * superState.
     * 
     * @param superState
     *            The state of the super class.
     * @param hue
     *            Just the hue value.
     * @param saturation
     *            Just the saturation value.
     * @param value
     *            Just the value value.
     */
    ColorSavedState(Parcelable superState,
                    float hue,
                    float saturation,
                    float value) {
        // The superclass keeps superState so it can be handed back in onRestoreInstanceState.
        super(superState);
        this.hue = hue;
        this.saturation = saturation;
        this.value = value;
    }
    
    
    /**
     * Get the hue.
     * @return The hue.
     */
    public final float getHue() {
        return hue;
    }
    
    
    /**
     * Get the saturation.
     * @return The saturation.
     */
    public final float getSaturation() {
        return saturation;
    }
    
    
    /**
     * Get the value.
     * @return The value.
     */
    public final float getValue() {
        return value;
    }


    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public final int describeContents() {
        // There are no file descriptors in this state.
        return 0;
    }


    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Changing this order requires the same change in the Parcel constructor.
        dest.writeFloat(hue);
        dest.writeFloat(saturation);
        dest.writeFloat(value);
    }
    
}
