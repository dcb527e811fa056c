package com.renmeno.android.hardwaretest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

/**
 * Collects the networks of each finished Wi-Fi scan into the test's map, keyed by BSSID, so a
 * network seen twice is stored only once.
 */
final class WifiScanReceiver extends BroadcastReceiver {
	
	final WifiScanStep wifiStep;
	
	WifiScanReceiver(final WifiScanStep step) {
		wifiStep = step;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
        // Only the scan-results action is handled; any other action reaching this receiver is
        // ignored.
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            for (final ScanResult network : wifiStep.activity2.wifiManager.getScanResults()) {
            	// A later scan overwrites the entry with the same BSSID, so the most recent SSID
            	// is kept. The map is cleared only when the step starts.
            	wifiStep.activity2.foundNetworks.put(network.BSSID, network.SSID);
            }
        }
	}
}
