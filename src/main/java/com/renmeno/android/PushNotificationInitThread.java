package com.renmeno.android;

/**
 * Hands a registration id of the app's own push service on to the DR server, away from the push
 * thread that delivered it.
 */
final class PushNotificationInitThread extends Thread {
	final PushNotification owner;

	PushNotificationInitThread(PushNotification owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Gets the application context, not one belonging to the push thread's caller.
		owner.register(SharedApplication.getAppContext());
	}
}
