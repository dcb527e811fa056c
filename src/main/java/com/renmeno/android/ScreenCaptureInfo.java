package com.renmeno.android;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.FileDescriptor;

/**
 * Parcelable screen capture description. When type is 1, a file descriptor follows the bundle and
 * the type in the parcel.
 */
public class ScreenCaptureInfo implements Parcelable {	
	private Bundle extras;
	
	// 1 means the screen data comes through a file descriptor
	private int type = 0;
	
	private ParcelFileDescriptor parcelFileDescriptor;
	
	private FileDescriptor fileDescriptor;
	
	ScreenCaptureInfo(Parcel parcel) {
		extras = parcel.readBundle();
		
		// The order bundle, type, descriptor must match writeToParcel.
		type = parcel.readInt();
		
		// Only type 1 carries a descriptor; for other types both descriptor fields stay null.
		if (type == 1) {
			parcelFileDescriptor = parcel.readFileDescriptor();
			fileDescriptor = parcelFileDescriptor.getFileDescriptor();
		}
	}
	
	public static final Creator<ScreenCaptureInfo> CREATOR = new ScreenCaptureInfoCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeBundle(extras);
		
		parcel.writeInt(type);
		
		if (type == 1) {
			parcel.writeFileDescriptor(fileDescriptor);
		}
	}
	
	public final Bundle getExtras() {
		return extras;
	}
	
	public final ParcelFileDescriptor getParcelFileDescriptor() {
		return parcelFileDescriptor;
	}
}
