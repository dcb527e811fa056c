package com.renmeno.android.selfservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.stats.RepairDataStore;

import java.util.Date;

/**
 * Background service that watches package changes and runs the device repair tasks.
 *
 */
public class DeviceRepairService extends Service {
	// Fields
	public static DeviceRepairService instance = null; // The currently created service, if any.
	/**
	 * One receiver shared by every service instance; it is registered in onCreate.
	 */
	private static BroadcastReceiver packageReceiver = new PackageInstallReceiver();
	DeviceInfoProvider deviceInfo;
	static RepairDataStore database;
	/**
	 * Volatile because it is written on the main thread and may be read from worker threads.
	 */
	public static volatile boolean forceUpdate = false; // Taken from the FORCE_UPDATE_BOOT extra of the start intent.
	/**
	 * Static and never reset to null, so once set startBackgroundThreadIfNeeded starts no further thread in
	 * this process.
	 */
	private static Thread backgroundThread; // Background thread; there will be only one such thread at a time.
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check if we are here because of an update; if not, use default.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				forceUpdate = extras.getBoolean("FORCE_UPDATE_BOOT", false);
				AppLogger.info("onStartCommand - forceUpdate: " + forceUpdate);
			}
		}
		// START_STICKY has the platform recreate the service after it is killed, passing a null
		// intent, which keeps the previous forceUpdate.
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		// Static handle to the live service; cleared in onDestroy.
		instance = this; // Keep track of ourselves as a singleton.
		deviceInfo = RepairManager.getInstance().getDeviceInfo();

		// Get the repair database
		database = DailyStatsManager.getDatabase();		
		
		// Register package installs
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter matches
		// nothing.
		intentFilter.addDataScheme("package");
		registerReceiver(packageReceiver, intentFilter);
		
		// Start several tasks that we want to kick off on initial startup
		new StartupThread(this).start();
		
		// Start polling on older devices or when usage access is denied
		if (!SharedApplication.isLollipopOrNewer() || SharedApplication.isUsageAccessDenied()) {
			// Screen polling runs only where usage stats cannot be relied on.
			new ScreenPollThread(this).start();
		}
	}
	
	/**
	 * Starts the background thread once the first-time disclaimer string is empty, unless one was already started.
	 * Synchronized so that only one thread gets started.
	 */
	public final synchronized void startBackgroundThreadIfNeeded() {
		// The thread starts only after the first-time disclaimer string has been cleared.
		if (AppConfiguration.getStringById(R.string.first_time_disclaimer).length() == 0
				&& backgroundThread == null) {
			backgroundThread = new BackgroundThread(this, this);
			backgroundThread.start();
		}
	}
	
	/**
	 * Resets the last send time to the DR server and interrupts the background thread.
	 */
	public static void runChecksNow() {
		// Resetting the stored last send time to 0 makes the next send look overdue.
		AppConfiguration.setStringByName("LAST_SEND_TO_DR_SERVER", "0");	
		
		try {
			// Throws NullPointerException when no background thread has been started; that case is
			// caught below.
			backgroundThread.interrupt();
		} catch (Exception ex) {
			// Ignored; the thread may not exist.
		}
	}
	
	/**
	 * Starts an engine update when one is due (every 12 hours); otherwise starts a full scan when threat removal is on,
	 * more than 24 hours have passed since the last scan finished and the device check passes.
	 */
	public final void startDueAntivirusWork() {
		try {
			AntivirusScanner scanner = SharedApplication.getAntivirusModule();
			if (scanner != null) {
				// With false, due means 12 hours since the last attempt, successful or not; the
				// engine update then takes priority and no scan starts this call.
				if (scanner.isUpdateDue(false)) {
					scanner.startUpdate();
					return;
				} else {
					if (scanner.getAutoScan()
							&& (new Date().getTime() - scanner.getLastScanFinished().getTime() > DateUtils.DAY_IN_MILLIS)
							&& deviceInfo.isCharging()) {
						// Scan is due, let's get started
						scanner.startScan();
					}
				}
			}
		} catch (Exception ex) {
			
		}
	}
	
	// Clears the instance on destroy
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(packageReceiver);
		instance = null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
