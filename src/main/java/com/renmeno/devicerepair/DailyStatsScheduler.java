/*
 * Background thread that refreshes app records through DailyStatsManager and then sleeps until the
 * next day starts, repeating without end.
 */
package com.renmeno.devicerepair;

import com.renmeno.devicerepair.stats.RepairDataStore;

final class DailyStatsScheduler extends Thread {
	private final DailyStatsManager manager;

	DailyStatsScheduler(DailyStatsManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		while (true) {
			try {
				DailyStatsManager.updateAppRecords();

				manager.getDatabase();

				// wait until the start of the next day
				Thread.sleep(RepairDataStore.getStartOfDayMillisAgo(0) + 86400000L - System.currentTimeMillis());
			} catch (Exception e) {
				try {
					Thread.sleep(1000 * 60 * 60 * 24);
				} catch (InterruptedException e1) {}

			}
		}
	}
}
