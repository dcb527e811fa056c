/*
 * Checks the phone's ringer mode. check records the mode and fails only when it is silent, fix
 * switches the mode to normal, cleanup opens the sound settings screen, and appendToReport writes
 * the recorded mode into the XML report. check must run before appendToReport, because the report
 * reads the mode that check stored.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;

@SuppressWarnings("deprecation")
public class TestProfile extends RepairTest
{
	/**
	 * Set by check and read back by appendToReport.
	 */
	private int ringerMode;

	public TestProfile()
	{
		setNeedsFix(true);
		disableAutoRun();
		setPersistent(false);
		setName("Ringtone Profile");
	}

	@Override
	public final void cleanup(Context context)
	{
		try
		{
			Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception ex)
		{
			AppLogger.warnWithCause("manualAction", ex);
		}
	}

	@Override
	protected final String getDetails()
	{
		return ReportKeys.profileStateKey;
	}

	@Override
	protected final void fix(Context context)
	{
		try
		{
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Any exception while changing the mode reports that a manual fix is needed.
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			setResult(TestResult.TestResultFixed);
		}
		catch (Exception ex)
		{
			setResult(TestResult.TestResultFailedManualFix);
		}
	}

	@Override
	protected final void check(Context context)
	{
		AudioManager audMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		ringerMode = audMan.getRingerMode();
		// Vibrate counts as OK alongside normal; a mode outside these three cases sets no result.
		switch (ringerMode)
		{
		case AudioManager.RINGER_MODE_SILENT:
			AppLogger.info("Current profile: Silent");
			setResult(TestResult.TestResultFailed);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			AppLogger.info("Current profile: Vibrate");
			setResult(TestResult.TestResultOK);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			AppLogger.info("Current profile: Normal");
			setResult(TestResult.TestResultOK);
			break;
		}
	}

	@Override
	public final void appendToReport(XmlWriter writer)
	{
		// Writes a device-info result element holding the profile-state id, the result, and a
		// details element with one empty tag that names the mode; the tags close in the reverse of
		// the order they opened.
		writer.startTag(ReportKeys.deviceInfoResultKey);
		writer.writeTextElement(ReportKeys.dinfoIdKey, ReportKeys.profileStateKey);
		writeResult(writer);
		writer.startTag(ReportKeys.dinfoDetailsKey);

		writer.startTag(ReportKeys.profileStateKey);

		// A mode outside these three cases leaves the profile-state element empty.
		switch (ringerMode)
		{
		case AudioManager.RINGER_MODE_SILENT:
			writer.emptyTag(ReportKeys.silentKey);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			writer.emptyTag(ReportKeys.vibrateKey);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			writer.emptyTag(ReportKeys.normalKey);
			break;
		}
		writer.endTag(ReportKeys.profileStateKey);
		writer.endTag(ReportKeys.dinfoDetailsKey);

		writer.endTag(ReportKeys.deviceInfoResultKey);
	}

}
