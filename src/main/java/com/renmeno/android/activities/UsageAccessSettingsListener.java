package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.permissions.UsageStatsPermissionManager;

/**
 * Asks the user for usage access through the request screen, which opens the system's usage
 * access settings. The request blocks until that screen ends, so it runs off the UI thread.
 */
final class UsageAccessSettingsListener implements DialogInterface.OnClickListener {
	final DRMainActivity activity;

	UsageAccessSettingsListener(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new thread per click lets onClick return at once, so the dialog closes while the
		// request screen is still open.
		new Thread(() -> UsageStatsPermissionManager.requestPermission(activity)).start();
	}
}
