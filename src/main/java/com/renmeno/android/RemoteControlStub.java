package com.renmeno.android;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder other apps call to reach the remote support session. Transaction
 * FIRST_CALL_TRANSACTION, after the interface token, carries a ScreenCaptureInfo.
 */
public abstract class RemoteControlStub extends Binder {
	public static final String DESCRIPTOR = "com.renmeno.android.RemoteControl";
	public static final int TRANSACTION_SEND_SCREEN_CAPTURE = FIRST_CALL_TRANSACTION;

	protected RemoteControlStub() {
		attachInterface(null, DESCRIPTOR);
	}

	public abstract void sendScreenCapture(ScreenCaptureInfo capture);

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == TRANSACTION_SEND_SCREEN_CAPTURE) {
			// Throws SecurityException when the caller wrote a different interface token first.
			data.enforceInterface(DESCRIPTOR);
			sendScreenCapture(ScreenCaptureInfo.CREATOR.createFromParcel(data));
			// A one-way call has no reply parcel.
			if (reply != null) reply.writeNoException();
			return true;
		}
		// Other codes, such as INTERFACE_TRANSACTION, get Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
