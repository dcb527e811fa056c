package com.renmeno.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ScreenCaptureInfo from a parcel.
 */
final class ScreenCaptureInfoCreator implements Parcelable.Creator<ScreenCaptureInfo> {
	@Override
	public ScreenCaptureInfo createFromParcel(Parcel parcel) {
		return new ScreenCaptureInfo(parcel);
	}

	@Override
	public ScreenCaptureInfo[] newArray(int size) {
		// The array's elements start out null, as Parcelable.Creator.newArray requires.
		return new ScreenCaptureInfo[size];
	}
}
