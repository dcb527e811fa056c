package com.renmeno.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;

import com.renmeno.android.permissions.UsageStatsPermissionManager;
import com.renmeno.android.selfservice.AntivirusScanner;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairManager;

/**
 * The application object, created by Android before any other part of the app. It sets up, once,
 * what the rest of the app reads through its static members.
 */
public class SharedApplication extends Application {
	private static Context appContext;
	private static AntivirusScanner antivirusModule;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because everything below and every getAppContext caller reads it.
		appContext = getApplicationContext();

		// The notifications are built for the channel "default_channel_id".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists leaves the user's settings for it in place,
			// so this can run at every start.
			NotificationChannel channel = new NotificationChannel("default_channel_id",
					getString(R.string.app_name_dr), NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}

		// The repair tests, the hardware tests and their history; TestAPN reads the APN list.
		RepairManager.init(appContext, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0,
				getResources().openRawResource(R.raw.apns));
		// The one test runner (DeviceRepairUtils.getRunner()) and the one antivirus scanner.
		DeviceRepairUtils.startRunner();
		antivirusModule = new AntivirusScanner(appContext);
		// From Android 7 on, network changes reach only receivers registered while the app runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The receiver stays registered for the life of the process.
			registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Null until onCreate has run.
	 */
	public static AntivirusScanner getAntivirusModule() {
		return antivirusModule;
	}

	public static boolean isLollipopOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/** Whether the user has not (yet) given the app access to the usage statistics. */
	public static boolean isUsageAccessDenied() {
		// Checked afresh on each call, so it reflects access the user grants or removes while the
		// app runs.
		return !UsageStatsPermissionManager.hasUsageStatsAccess(appContext);
	}

	public static Context getAppContext() {
		return appContext;
	}
}
