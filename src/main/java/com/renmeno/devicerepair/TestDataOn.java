/*
 * Checks whether mobile data is on, tries to switch it on through hidden platform methods when fix
 * runs, and otherwise opens a settings screen for the user. Both check and fix go through
 * isDataEnabled, which calls the reflected getMobileDataEnabled and falls back to the telephony
 * data state. fix tries the reflected ConnectivityManager setter, then the telephony interface,
 * and then polls isDataEnabled to choose between fixed and manual fix. The enabled and roaming
 * flags from the last check are what appendToReport writes.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renmeno.android.lib.common.AndroidApplicationExplorer;
import com.renmeno.data.AppLogger;
import com.renmeno.data.CtApplication;
import com.renmeno.data.XmlWriter;

import java.lang.reflect.Method;

/**
 * Checks that mobile data is enabled and tries to turn it on when it is off.
 */
public class TestDataOn extends RepairTest {
	private boolean dataEnabled;
	private boolean dataRoaming;
	boolean warnRoaming;

	public TestDataOn() {
		setNeedsFix(true);
		warnRoaming = false;
		setName("Data Settings");
	}

	@Override
	protected final void check(Context context) {
		dataEnabled = isDataEnabled(context);
		// The secure setting is read as an int with 0 as default, so only a stored 1 counts as
		// roaming on.
		dataRoaming = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, 0) == 1;

		if (dataEnabled) {
			setResult(TestResult.TestResultOK);

			// warnRoaming starts false in the constructor; when it is set, enabled data with
			// roaming off turns the OK into a notification.
			if (warnRoaming && !dataRoaming)
				setResult(TestResult.TestResultNotification);
		} else {
			setResult(TestResult.TestResultFailed);
		}

	}

	@Override
	public final void cleanup(Context context) {
		try {
			// Any exception from launching the vendor data-manager activity, such as when it is
			// absent, falls through to the generic roaming settings screen; a failure there is
			// only logged.
			final AndroidApplicationExplorer ae = new AndroidApplicationExplorer(context);
			final CtApplication dataSettings = new CtApplication();
			dataSettings.executable = "com.motorola.blur.datamanager.app";
			dataSettings.arguments = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
			ae.launchApp(dataSettings);
		} catch (Exception e) {
			try {
				final Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (final Exception ex) {
				AppLogger.warnWithCause("manualAction", ex);
			}
		}
	}

	@Override
	public final void appendToReport(XmlWriter report) {
		report.startTag(ReportKeys.deviceInfoResultKey);
		report.writeTextElement(ReportKeys.dinfoIdKey, ReportKeys.dataStatusKey);
		writeResult(report);
        report.startTag(ReportKeys.dinfoDetailsKey);
		report.startTag(ReportKeys.dataStatusKey);
		report.writeBooleanElement(ReportKeys.dataEnabledKey, dataEnabled);
		report.writeBooleanElement(ReportKeys.roamingEnabledKey, dataRoaming);
		report.endTag(ReportKeys.dataStatusKey);
        report.endTag(ReportKeys.dinfoDetailsKey);
		report.endTag(ReportKeys.deviceInfoResultKey);

	}

	@Override
	protected final void fix(Context context) {
		Method setMobileDataEnabledMethod;
		try {
			// try the ConnectivityManager method first
			final ConnectivityManager dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Looked up by reflection because the setter is not public API; a missing method or a
			// denied call throws and moves on to the telephony route.
			setMobileDataEnabledMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.invoke(dataManager, true);
		} catch (final Exception ex) {
			try {
				// fall back to the telephony interface
				dataSetEnabledOld(context, true);
			} catch (final Exception exx) {
				exx.printStackTrace();
				AppLogger.warnWithCause("TestDataOn.runTest " + exx.toString() + " " + exx.getMessage(), exx);
				// Both routes threw, so nothing was switched and the user has to turn data on by
				// hand.
				setResult(TestResult.TestResultFailedManualFix);
				return;
			}
		}

		try {
			// check iteratively to see if the fix worked
			boolean highState = false;
			int tries = 5;

			// Polls until data reads as enabled: tries counts 5 down to 0, so a setting that never
			// turns on gives six checks with a 3 second sleep after each, about 18 seconds on the
			// calling thread, and highState keeps the last false.
			while (!(highState = isDataEnabled(context))) {
				try {
					// An interrupted sleep is ignored and the loop simply checks again.
					Thread.sleep(3000);
				} catch (final InterruptedException e) {

				}
				if (tries-- <= 0)
					break;
			}

			if (highState)
				setResult(TestResult.TestResultFixed);
			else
				setResult(TestResult.TestResultFailedManualFix);
		} catch (final Exception ex) {
			ex.printStackTrace();
			AppLogger.warnWithCause("TestDataOn.runTest " + ex.toString() + " " + ex.getMessage(), ex);
			setResult(TestResult.TestResultFailedManualFix);
		}
	}

	@Override
	protected final String getDetails() {
		return ReportKeys.dataStatusKey;
	}

	private static boolean dataSetEnabledOld(Context context, boolean isEnabled) throws Exception {
		try {
			Class<?> ITelephony;
			Method getITelephonyMethod;

			Class<?> iTelephony;
			Method dataConnSwitchmethod;
			final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// get the telephony manager class
			ITelephony = Class.forName(telephonyManager.getClass().getName());
			// get the get telephony interface method
			getITelephonyMethod = ITelephony.getDeclaredMethod("getITelephony");
			// set the method to accessible, a defacto for private, native and protected methods
			getITelephonyMethod.setAccessible(true);
			// The private getITelephony returns the telephony interface object; its runtime class
			// is then searched for enableDataConnectivity.
			final Object iTelephonyPtr = getITelephonyMethod.invoke(telephonyManager);

			// get the class of the telephony interface
			iTelephony = Class.forName(iTelephonyPtr.getClass().getName());

			// get the method that enables the data connection
			dataConnSwitchmethod = iTelephony.getDeclaredMethod("enableDataConnectivity");
			dataConnSwitchmethod.setAccessible(true);
			dataConnSwitchmethod.invoke(iTelephonyPtr);
			return false;
		} catch (final Exception ex) {
			// Success is signalled only by returning; any reflection failure is rethrown so fix
			// can fall back to the manual-fix result.
			throw ex;
		}
	}

	private static boolean isDataEnabled(Context context) {
		Method getDataEnabledMethod;

		try {
			final ConnectivityManager dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			getDataEnabledMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
			final Boolean result = (Boolean) getDataEnabledMethod.invoke(dataManager);
			return result.booleanValue();
		} catch (final Exception ignored) {

			try {

				// fall back to checking whether the data connection is connected

				final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				// This fallback reports whether a data connection is up, so data switched on but
				// not yet connected reads as disabled.
				return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
			} catch (final Exception ex2) {
				AppLogger.warnWithCause("getDataEnabled2 " + ex2.toString() + " " + ex2.getMessage(), ignored);
				// If both lookups fail the data is treated as off, which makes check fail.
				return false; // assume disabled
			}
		}
	}
}
