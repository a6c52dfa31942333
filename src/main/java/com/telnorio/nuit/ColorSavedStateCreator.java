package com.telnorio.nuit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ColorSavedState from a Parcel, in the order writeToParcel wrote it.
 */
final class ColorSavedStateCreator implements Parcelable.Creator<ColorSavedState> {

    @Override
    public final ColorSavedState createFromParcel(Parcel source) {
        return new ColorSavedState(source);
    }

    @Override
    public final ColorSavedState[] newArray(int size) {
        return new ColorSavedState[size];
    }
}
