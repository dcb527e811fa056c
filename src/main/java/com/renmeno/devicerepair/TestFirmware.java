/*
 * Compares a latest firmware string from an injected TextProvider with the device build
 * fingerprint and, when asked, opens the device-info settings screen. setFirmwareReader has to be
 * called before check; without a reader, or when reading throws, the result is not run. An empty
 * or null latest string counts as up to date.
 */
package com.renmeno.devicerepair;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * TestFirmware compares the device build fingerprint with the latest known firmware.
 */
public class TestFirmware extends RepairTest {

	private TextProvider firmwareReader;

	public TestFirmware() {
		this.setNeedsFix(true);
		this.disableAutoRun();
		this.setPersistent(false);
		this.setName("Firmware Version");
	}

	@Override
	protected final void check(Context context) {

		try {
			if (null != firmwareReader) {
				final String latestFirmware = firmwareReader.getText();
				final String currentFirmware = android.os.Build.FINGERPRINT;

				// A differing latest firmware is an update to tell the user about.
				if (null != latestFirmware && 0 != latestFirmware.length() && !latestFirmware.equals(currentFirmware))
					this.setResult(TestResult.TestResultNotification);
				else
					this.setResult(TestResult.TestResultOK);
			} else
				this.setResult(TestResult.TestResultNotRun);
		} catch (final Exception ex) {
			// Any failure from the reader is reported as not run rather than as a mismatch.
			this.setResult(TestResult.TestResultNotRun);
		}
	}

	/** Where the latest firmware version is read (the DR server). */
	public final void setFirmwareReader(TextProvider reader) {
		// Passing null makes later checks report not run.
		firmwareReader = reader;
	}

	@Override
	protected final String getDetails() {
		return ReportKeys.fwVersionKey;
	}

	@Override
	protected final void fix(Context context) {

	}

	@Override
	public final void cleanup(final Context context) {
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			// The nested activity name is tried first; if starting it throws, the standalone class
			// name is tried, and a second failure is silently dropped.
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DeviceInfoSettingsActivity"));
			context.startActivity(intent);
		} catch (final Exception e) {
			try {
				intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceInfoSettings"));
				context.startActivity(intent);
			} catch (final Exception ex) {

			}
		}
	}

}
