/*
 * Checks whether USB debugging is on and can switch it off through CTService, using the same
 * result rules as the unknown sources test. The ADB flag sits in the secure settings table before
 * API 17 and in the global table from then on, so both the read and the write choose the table by
 * SDK version.
 */
package com.renmeno.devicerepair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.renmeno.android.lib.common.CTService;
import com.renmeno.data.AppLogger;

public class UsbDebugTest extends RepairTest {
	
	public UsbDebugTest() {
		setName("USB Debug");
	}
	
	@Override
	protected final String getDetails() {
		return ReportKeys.usbDebugKey; 
	}

	@Override
	protected final void check(Context context) {
		try {
			if (isAdbEnabled(context)) {
				if (CTService.getInstance().canWriteSecureSettings()) {
					setResult(TestResult.TestResultFailed);
				} else {
					setResult(TestResult.TestResultFailedManualFix);
				}
			} else {
				setResult(TestResult.TestResultOK);
			}
		} catch (Exception e) {
			setResult(TestResult.TestResultNotRun);
		}
	}

	@Override
	protected final void fix(Context context) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				CTService.getInstance().putSetting(Settings.Secure.class.getName(), android.provider.Settings.Secure.ADB_ENABLED, 0);
			} else {
				CTService.getInstance().putSetting(Settings.Global.class.getName(), android.provider.Settings.Global.ADB_ENABLED, 0);
			}

			// The flag is read again after the write; still on means the write did not take,
			// giving FailedManualFix and a hidden test.
			if (isAdbEnabled(context)) {
				setResult(TestResult.TestResultFailedManualFix);
				setVisible(false);
			} else {
				setResult(TestResult.TestResultFixed);
				setVisible(true);
			}
		} catch (Exception e) {
			AppLogger.errorWithCause("UsbDebugTest-runFixInternal", e);
			setVisible(false);
			return;
		}
	}

	@Override
	public final void cleanup(Context context) {

	}

	@SuppressLint("NewApi")
	protected static boolean isAdbEnabled(Context context) {
		// A missing flag reads as 0, so debugging counts as off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.ADB_ENABLED, 0) == 1;
		} else {
			return Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 0) == 1;
		}
	}
}
