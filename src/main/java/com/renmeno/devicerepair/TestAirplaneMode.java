package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.renmeno.android.lib.common.CTService;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;

/**
 * Checks that airplane mode is off. 
 */
public class TestAirplaneMode extends RepairTest {
	public TestAirplaneMode() {
		setNeedsFix(true);
		// Shown only when the advanced service is running, since fix() needs it to write settings.
		setVisible(CTService.isInit() && CTService.getInstance().canWriteSecureSettings());
		disableAutoRun();
		setName("Airplane Mode");	// visible name
	}

	@Override
	protected final void check(Context context) {
		// check Airplane mode
		if(Settings.System.getInt(context.getContentResolver(), 
				  Settings.System.AIRPLANE_MODE_ON, 0) == 0)
			setResult(TestResult.TestResultOK);
		else
			setResult(TestResult.TestResultFailed);
	}
	
	@Override
	protected final void fix(Context context) {
		try{
			// From API 17 the airplane setting is stored in Settings.Global instead of
			// Settings.System.
			if(Build.VERSION.SDK_INT <= 16)
				CTService.getInstance().putSetting("android.provider.Settings$System", "airplane_mode_on", 0);
			else
				CTService.getInstance().putSetting("android.provider.Settings$Global", "airplane_mode_on", 0);
			// The write can fail without throwing, so the setting is read back.
			check(context);
			setResult(getResult() == TestResult.TestResultOK ? TestResult.TestResultFixed : TestResult.TestResultFailedManualFix);
		}catch(Exception e){
			// Any failure, including an uninitialized service, leaves the user to turn airplane
			// mode off manually.
			setResult(TestResult.TestResultFailedManualFix);
		}
	}
	
	@Override
	public final void cleanup(Context context) {
		try{
			// prepare to start the native Airplane Mode settings activity
			Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			// The second setFlags overwrites this one, so only NEW_TASK applies.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch(Exception e){
			AppLogger.warnWithCause("manualAction", e);
		}
	}
	
	
	//
	// Reports
	//
	@Override
	public final void appendToReport(XmlWriter xmlWriter) {
		// writes Airplane Mode status to xml report
		xmlWriter.startTag(ReportKeys.deviceInfoResultKey);
		
		xmlWriter.writeTextElement(ReportKeys.dinfoIdKey, ReportKeys.airplaneKey);
		writeResult(xmlWriter);

		xmlWriter.startTag(ReportKeys.dinfoDetailsKey);
		
		// Airplane mode is reported active only when the check found it on and it is not fixed.
		boolean airplaneActive = getResult() == TestResult.TestResultFailed || getResult() == TestResult.TestResultFailedManualFix;
		xmlWriter.writeBooleanElement(ReportKeys.airplaneKey, airplaneActive);
		
		xmlWriter.endTag(ReportKeys.dinfoDetailsKey);
		
		xmlWriter.endTag(ReportKeys.deviceInfoResultKey);
	}

	@Override
	protected final String getDetails() { return ReportKeys.airplaneKey; }
}
