package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Samsung Knox licence state: activation runs once per process (KnoxActivateThread) and the
 * licence status broadcast (KnoxLicenseReceiver) records whether it was granted.
 */
public final class KnoxManager {
	private static KnoxManager instance;

	final Context context;
	public volatile boolean licensed;
	public volatile boolean activated;

	private KnoxManager(Context context) {
		this.context = context;
	}

	/** Registers the status receiver and starts the activation, the first time only. */
	public static synchronized KnoxManager start(Context context) {
		if (instance == null) {
			instance = new KnoxManager(context.getApplicationContext());
			context.getApplicationContext().registerReceiver(new KnoxLicenseReceiver(instance),
					new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"));
			new KnoxActivateThread(instance).start();
		}
		return instance;
	}
}
