/*
 * Rebuilds LoadingView.SavedState objects from a Parcel and allocates arrays of them. The untyped
 * Creator methods simply delegate to the two typed a overloads.
 */
package com.ss.android.essay.base.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator2 implements Parcelable.Creator {
    public LoadingView.SavedState a(Parcel parcel) {
        return new LoadingView.SavedState(parcel);
    }

    public LoadingView.SavedState[] a(int size) {
        return new LoadingView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return a(source);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
