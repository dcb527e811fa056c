package com.renmeno.android;

import android.content.Context;

import com.renmeno.android.contacts.DrServerClient;

/**
 * Sends a new Google push token to the DR server away from the main thread.
 */
final class PushNotificationSendThread extends Thread {
	final PushNotification owner;
	final Context context;
	final String token;

	PushNotificationSendThread(PushNotification owner, Context context, String token) {
		this.owner = owner;
		this.context = context;
		this.token = token;
	}

	@Override
	public void run() {
		// The flag is set on the singleton, not on owner.
		PushNotification push = PushNotification.getInstance();
		if (DrServerClient.sendPushRegistrationId(context, token, push.ownPushToken)) {
			// Only a successful send sets registered; a failure leaves it as it was.
			push.registered = true;
		}
	}
}
