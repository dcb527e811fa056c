/*
 * Combines the USB debugging and unknown sources checks into one security test. check and fix run
 * both sub-tests first and then derive this test's result and visibility from theirs. sendTo
 * stores the two sub-tests' statuses rather than its own. The static helpers expose the sub-tests'
 * setting reads and open the matching system settings screens.
 */
package com.renmeno.devicerepair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.renmeno.devicerepair.stats.RepairDataStore;

public class TestSecurity extends RepairTest {

	public UsbDebugTest usbDebugTest;
	public UnknownSrcTest unknownSrcTest;


	public TestSecurity() {
		unknownSrcTest = new UnknownSrcTest();
		usbDebugTest = new UsbDebugTest();
		setNeedsFix(false);
		disableAutoRun();
		setName("Security");
	}

	@Override
	protected final void check(Context context) {
		
		usbDebugTest.check(context);
		unknownSrcTest.check(context);

		TestResult usbDebugResult = usbDebugTest.getResult();
		TestResult unknownSourcesResult = unknownSrcTest.getResult();

		// OK needs both sub-tests OK; a Failed or FailedManualFix on either side is reported as
		// plain Failed, and any other mix, such as one NotRun, gives NotRun.
		if (usbDebugResult.equals(TestResult.TestResultOK) && unknownSourcesResult.equals(TestResult.TestResultOK)) {
			setResult(TestResult.TestResultOK);
		} else if (usbDebugResult.equals(TestResult.TestResultFailed) || unknownSourcesResult.equals(TestResult.TestResultFailed) || usbDebugResult.equals(TestResult.TestResultFailedManualFix) || unknownSourcesResult.equals(TestResult.TestResultFailedManualFix)) {
			setResult(TestResult.TestResultFailed);
		} else
			setResult(TestResult.TestResultNotRun);

		if (this.usbDebugTest.isVisible() && this.unknownSrcTest.isVisible()) {
			setVisible(true);
		} else {
			setVisible(false);
		}
	}

	@SuppressLint("NewApi")
	public static boolean isUsbDebugEnabled(Context context) {
		return UsbDebugTest.isAdbEnabled(context);
	}

	public static boolean isUnknownSourcesEnabled(Context context) {
		return UnknownSrcTest.isUnknownSourcesEnabled(context);
	}

	@Override
	public final void sendTo(RepairDataStore db) {
		// Both rows carry this test's timestamp and raw data, so they are stored as one run.
		db.storeTestStatus(unknownSrcTest, getTimestamp().getTime(), getRawData());
		db.storeTestStatus(usbDebugTest, getTimestamp().getTime(), getRawData());
	}

	@Override
	public final void cleanup(Context context) {

	}

	@Override
	protected final void fix(Context context) {

		usbDebugTest.fix(context);
		unknownSrcTest.fix(context);

		try {
			// The sub-tests mark themselves visible only after their fix took effect, so both
			// being visible means both settings were switched off.
			if (usbDebugTest.isVisible() && unknownSrcTest.isVisible()) {
				setResult(TestResult.TestResultFixed);
				setVisible(true);
			} else {
				setResult(TestResult.TestResultFailedManualFix);
				setVisible(false);
			}
		} catch (Exception e) {}
	}

	public static void openSecuritySettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
		// FLAG_ACTIVITY_NEW_TASK lets the screen open from a context that is not an activity, such
		// as a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openDevelopmentSettings(Context context) {
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
