package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Samsung Knox licence state: activation (KnoxActivateThread), started once with the privileged
 * helpers (CTService), and the licence status broadcast (KnoxLicenseReceiver) records whether it
 * was granted.
 */
public final class KnoxManager {
	final Context context;
	public volatile boolean licensed;
	public volatile boolean activated;

	private KnoxManager(Context context) {
		this.context = context;
	}

	/** Registers the status receiver and starts the activation. */
	public static KnoxManager start(Context context) {
		KnoxManager knox = new KnoxManager(context.getApplicationContext());
		knox.context.registerReceiver(new KnoxLicenseReceiver(knox),
				new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"));
		new KnoxActivateThread(knox).start();
		return knox;
	}
}
