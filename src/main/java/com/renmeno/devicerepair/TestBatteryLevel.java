/*
 * Reads the sticky battery broadcast to decide whether to warn about low charge, and cleanup opens
 * the system power-usage screen. check stores the level that getLevel and appendToReport later
 * expose, so both give 0 until check has run. A counter kept across calls makes only a newly
 * crossed threshold raise a persistent notification.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;

/**
 * TestBatteryLevel reports how much battery is left on the device and warns when it runs low while not charging.
 */
public class TestBatteryLevel extends RepairTest {
	private int batteryLevel = 0;
	/**
	 * Descending thresholds indexed by lowReadingCount; no level is at or below the final -1, so
	 * the index stops at 2.
	 */
	private int thresholds[] = {20, 10, -1};
	private int lowReadingCount = 0;
	private int lowFlag = 0;

	public TestBatteryLevel() {
		setNeedsFix(true);
		disableAutoRun();
		setName("Battery Level");
	}

	@Override
	protected final void check(Context context) {
		// Passing a null receiver only returns the last sticky battery intent; nothing stays
		// registered.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		batteryLevel = batteryIntent.getIntExtra("level", 0);

		// Are we charging / charged?
		int status = batteryIntent.getIntExtra("status", -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

		if (!isCharging && batteryLevel <= thresholds[0]) { // LowBattery
			// Worked through while unplugged: at 18 the level is within thresholds[0]=20, so the
			// notice is persistent and the count becomes 1; at 15 it is above thresholds[1]=10,
			// giving a plain notice; at 9 it is persistent again and the count becomes 2; after
			// that thresholds[2]=-1 keeps every notice non-persistent.
			if (batteryLevel <= thresholds[lowReadingCount]) {
				setPersistent(true);
				lowReadingCount++;
				setResult(TestResult.TestResultNotification);
			} else {
				setPersistent(false);
				setResult(TestResult.TestResultNotification);
			}
		} else {
			// Charging or rising above 20 resets the sequence, so the next low period starts from
			// 20 again.
			lowReadingCount = 0;
			setResult(TestResult.TestResultOK);
		}
	}

	@Override
	public final void cleanup(final Context context) {
		final PackageManager pm = context.getPackageManager();

		final Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resolving first means startActivity is only reached when some activity handles the
		// power-usage action.
		final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);

		if (resolveInfo == null) {
			AppLogger.warn("resolveInfo == null");
			return;
		}

		context.startActivity(intent);
	}

	public final int getLevel() {
		return batteryLevel;
	}

	@Override
	protected final String getDetails() {
		return ReportKeys.batteryLevelKey;
	}

	@Override
	public final void appendToReport(XmlWriter report) {
		report.startTag(ReportKeys.deviceInfoResultKey);
		report.startTag(ReportKeys.dinfoIdKey);
		report.appendEscapedText(ReportKeys.batteryLevelKey);
		report.endTag(ReportKeys.dinfoIdKey);
		writeResult(report);
        report.startTag(ReportKeys.dinfoDetailsKey);
		report.startTag(ReportKeys.batteryLevelKey);
		report.appendInt(batteryLevel);
		report.endTag(ReportKeys.batteryLevelKey);
        report.endTag(ReportKeys.dinfoDetailsKey);
		report.endTag(ReportKeys.deviceInfoResultKey);
	}

	@Override
	protected final void fix(Context context) {
	}
}
