package com.renmeno.android.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.SharedTestRunner;
import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestApplications;
import com.renmeno.devicerepair.report.ReportBuilder;

/**
 * Sends the diagnostics the user asked for (the latest results, the device, the apps and the
 * dealer code if one was entered) to the DR server, then tells the screen (broadcast type 1002).
 */
final class DiagnosticsSendTask extends AsyncTask<String, Void, Boolean> {
	final SendDiagnosticsClickListener owner;

	DiagnosticsSendTask(SendDiagnosticsClickListener owner) {
		this.owner = owner;
	}

	@Override
	protected Boolean doInBackground(String... dealerCode) {
		try {
			RepairManager manager = RepairManager.getInstance();
			DrServerClient.sendData(ReportBuilder.buildReport(SharedApplication.getAppContext(), null, SharedTestRunner.getLatestTests(),
					SharedTestRunner.getLatestResults(), manager.getDeviceInfo(), (TestApplications) manager.getTest(TestApplications.class),
					SharedApplication.getAntivirusModule().getScanResults(), false, false, dealerCode[0]), true);
			return true;
		} catch (Exception e) {
			// Any failure, in building the report or in sending it, is logged as a warning and
			// ends as false.
			AppLogger.warnWithCause("send diagnostics", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		if (DRMainActivity.progressDialog != null) {
			DRMainActivity.progressDialog.dismiss();
		}
		Intent intent = new Intent("com.renmeno.devicerepair.broadcast");
		intent.putExtra("type", 1002);
		intent.putExtra("msg", owner.activity.getString(sent ? R.string.feedback_success_message : R.string.general_send_failed));
		// Set to the outcome, so receivers can tell success without reading msg.
		intent.putExtra("showfeedback", sent);
		owner.activity.sendBroadcast(intent);
	}
}
