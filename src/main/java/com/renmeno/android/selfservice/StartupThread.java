package com.renmeno.android.selfservice;

/**
 * The service's start-up work, off the main thread: the background checks begin once the
 * first-run disclaimer has been answered.
 */
final class StartupThread extends Thread {
	final DeviceRepairService service;

	StartupThread(DeviceRepairService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Only moves the call off the caller's thread; the service decides whether to start.
		service.startBackgroundThreadIfNeeded();
	}
}
