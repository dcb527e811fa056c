/*
 * Runs one server command on a background thread, choosing what to do from the text before the
 * first colon and reading the second colon-separated part as the request id. The report commands
 * and the script update call back into the owning runner's sendReport with force set, so they skip
 * its four-hour limit. "csr" opens the remote control screen with a pin. "disclaim" fetches the
 * disclaimer texts from the DR server, shows one through SharedTestRunner.showMessage, which can
 * block for up to 40 seconds, and posts the user's answer back.
 */
package com.renmeno.android;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.renmeno.android.activities.RemoteControlActivity;
import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.lib.common.ApiHttpClient;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.android.selfservice.scripts.ScriptDownloader;
import com.renmeno.android.support.R;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.report.DeviceUrlBuilder;

final class CommandThread extends Thread{
	/**
	 * Runner that carries out the report commands; its sendReport is synchronized, so reports from
	 * command threads running at the same time are sent one after another.
	 */
	final SharedTestRunner owner;
	/**
	 * Raw command such as "apps:42", "rsa:42:key" or "csr:1234"; null makes run do nothing.
	 */
	final String command;

	CommandThread(SharedTestRunner sharedTestRunner, String command) {
		owner = sharedTestRunner;
		this.command = command;
	}

	@Override
	public final void run() {

		// set lower priority the not disturb other processes
		Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND);

		if (command != null) {
			String[] parts = command.split(":");
			if (parts != null) {
				String name = parts[0];
				// For "apps:42" this is "42"; a bare "apps" gives null, which sendReport accepts.
				String requestId = parts.length > 1 ? parts[1] : null;

				if (name.equals("apps")) {  //Send application details
					owner.sendReport(requestId, false, false, true, false, false, true);
				} else if (name.equals("diags")) {  //Send device information
					owner.sendReport(requestId, false, true, false, false, false, true);
				} else if (name.equals("dinfo")) {  //Send latest test data
					owner.sendReport(requestId, true, false, false, false, false, true);
				} else if (name.equals("rsa")) { //RSA script update

					// The key is the third part, so "rsa:42:abc" uses "abc"; a key containing a
					// colon keeps only the text before it, and with no third part there is no
					// download and no report.
					if (parts.length > 2) {
						String rsaServerKey = parts[2].replace("\n", "");
						ScriptDownloader loader = new ScriptDownloader(SharedApplication.getAppContext());
						boolean success = loader.downloadScripts(SharedApplication.getAppContext().getString(R.string.rsa_server), rsaServerKey);
						owner.sendReport(requestId, false, false, false, true, success, true);
					}

				} else if (name.equals("csr")) {  //CSR intent
					Context context = SharedApplication.getAppContext();
					try {
						// Here the second part is the pin rather than a request id; "csr" with no
						// second part throws an index exception that the catch below logs, so no
						// activity starts.
						String pin = parts[1];

						// start remote control
						Intent intent = new Intent(context, RemoteControlActivity.class);
						// The application context has no activity task, so starting an activity
						// from it needs NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("pin", pin);
						context.startActivity(intent);
					
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (name.equals("disclaim")) { //Check for disclaimer
					try {
						// show disclaimer
						int accepted = DisclaimerResult.UNKNOWN;

						Context context = SharedApplication.getAppContext();
						DeviceInfoProvider deviceInfo = RepairManager.getInstance().getDeviceInfo();
			
						DrServerClient.validateDeviceLogin(deviceInfo, false);
			
						ApiHttpClient httpClient = new ApiHttpClient();
			
						String deviceID = AppConfiguration.getStringByName("dei");
						

						String disclaimerUrl = DeviceUrlBuilder.buildUrl(context, context.getString(R.string.dr_server) + "disclaimer/",
								context.getString(R.string.customer), deviceID, deviceInfo);
											
						XmlWriter emptyBody = new XmlWriter();
						String result = httpClient.getMessage(disclaimerUrl,
								emptyBody);
						
						
						// parse xml
						String[] disclaimerTexts = {null, null};
						
						// The offsets 10 and 15 are the lengths of "<accepted>" and
						// "<accepted_once>", so "<accepted>Hi</accepted>" yields "Hi"; neither tag
						// is a prefix of the other, so each search finds only its own element.
						if (result.indexOf("<accepted>") != -1) {
							disclaimerTexts[0] = result.substring(result.indexOf("<accepted>") + 10, result.indexOf("</accepted>"));
						}
						
						if (result.indexOf("<accepted_once>") != -1) {
							disclaimerTexts[1] = result.substring(result.indexOf("<accepted_once>") + 15, result.indexOf("</accepted_once>"));
						}
						
						// show disclaimer
						if (AppConfiguration.getBooleanById(R.string.send_data_to_server_enabled)) {
							// When sending data to the server is enabled the "accepted" text is
							// shown, otherwise the "accepted_once" one; an absent or empty text
							// leaves the result UNKNOWN.
							if (disclaimerTexts[0] != null && disclaimerTexts[0].length() > 0) {
								accepted = SharedTestRunner.showMessage(disclaimerTexts[0]);
							}
						} else {
							if (disclaimerTexts[1] != null && disclaimerTexts[1].length() > 0) {
								accepted = SharedTestRunner.showMessage(disclaimerTexts[1]);
							}
						}
				
						// Only a definite answer is reported; UNKNOWN, from a timeout or a missing
						// text, leaves mode null and nothing is sent.
						String mode = null;
						if (accepted == DisclaimerResult.ACCEPTED) {
							if (AppConfiguration.getBooleanById(R.string.send_data_to_server_enabled)) {
								mode = "accepted";												
							} else {
								mode = "accepted_once";
							}
						} else if (accepted == DisclaimerResult.REJECTED) {
							mode = "rejected";
						}
						
						if (mode != null) {
							XmlWriter data = new XmlWriter();
							data.startTag("dr_disclaimer_status_msg");
							
							// request_id
							if (requestId != null && requestId.length() > 0) {
								data.writeTextElement("request_id", requestId);
							}
							
							data.startTag("disclaimer_status");
							data.emptyTag(mode);
							data.endTag("disclaimer_status");
							
							data.endTag("dr_disclaimer_status_msg");
			
							DrServerClient.sendData(data, true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
				}
			}
		}
	}
}
