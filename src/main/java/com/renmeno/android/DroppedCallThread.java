package com.renmeno.android;

import com.renmeno.devicerepair.ConnectivityEvent;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;

/**
 * Records a dropped call, with the cell and, when it can be had, the location, away from the
 * receiver's main thread.
 */
final class DroppedCallThread extends Thread {
	final PhoneReceiver receiver;

	DroppedCallThread(PhoneReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		// The location and device info are taken when this thread runs, not when the call dropped.
		RepairManager manager = RepairManager.getInstance();
		// Recorded under the event type "dropped_call".
		DailyStatsManager.addConnectivityEvent(new ConnectivityEvent("dropped_call", manager.getLocation(), manager.getDeviceInfo()));
	}
}
