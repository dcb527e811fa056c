package com.renmeno.devicerepair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.renmeno.android.lib.common.AndroidApplicationExplorer;
import com.renmeno.data.CtApplication;

import java.util.Date;

public class TestCpuUsage extends RepairTest {

	long screenOnTotal = 0;
	long screenOnStart = 0;
	long wallStart = 0;
	long cpuStart = 0;

	private Context context;
	SharedPreferences prefs;

	private ScreenStateReceiver screenReceiver;

	// after less than 3 minutes since boot the saved counters are not reused
	private static long minIdleUptime = 3 * 60 * 1000;

	// notify after more than 2 hours of CPU time with the screen off
	private static long maxIdleInterval = 2 * 60 * 60 * 1000;

	// notify only when the CPU is awake with the screen off for more than this share of the time
	private static double idleRatioThreshold = 0.5;

	private long lastKillTime = 0;

	public static long elapsedRealtime() {
		return android.os.SystemClock.elapsedRealtime();
	}

	public TestCpuUsage() {
	}

	@SuppressWarnings("deprecation")
	public TestCpuUsage(Context context) {
		setNeedsFix(false);
		this.disableAutoRun();
		this.setName("Idle Monitoring");
		this.context = context;

		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		// Saved counters are kept only after 3 minutes of uptime; earlier than that the device has
		// likely just rebooted and the uptime base in prefs no longer matches.
		if (android.os.SystemClock.elapsedRealtime() > minIdleUptime) {
			cpuStart = prefs.getLong("cpuStart", SystemClock.uptimeMillis());
			wallStart = prefs.getLong("timeStart", System.currentTimeMillis());
			screenOnTotal = prefs.getLong("screenOnTotalTime", 0);
		} else {
			cpuStart = SystemClock.uptimeMillis();
			wallStart = System.currentTimeMillis();
			screenOnTotal = 0;
		}
		// Saved together, so a new instance resumes all three counters from the same start.
		prefs.edit().putLong("cpuStart", cpuStart).putLong("timeStart", wallStart).putLong("screenOnTotalTime", screenOnTotal).commit();

		// Assumes the screen is on at construction; getScreenOnTime only adds this interval while
		// the screen is on.
		screenOnStart = System.currentTimeMillis();

		IntentFilter screenOnOffFilter = new IntentFilter();
		screenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenOnOffFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

		screenReceiver = new ScreenStateReceiver();
		context.registerReceiver(screenReceiver, screenOnOffFilter);
	}

	@Override
	protected final void check(Context context) {
		this.context = context;
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = batteryIntent.getIntExtra("status", -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

		if (!isCharging) {
			// Needs more than 2 hours of CPU time with the screen off, no kill within the last 2
			// hours, and an idle share above 0.5 of the wall time.
			if (getCpuTime() - getScreenOnTime() > maxIdleInterval
					&& (new Date().getTime() - lastKillTime) > maxIdleInterval && getCpuTime() > 0 && getIdleRatio() > idleRatioThreshold) {
				setResult(TestResult.TestResultNotification);
			} else
				setResult(TestResult.TestResultOK);
		} else
			setResult(TestResult.TestResultOK);

	}

	// how long the device has been running, counting sleep
	public final long getWallTime() {
		return System.currentTimeMillis() - wallStart;
	}

	// how long the screen has been on
	@SuppressWarnings("deprecation")
	public final long getScreenOnTime() {
		boolean screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		// Adds the running screen-on interval that has not yet been folded into screenOnTotal by a
		// SCREEN_OFF event.
		return screenOnTotal + (screenOn ? (System.currentTimeMillis() - screenOnStart) : 0);
	}

	// how long the CPU has been awake, not counting deep sleep
	public final long getCpuTime() {
		// uptimeMillis stops in deep sleep, so this counts only awake time.
		return SystemClock.uptimeMillis() - cpuStart;
	}

	// share of the wall time in which the CPU was awake with the screen off
	public final double getIdleRatio() {
		// For example 3 hours awake, 1 hour screen on, 3.5 hours wall time gives 2 / 3.5, about
		// 0.57.
		return ((double) (getCpuTime() - getScreenOnTime())) / getWallTime();
	}

	public static double getIdleRatioThreshold() {
		return idleRatioThreshold;
	}

	public final long killIdleApps() {
		// Recording the kill time stops check from notifying again for the next 2 hours.
		this.lastKillTime = new Date().getTime();
		return killOtherPackages(context);
	}

	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOnStart = System.currentTimeMillis();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOnTotal += System.currentTimeMillis() - screenOnStart;
			}

			// Every screen event saves the total so a new instance after restart can resume it.
			prefs.edit().putLong("screenOnTotalTime", screenOnTotal).commit();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		try {
			context.unregisterReceiver(screenReceiver);
		} catch (Exception ackk) {
			// ignore it is probably not registered yet
		}
	}

	@Override
	public final void cleanup(Context context) {
		// not needed
	}

	@Override
	protected final void fix(Context context) {
	}

	@Override
	protected final String getDetails() {
		return ReportKeys.cpuLevelKey;
	}

	private static long killOtherPackages(Context context) {
		AndroidApplicationExplorer ae = new AndroidApplicationExplorer(context);
		int appsKilled = 0;
		try {
			for (CtApplication app : ae.listApps()) {
				// Skips this app's own package so it is never killed.
				if (!context.getPackageName().equals(app.executable)) {
					ae.killPackage(app);
					appsKilled++;
				}
			}
		} catch (Exception e) {
			// ignore any errors, just return the number of apps killed right now
		}
		return appsKilled;
	}
}
