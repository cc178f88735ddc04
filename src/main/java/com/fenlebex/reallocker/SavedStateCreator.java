package com.fenlebex.reallocker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds LockPatternView.SavedState from a Parcel. newArray returns an array of size nulls for the
 * framework to fill.
 */
class SavedStateCreator implements Parcelable.Creator<LockPatternView.SavedState> {
    public LockPatternView.SavedState createSavedState(Parcel in) {return new LockPatternView.SavedState(in); }
    public LockPatternView.SavedState[] newSavedStateArray(int size) {return new LockPatternView.SavedState[size]; }

    @Override
    public LockPatternView.SavedState createFromParcel(Parcel in) {return createSavedState(in); }

    @Override
    public LockPatternView.SavedState[] newArray(int size) {return newSavedStateArray(size); }
}
