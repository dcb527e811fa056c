/*
 * Reads health, voltage, temperature and plug type from the sticky battery broadcast in check,
 * keeps them in fields, and turns the health code into a pass or fail result. The getters format
 * or test those stored fields and appendToReport writes the health as one empty tag, so all of
 * them reflect the last check; before it they see the 0 and -1 defaults.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import com.renmeno.data.XmlWriter;

import java.text.DecimalFormat;

/**
 * TestBatteryStatus reports the battery health, voltage, temperature and plug state.
 */
public class TestBatteryStatus extends RepairTest {
	private int healthCode = 0;
	private int voltage = -1;
	private int temperature = -1;
	private int pluggedType = -1;

	public TestBatteryStatus() {
		setNeedsFix(false);
		disableAutoRun();
		setName("Battery Health");
	}

	@Override
	protected final void check(Context context) {
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		healthCode = batteryIntent.getIntExtra("health", 0);
		voltage = batteryIntent.getIntExtra("voltage", -1);
		temperature = batteryIntent.getIntExtra("temperature", -1);
		pluggedType = batteryIntent.getIntExtra("plugged", -1);

		// Unknown and good health pass; cold, overheat, over-voltage, unspecified failure and dead
		// fail. Any other code matches no case and leaves the result from before this call.
		switch (healthCode) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
		case BatteryManager.BATTERY_HEALTH_GOOD:
			setResult(TestResult.TestResultOK);
			break;

		case BatteryManager.BATTERY_HEALTH_COLD:
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
		case BatteryManager.BATTERY_HEALTH_DEAD:
			setResult(TestResult.TestResultFailed);
			break;
		}

	}

	@Override
	protected final String getDetails() {
		return ReportKeys.batteryHealthKey;
	}

	@Override
	public final void appendToReport(XmlWriter report) {
		report.startTag(ReportKeys.deviceInfoResultKey);
		report.startTag(ReportKeys.dinfoIdKey);
		report.appendEscapedText(ReportKeys.batteryHealthKey);
		report.endTag(ReportKeys.dinfoIdKey);
		writeResult(report);
		report.startTag(ReportKeys.dinfoDetailsKey);
		report.startTag(ReportKeys.batteryHealthKey);

		// Unlike the result mapping, unknown and unspecified-failure health both fall to the
		// default and are reported as unknownFailKey.
		switch (healthCode) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			report.emptyTag(ReportKeys.coldKey);
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			report.emptyTag(ReportKeys.deadKey);
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			report.emptyTag(ReportKeys.goodKey);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			report.emptyTag(ReportKeys.overHeatKey);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			report.emptyTag(ReportKeys.overVoltageKey);
			break;
		default:
			report.emptyTag(ReportKeys.unknownFailKey);
			break;
		}

		report.endTag(ReportKeys.batteryHealthKey);
		report.endTag(ReportKeys.dinfoDetailsKey);
		report.endTag(ReportKeys.deviceInfoResultKey);
	}

	@Override
	protected final void fix(Context context) {

	}

	@Override
	public final void cleanup(Context context) {

	}

	public final String getVoltageText() {
		// The extra is in millivolts, so this divides to volts; for example 4150 gives "4.15 V".
		float v = voltage / 1000.0f;
		return new DecimalFormat("#.####").format(v) + " V";
	}

	public final String getTemperatureText() {
		// The extra is in tenths of a degree Celsius; for example 315 gives 31.5, and 1.8 * 31.5 +
		// 32 = 88.7, so the text is 31.5C / 88.7F.
		float t = temperature / 10.0f;
		String result = new DecimalFormat("#.#").format(t) + "C / " + new DecimalFormat("#.#").format(1.8f * t + 32.0f) + "F";
		return result;
	}

	public final boolean isPlugged() {
		// Only AC and USB count; any other value, including the -1 default, gives false.
		return pluggedType == BatteryManager.BATTERY_PLUGGED_AC || pluggedType == BatteryManager.BATTERY_PLUGGED_USB;
	}

	public final boolean isUsbPlugged() {
		return pluggedType == BatteryManager.BATTERY_PLUGGED_USB;
	}

}
