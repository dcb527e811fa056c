package com.renmeno.android.hardwaretest;

/**
 * Runs when the scan wait ends: stops listening, restores the Wi-Fi state and moves on to the
 * result step.
 */
final class WifiTimeoutTask implements Runnable {

	/**
	 * A reference to the step containing this class.
	 */
	final WifiScanStep wifiTest;
	
	WifiTimeoutTask(final WifiScanStep step) {
		this.wifiTest = step;
	}

	@Override
	public final void run() {
		//Stop listening for scan results.
		wifiTest.activity.unregisterReceiver(wifiTest.scanReceiver);
		
		//Turn Wi-Fi off if it was disabled before.
		if (!wifiTest.activity2.wasEnabled && wifiTest.activity2.wifiManager != null) {
			wifiTest.activity2.wifiManager.setWifiEnabled(false);
		}
		
		// Index 1 is the result step that follows the scanning step.
		wifiTest.activity2.stepIndex = 1;
		wifiTest.activity2.launchActivity();
		wifiTest.activity.finish();
	}
	
}
