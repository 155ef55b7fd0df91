/*
 * Unparcels ZoomRotateImageView.SaveState through its Parcel constructor and sizes arrays of it;
 * SaveState exposes an instance as its CREATOR.
 */
package com.ss.android.essay.lib.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class SaveStateCreator implements Parcelable.Creator<ZoomRotateImageView.SaveState> {

    @Override
    public ZoomRotateImageView.SaveState createFromParcel(Parcel in) {
        return new ZoomRotateImageView.SaveState(in);
    }

    @Override
    public ZoomRotateImageView.SaveState[] newArray(int size) {
        return new ZoomRotateImageView.SaveState[size];
    }

}
