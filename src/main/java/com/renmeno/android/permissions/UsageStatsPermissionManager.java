package com.renmeno.android.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.renmeno.data.AppLogger;

/**
 * Used to request usage stats permissions; works in concert with {@link RequestUsageStatsPermissionActivity}
 * 
 */
public final class UsageStatsPermissionManager {
	
	/**
	 * Our lock for all operations. Synchronized on for waiting.
	 */
	private static Object lock = new Object();
	
	/**
	 * Requests usage stats permission from the user; blocks until the waiting threads are woken up,
	 * or returns at once if access is already granted or the settings screen can't be resolved
	 */
	public static void requestPermission(Context context) {
		// Verify the request intent can resolve.
		Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Some devices have no usage access settings screen; then no request is made and the
        // caller is not blocked.
        boolean usageStatesRequestSupported =
               intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
		
		if (usageStatesRequestSupported && !UsageStatsPermissionManager.hasUsageStatsAccess(context)) {
			// Show the request activity, then wait until it wakes us up.
			Intent usageState = new Intent(context, RequestUsageStatsPermissionActivity.class);
			usageState.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK because it
			// is not an activity.
			context.getApplicationContext().startActivity(usageState);
			synchronized(lock) {
				try {
					// Blocks the calling thread until notifyWaiters runs; it must not be the main
					// thread, or the request activity can never run to wake it.
					lock.wait();
				} catch (InterruptedException e) {
					AppLogger.fatalWithCause("UsageStatsPermissionManager wait", e);
				}
			}
		} else {
			return;
		}
	}
	
	/**
	 * Wakes all the threads waiting for a result.
	 */
	public static void notifyWaiters() {
		// notifyAll releases every thread waiting in requestPermission, not just one.
		synchronized(lock) {
			lock.notifyAll();
		}
	}
	
    /**
     * Determines if the user has granted usage data access.
     * @return True if usage access is granted, false if not.
     */
	public static boolean hasUsageStatsAccess(Context context) {
		if (context == null) {
			return false;
		}
		
		// App ops for usage stats exist from API 19; earlier devices are treated as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					Process.myUid(),
					context.getPackageName());

			boolean result;
			// MODE_DEFAULT means the op defers to the manifest permission, so the runtime
			// permission state decides.
			if (mode == AppOpsManager.MODE_DEFAULT) {
				result = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
			} else {
				result = (mode == AppOpsManager.MODE_ALLOWED);
			}
			return result;
		}
		// We'll assume it's available on a device that old.
		return true;
	}
	
}
