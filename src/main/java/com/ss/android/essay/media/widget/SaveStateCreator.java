/*
 * Hands parcel reading to the SaveState constructor and makes typed arrays for the platform's
 * Parcelable machinery.
 */
package com.ss.android.essay.media.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BGMListView.SaveState, reading fields in the order writeToParcel writes them.
 */
final class SaveStateCreator implements Parcelable.Creator<BGMListView.SaveState> {

    @Override
    public BGMListView.SaveState createFromParcel(Parcel in) {
        return new BGMListView.SaveState(in);
    }

    @Override
    public BGMListView.SaveState[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new BGMListView.SaveState[size];
    }
}
