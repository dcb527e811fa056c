package com.renmeno.clientAPI;

import java.util.List;

/**
 * Follows the antivirus engine: scan results and per-app progress, and the definitions update
 * (its end status, and the bytes downloaded).
 */
public interface ScanProgressListener {
	/**
	 * @param trigger 1 for a full scan, 2 for an installed package, 3 for a replaced one
	 * @param resultCode 0 when every app is clean, else the last non-clean result
	 */
	void onResults(List<AppScanStatus> results, int trigger, int resultCode);

	/**
	 * packageName is the app being handled, index its place among total apps.
	 */
	void onFile(String packageName, int total, int index);

	/** The update has ended: 0 updated, 1 already current, 2 failed, 3 server error, 4 engine error, 5 no Wi-Fi. */
	void onUpdateEnded(int status);

	/**
	 * Both in bytes: 512 of 2048 downloaded is 25%.
	 */
	void onBytes(long totalSize, long downloadedSize);
}
