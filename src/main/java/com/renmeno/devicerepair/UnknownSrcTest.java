/*
 * Checks whether installing apps from unknown sources is allowed and can switch that setting off
 * through CTService. check sets the result that fix then tries to clear, and fix reads the setting
 * again to confirm.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.provider.Settings;

import com.renmeno.android.lib.common.CTService;
import com.renmeno.data.AppLogger;

public class UnknownSrcTest extends RepairTest {
	
	public UnknownSrcTest() {
		setName("UnknownSrc");
	}
	
	@Override
	protected final String getDetails() {
		return ReportKeys.unknownSrcKey; 
	}

	@Override
	protected final void check(Context context) {
		try {
			// An enabled setting gives Failed when CTService can write secure settings, the case
			// fix can act on, and FailedManualFix when it can't; any exception gives NotRun.
			if (isUnknownSourcesEnabled(context)) {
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
			CTService.getInstance().putSetting(Settings.Secure.class.getName(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

			// Still enabled after the write means it did not take, giving FailedManualFix and a
			// hidden test.
			if (isUnknownSourcesEnabled(context)) {
				setResult(TestResult.TestResultFailedManualFix);
				setVisible(false);
			} else {
				setResult(TestResult.TestResultFixed);
				setVisible(true);
			}
		} catch (Exception e) {
			AppLogger.errorWithCause("UnknownSrcTest-runFixInternal", e);
			setVisible(false);
			return;
		}
	}

	@Override
	public final void cleanup(Context context) {

	}

	protected static boolean isUnknownSourcesEnabled(Context context) {
		// A missing setting reads as 0, so it counts as disabled.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}
}
