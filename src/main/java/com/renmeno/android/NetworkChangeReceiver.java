package com.renmeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.metrics.NetworkTypes;

/**
 * Records network type changes and reruns the application tests when a known previous type is
 * replaced.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Called for its side effect of making sure the repair manager instance exists.
			RepairManager.getInstance();
			int networkType = NetworkTypes.getNetworkType(context);

			AppLogger.info("NetworkChangeReceiver");
			int previousNetworkType = DailyStatsManager.getNetworkType();
			if (previousNetworkType != networkType) {
				DailyStatsManager.setNetworkType(networkType);
				
				// TYPE_NONE means no earlier type was recorded, so the first change only stores the
				// type.
				if (previousNetworkType != NetworkTypes.TYPE_NONE) {
					if (previousNetworkType == NetworkTypes.TYPE_MOBILE) {
						// The flag passed to updateAppTraffic is true only when the previous type was mobile.
						DailyStatsManager.getTestApplications().updateAppTraffic(context, true);
					} else {
						DailyStatsManager.getTestApplications().updateAppTraffic(context, false);
					}
				}
			}
		} catch (Exception e) {
			//do nothing
		}
	}
}
