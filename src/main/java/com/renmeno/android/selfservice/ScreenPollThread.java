package com.renmeno.android.selfservice;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import com.renmeno.devicerepair.DailyDataUsage;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.stats.RepairDataStore;

/**
 * Where usage statistics can't be read, counts each app's screen time itself: every few seconds
 * while the screen is on, the app in the foreground gets that time added to today's row.
 */
final class ScreenPollThread extends Thread {
	private static final int POLL_MS = 10000;
	final DeviceRepairService service;

	ScreenPollThread(DeviceRepairService service) {
		this.service = service;
	}

	@Override
	public void run() {
		ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
		// Stops once the service is no longer the running instance.
		while (DeviceRepairService.instance == service) {
			try {
				sleep(POLL_MS);
				// Time with the screen off is skipped; a round counts only if the screen is on
				// when it wakes.
				if (!pm.isScreenOn()) {
					continue;
				}
				// Only the first foreground process, and its first package, gets the 10000 ms; six
				// rounds add a minute.
				for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
					if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						addScreenTime(process.pkgList[0]);
						break;
					}
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// package gone or no process list: try again next time
			}
		}
	}

	/**
	 * Looks up by package and version; when no row is found one is stored starting at 10000 ms.
	 */
	private void addScreenTime(String appId) throws Exception {
		RepairDataStore database = DailyStatsManager.getDatabase();
		String version = service.getPackageManager().getPackageInfo(appId, 0).versionName;
		DailyDataUsage usage = database.getAppUsage(appId, version);
		if (usage == null) {
			usage = new DailyDataUsage();
			usage.packageName = appId;
			usage.version = version;
			usage.screenTime = POLL_MS;
			database.storeAppScreenTime(usage);
		} else {
			usage.screenTime += POLL_MS;
			database.updateAppScreenTime(usage);
		}
	}
}
