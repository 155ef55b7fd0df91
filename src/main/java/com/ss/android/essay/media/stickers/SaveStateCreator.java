/*
 * Parcelable creator for LayerFrameLayout.SaveState. The raw-typed createFromParcel and newArray
 * delegate to the typed methods, which build a state from the parcel or allocate an array of
 * nulls.
 */
package com.ss.android.essay.media.stickers;

import android.os.Parcel;
import android.os.Parcelable;

final class SaveStateCreator implements Parcelable.Creator {

	public LayerFrameLayout.SaveState createSaveState(Parcel parcel) {
		return new LayerFrameLayout.SaveState(parcel);
	}

	public LayerFrameLayout.SaveState[] newSaveStateArray(int i) {
		return new LayerFrameLayout.SaveState[i];
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createSaveState(parcel);
	}

	@Override
	public Object[] newArray(int i) {
		return newSaveStateArray(i);
	}

	SaveStateCreator() {
	}
}
