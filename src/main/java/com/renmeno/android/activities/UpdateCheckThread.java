package com.renmeno.android.activities;

import android.app.Activity;

import com.renmeno.android.lib.common.ApiHttpClient;
import com.renmeno.android.lib.common.Configuration2;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.report.DeviceUrlBuilder;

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
			String url = DeviceUrlBuilder.buildUrl(activity, activity.getString(R.string.dr_server) + "appversion/",
					activity.getString(R.string.customer), Configuration2.getStringByName("dei"), RepairManager.getInstance().getDeviceInfo());
			final String latest = new ApiHttpClient().getMessage(url, new XmlWriter()).trim();
			String current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			if (latest.length() > 0 && DRMainActivity.compareVersions(current, latest) < 0) {
				caller.runOnUiThread(() -> DRMainActivity.showNewVersionDialog(activity, caller, latest));
			}
		} catch (Exception e) {
			AppLogger.warnWithCause("update check", e);
		}
	}
}
