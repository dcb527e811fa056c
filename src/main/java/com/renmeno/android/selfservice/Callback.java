package com.renmeno.android.selfservice;

/**
 * Follows the runs of the test runner (DeviceRepairUtils.listener).
 */
public interface Callback {
	/** The run can't go on (e.g. the licence period is over): leave the app. */
	void onReset();

	/**
	 * Reports how far the run is and which test it is on.
	 */
	void onProgress(int progress, String testName);

	void onMessage(String message);

	/** A run has ended and its results are stored. */
	void onComplete();
}
