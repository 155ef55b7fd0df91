package com.ss.android.essay.base.main.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CategoryTabStrip's saved state from a parcel.
 */
class SavedStateCreator implements Parcelable.Creator<CategoryTabStrip.SavedState> {

    @Override
    public CategoryTabStrip.SavedState createFromParcel(Parcel in) {
        return new CategoryTabStrip.SavedState(in);
    }

    @Override
    public CategoryTabStrip.SavedState[] newArray(int size) {
        return new CategoryTabStrip.SavedState[size];
    }
}
