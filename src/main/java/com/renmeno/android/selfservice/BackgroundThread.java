package com.renmeno.android.selfservice;

import android.content.Context;

import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;

/**
 * The service's loop: runs the scheduled checks (while running in the background is enabled),
 * starts a due antivirus update or scan, then sleeps the interval the checks ask for. An
 * interrupt (DeviceRepairService.runChecksNow) starts the next round at once.
 */
final class BackgroundThread extends Thread {
	/** Used when no test asks for an earlier run. */
	private static final int DEFAULT_INTERVAL = 300000;
	final Context context;
	final DeviceRepairService service;

	BackgroundThread(Context context, DeviceRepairService service) {
		this.context = context;
		this.service = service;
	}

	@Override
	public void run() {
		while (true) {
			// Reset every round, so an early run asked for once does not stick.
			int interval = DEFAULT_INTERVAL;
			try {
				if (AppConfiguration.getBooleanById(R.string.run_in_background_enabled)) {
					// Caps the sleep at 300000 ms; a test asking for 60000 starts the next round a
					// minute later.
					interval = Math.min(DeviceRepairUtils.getRunner().runScheduledTests(context), DEFAULT_INTERVAL);
				}
				service.startDueAntivirusWork();
			} catch (Exception e) {
				AppLogger.warnWithCause("background checks", e);
			}
			try {
				sleep(interval);
			} catch (InterruptedException e) {
				// run again now
			}
		}
	}
}
