/*
 * Reports OK when any of three package names for the Play Store is installed, and otherwise a
 * failure that needs a manual fix; fix and cleanup do nothing.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Check if the Google Play app is installed under one of its known package names.
 */
public class GooglePlayTest extends RepairTest {
	// constants
	private static final String[] PLAY_STORE_PACKAGES = new String[] {
		"com.google.market",
		"com.google.vending",
		"com.android.vending"
	};

	// ctors	
	public GooglePlayTest() {
		setName("Play");
	}

	@Override
	protected final void check(Context context) {
		if (isPlayStoreInstalled(context))
			setResult(TestResult.TestResultOK);
		else
			setResult(TestResult.TestResultFailedManualFix);
	}

	@Override
	protected final void fix(Context context) {
	}
	
	@Override
	protected final String getDetails() {
		return ReportKeys.googlePlayKey;
	}

	@Override
	public final void cleanup(Context context){		
	}

	//
	// Implementation
	//
	private static boolean isPlayStoreInstalled(Context context) {
		// getApplicationInfo throws NameNotFoundException for a package that is not installed, so
		// the first name that resolves returns true, and false comes back only after all three
		// names fail.
		for (String appPackage : PLAY_STORE_PACKAGES)
			try {
				context.getPackageManager().getApplicationInfo(appPackage, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// keep scanning rest
			}

		return false;
	}
}
