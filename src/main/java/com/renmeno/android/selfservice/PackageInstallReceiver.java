package com.renmeno.android.selfservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renmeno.devicerepair.DailyStatsManager;

/**
 * Records the name and install date of each app installed or updated while the service runs, for
 * the app history and reports.
 */
final class PackageInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a data URI the broadcast names no package, so nothing is recorded.
		if (intent.getData() == null) {
			return;
		}
		// The data URI is package:<name>, so the scheme-specific part is the package name.
		String appId = intent.getData().getSchemeSpecificPart();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(appId, 0);
			DailyStatsManager.getDatabase().storeAppName(appId, pm.getApplicationLabel(info.applicationInfo).toString(),
					info.firstInstallTime);
		} catch (PackageManager.NameNotFoundException e) {
			// removed again before we got here
		}
	}
}
