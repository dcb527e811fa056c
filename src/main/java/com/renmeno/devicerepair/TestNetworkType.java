/*
 * Checks whether the mobile connection is 3G or better and offers an automatic fix. check stores
 * the network type name and sets OK or a notification. fix writes a secure network preference when
 * WRITE_SECURE_SETTINGS is granted and otherwise reports that a manual fix is needed. cleanup
 * opens the phone's data roaming settings screen so the user can change it by hand.
 */
package com.renmeno.devicerepair;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.data.AppLogger;

public class TestNetworkType extends RepairTest
{
	/**
	 * Reads "N/A" until check gets a type name from the device info.
	 */
	private String networkType = "N/A";

	public TestNetworkType()
	{
		setNeedsFix(true);
		setPersistent(false);
		setName("Network Speed");
	}

	@Override
	public final void cleanup(Context context)
	{
		try
		{
			Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
			intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception ex)
		{
			// Failed on the first try, use a second one
			try
			{
				Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				// The second attempt targets a different settings activity in the same package; if
				// it also fails, only a warning is logged.
				intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings"));
				intent.addCategory(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (Exception exx)
			{
				AppLogger.warnWithCause("manualAction", ex);
			}
		}
	}

	@Override
	protected final String getDetails()
	{
		return ReportKeys.connectivityKey;
	}

	@Override
	protected final void fix(Context context)
	{
		// The permission is checked first because writing to Settings.Secure needs it; without it
		// the result asks the user to fix by hand instead of reporting a fix.
		if (context.getPackageManager().checkPermission(
				("android.permission.WRITE_SECURE_SETTINGS"), context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
		{
			Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.NETWORK_PREFERENCE, 1);
			setResult(TestResult.TestResultFixed);
		}
		else
		{
			AppLogger.warn("Permission error: android.permission.WRITE_SECURE_SETTINGS");
			setResult(TestResult.TestResultFailedManualFix);
		}
	}

	public final String getNetworkType()
	{
		return networkType;
	}

	@Override
	protected final void check(Context context)
	{
		// Check if the network speed is 3G+
		DeviceInfoProvider deviceInfo = RepairManager.getInstance().getDeviceInfo();
		try
		{
			networkType = deviceInfo.getNetworkTypeName();
			if (deviceInfo.is3gOrBetter())
			{
				setResult(TestResult.TestResultOK);
			}
			else
			{
				setResult(TestResult.TestResultNotification);
			}

		}
		catch (Exception ex)
		{
			// Failed to get network type
			AppLogger.errorWithCause("TestNetworkType.runTestInternal", ex);
			// Any failure while reading the network type is reported with the SIM-specific not-run
			// result, not as a failed check.
			setResult(TestResult.TestResultNotRunSim);
		}
	}

}
