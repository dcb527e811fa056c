package com.renmeno.android.lib.common;

import com.renmeno.error.ClientException;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;

final class RegisterThread extends Thread {
	final ACTPushNotification pushNotification;
	final String deviceId;


	RegisterThread(ACTPushNotification pr, String name, String deviceId) {
		super(name);
		pushNotification = pr;
		this.deviceId = deviceId;
	}


	@Override
	public void run() {
		ApiHttpClient server = new ApiHttpClient();

		XmlWriter xml = new XmlWriter();

		StringBuilder sb = new StringBuilder(pushNotification.serverUrl);
		String s = sb.append("/pushserver/device/reg/?auth=")
				.append(pushNotification.authToken).append("&dei=")
				.append(deviceId).toString();

		String resp;

		long timeout = 5000;
		String id = null;

		// retry with a growing delay until the server hands out an id
		while (true) {
			try {
				resp = server.getMessage(s, xml);

				if (resp != null && resp.length() > 0) {
					id = resp;
					break;
				}
			} catch (ClientException e) {
				AppLogger.debugWithCause("register push", e);
			}

			try {
				sleep(timeout);
			} catch (InterruptedException e1) {
			}

			// The delays run 5000, 10000, 20000, 40000, then stay at 80000, because doubling stops
			// once the value reaches 60000.
			if (timeout < 60000) {
				timeout *= 2;
			}
		}

		// The id is stored and delivered before the push thread starts, because the socket connect
		// sends registrationId.
		pushNotification.registrationId = id;
		pushNotification.storage.put("CT_PUSH_NOTIFICATIONS_ID_STORAGE", id);

		pushNotification.listener.onRegistered(pushNotification.registrationId);

		pushNotification.onRegistered();

		pushNotification.invalidRegistrationFrame = ACTPushNotification.buildInvalidRegistrationFrame(id);
		pushNotification.startPushThread();
	}
}
