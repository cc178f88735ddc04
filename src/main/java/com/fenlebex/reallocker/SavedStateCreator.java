package com.fenlebex.reallocker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds LockPatternView.SavedState from a Parcel. newArray returns an array of s nulls for the
 * framework to fill.
 */
class SavedStateCreator implements Parcelable.Creator<LockPatternView.SavedState> {
    public LockPatternView.SavedState createSavedState(Parcel s) {return new LockPatternView.SavedState(s); }
    public LockPatternView.SavedState[] newSavedStateArray(int s) {return new LockPatternView.SavedState[s]; }

    @Override
    public LockPatternView.SavedState createFromParcel(Parcel s) {return createSavedState(s); }

    @Override
    public LockPatternView.SavedState[] newArray(int s) {return newSavedStateArray(s); }
}
