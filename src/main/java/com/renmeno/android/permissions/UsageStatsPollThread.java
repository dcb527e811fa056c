package com.renmeno.android.permissions;

/**
 * This background thread is used to poll the state after the users go to the request screen
 */
final class UsageStatsPollThread extends Thread {
	// Fields
	private int elapsedSeconds; // How many seconds we've been checking.
	final RequestUsageStatsPermissionActivity activity;
	
	UsageStatsPollThread(RequestUsageStatsPermissionActivity act) {
		super();
		activity = act;
		elapsedSeconds = 0;
	}
	
	@Override
	public final void run() {
		// Polls once a second; with the default 60 seconds the loop gives up after about 60
		// checks.
		while (!this.isInterrupted() && elapsedSeconds < activity.timeoutSeconds) {
			// If access has been granted, wake up waiting threads and close the activity
			if (UsageStatsPermissionManager.hasUsageStatsAccess(activity)) {
				UsageStatsPermissionManager.notifyWaiters();
				activity.finish();
				// Marks the thread interrupted before returning, so nothing later in run treats it
				// as still polling.
				this.interrupt();
				return;
			}
			// Wait another second
			try {
				Thread.sleep(1000);
				// An interrupted sleep skips this increment; the catch sets the interrupt again, as
				// the throw cleared it, so the loop condition sees it and exits.
				elapsedSeconds++;
			} catch (InterruptedException e) {
				e.printStackTrace();
				this.interrupt();
			}
		}
		// Reached on timeout or interrupt; waiters are woken and the activity closed whether or
		// not access was granted.
		UsageStatsPermissionManager.notifyWaiters();
		activity.finish();
	}
}
