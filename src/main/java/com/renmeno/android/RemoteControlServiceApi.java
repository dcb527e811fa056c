package com.renmeno.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that gives other apps the remote control API through RemoteControlApiImpl.
 */
public class RemoteControlServiceApi extends Service {
	private final RemoteControlStub binder = new RemoteControlApiImpl(this);
    
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
