package com.renmeno.android.activities;

import android.app.Activity;

import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.data.AppLogger;

/**
 * Asks the DR server for the app's latest version (as the firmware check asks it for the
 * firmware's) and offers the update when this one is older.
 */
final class UpdateCheckThread extends Thread {
	final DRMainActivity activity;
	final Activity caller;

	UpdateCheckThread(DRMainActivity activity, Activity caller) {
		this.activity = activity;
		this.caller = caller;
	}

	@Override
	public void run() {
		try {
			// A blank reply trims to empty and is skipped by the length check below.
			final String latest = DrServerClient.fetchText("appversion/").trim();
			String current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			if (latest.length() > 0 && DRMainActivity.compareVersions(current, latest) < 0) {
				// The dialog must be built on the UI thread, hence the post to caller.
				caller.runOnUiThread(() -> {
					// Checked at run time, since caller may be closing by the time the server
					// replies.
					if (!caller.isFinishing()) {
						DRMainActivity.showNewVersionDialog(activity, caller, latest);
					}
				});
			}
		} catch (Exception e) {
			// Network, parse and package-lookup failures are only logged, and no dialog appears.
			AppLogger.warnWithCause("update check", e);
		}
	}
}
