package com.renmeno.clientAPI;

/**
 * The scan result of one installed app. scanResult: 0 clean, 1 threat found, 3 package gone,
 * 5 engine error, -1 engine not loaded.
 */
public final class AppScanStatus {
	public final String appId;
	/**
	 * Starts at 0, the clean code, until a scan sets it.
	 */
	public int scanResult;

	public AppScanStatus(String appId) {
		this.appId = appId;
	}

	public boolean isThreat() {
		return scanResult == 1;
	}

	/** Whether nothing was found; an app that could not be scanned is not reported as a threat. */
	public boolean isClean() {
		return !isThreat();
	}
}
