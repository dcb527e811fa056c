/*
 * Rates signal strength for the repair run: check reads the signal percentage and dBm from the
 * shared device info and maps them to a result, and getSignal exposes the last percentage it read.
 */
package com.renmeno.devicerepair;

import android.content.Context;

import com.renmeno.data.AppLogger;

public class TestNetworkStrength extends RepairTest
{
	/**
	 * Stays -1 until check gets a reading; check also treats a -1 percentage or dBm as not
	 * measurable.
	 */
	private int signal = -1;

	public TestNetworkStrength()
	{
		setNeedsFix(false);
		setPersistent(false);
		setName("Signal Strength");
	}

	@Override
	public final void cleanup(Context context)
	{

	}

	@Override
	protected final String getDetails()
	{
		return ReportKeys.rssiValueKey;
	}

	@Override
	protected final void fix(Context context)
	{

	}

	public final int getSignal()
	{
		return signal;
	}

	@Override
	protected final void check(Context context)
	{
		try
		{
			signal = RepairManager.getInstance().getDeviceInfo().getSignalPercent();
			AppLogger.debug("TestNetworkStrength : runTestInternal : m_signal=" + signal);

			int signalDbm = RepairManager.getInstance().getDeviceInfo().getSignalDbm();
			if (signal != -1 && signalDbm != -1)
			{
				// For example 30 percent at -85 dBm gives OK, while 25 percent, or a dBm reading
				// of 99, gives a notification.
				if (signal > 25 && signalDbm != 99)
				{
					setResult(TestResult.TestResultOK);
				}
				else
				{
					setResult(TestResult.TestResultNotification);
				}
			}
			else
			{
				setResult(TestResult.TestResultNotRun);
			}
		}
		catch (Exception ex)
		{
			setResult(TestResult.TestResultNotRun);
		}
	}
}
