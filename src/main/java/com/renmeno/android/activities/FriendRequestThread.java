package com.renmeno.android.activities;

import android.content.Intent;

import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.data.AppLogger;

/**
 * Sends the help request to the friends' addresses off the UI thread and broadcasts the result.
 */
final class FriendRequestThread extends Thread {
	final AskFriendConfirmListener confirmListener;
	final DeviceInfoProvider deviceInfo;

	FriendRequestThread(AskFriendConfirmListener confirmListener, DeviceInfoProvider deviceInfo) {
		this.confirmListener = confirmListener;
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void run() {
		// Type 1000 is the help request's result, read by AskFriendResultReceiver.
		Intent result = new Intent("com.renmeno.android.selfservice.broadcast");
		result.putExtra("type", 1000);
		try {
			// Registers for push with the confirmed address, since the friend's answer comes back
			// as a push command.
			DrServerClient.registerPushService(confirmListener.email, deviceInfo);
			result.putExtra("res", true);
		} catch (Exception e) {
			AppLogger.errorWithCause("ask a friend failed", e);
			result.putExtra("res", false);
			// getMessage() may be null, and it is passed on as is.
			result.putExtra("resMessage", e.getMessage());
		}
		// Broadcast on both outcomes, so the screen always learns the result.
		confirmListener.sendListener.activity.sendBroadcast(result);
	}
}
