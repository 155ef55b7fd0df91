/*
 * Parcelable creator for HeaderStickListView.SavedState. It implements the raw Creator interface,
 * so the Object-returning overrides delegate to typed helpers that build one state from a Parcel
 * or an array of a given size.
 */
package com.ss.android.essay.base.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    public HeaderStickListView.SavedState createSavedState(Parcel parcel) {
        return new HeaderStickListView.SavedState(parcel);
    }

    public HeaderStickListView.SavedState[] newSavedStateArray(int size) {
        return new HeaderStickListView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSavedState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newSavedStateArray(size);
    }

}
