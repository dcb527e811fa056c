package com.renmeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmeno.data.AppLogger;

/**
 * Starts the device repair service at boot unless a license expiry marker has been stored.
 */
public class DRBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Any stored value, even an empty string, counts as expired; only a missing key lets
			// the service start.
			String expired = prefs.getString("LICENSE_EXPIRED_STORAGE", null);
			
			//don't start device repair if license expired
			if (expired == null) {
				AppLogger.info("DeviceRepair - Starting service");
				DeviceRepairUtils.startRepairService(context, true);
			}
		} catch (Exception e) {
			AppLogger.errorWithCause("Error on restart", e);
		}
	}
}
