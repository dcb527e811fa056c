/*
 * Sets up the repair tests with names, descriptions and enable flags, runs them on demand or on a
 * schedule, and pushes the results to the DR server and an optional external server. runTests and
 * runScheduledTests both execute the tests, retry a failed APN test through autoFixApn and then
 * call sendReport. sendReport builds an XML report with ReportBuilder and limits itself to one
 * unforced send per four hours using a stored timestamp. Server commands arrive through
 * handleCommand, each on its own CommandThread, which calls back into sendReport and showMessage.
 * showMessage blocks its caller while SplashActivity asks the user, and it uses the StateHolder
 * singleton both as the lock and as the place the answer is stored.
 */
package com.renmeno.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.renmeno.android.activities.SplashActivity;
import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.DeviceInfoProvider;
import com.renmeno.android.lib.common.StateHolder;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.TestAPN;
import com.renmeno.devicerepair.TestAirplaneMode;
import com.renmeno.devicerepair.TestApplications;
import com.renmeno.devicerepair.TestBatteryLevel;
import com.renmeno.devicerepair.TestBatteryStatus;
import com.renmeno.devicerepair.TestCpuUsage;
import com.renmeno.devicerepair.TestDataOn;
import com.renmeno.devicerepair.TestDisk;
import com.renmeno.devicerepair.TestFirmware;
import com.renmeno.devicerepair.TestGoogleAccount;
import com.renmeno.devicerepair.TestGps;
import com.renmeno.devicerepair.TestNetworkStrength;
import com.renmeno.devicerepair.TestNetworkType;
import com.renmeno.devicerepair.TestProcessBase;
import com.renmeno.devicerepair.TestProfile;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.TestSecurity;
import com.renmeno.devicerepair.hwtest.HwTestResult;
import com.renmeno.devicerepair.report.ReportBuilder;
import com.renmeno.devicerepair.metrics.VirusStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("deprecation")
public final class SharedTestRunner {

	/**
	 * Time of the last successful external send, kept only in memory, so a new runner instance
	 * sends on its first scheduled run.
	 */
	private Date lastExternalSend;

	public SharedTestRunner() {
		final Context context = SharedApplication.getAppContext();
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Each getTest call returns the manager's instance for that class, so the names and flags
		// set here stay on the tests that every later method runs.
		RepairTest test = RepairManager.getInstance().getTest(TestAirplaneMode.class);
		test.setName(context.getString(R.string.test_airplane));
		test.setDescription(context.getString(R.string.test_airplane_help));
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestAPN.class);
		test.setName(context.getString(R.string.test_apn));
		test.setDescription(context.getString(R.string.test_apn_help));
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestDataOn.class);
		test.setName(context.getString(R.string.test_data));
		test.setDescription(context.getString(R.string.test_data_help));
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestNetworkType.class);
		test.setName(context.getString(R.string.test_network_type));
		test.setDescription(context.getString(R.string.test_network_type_help));
		test.disableTimeout();
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestNetworkStrength.class);
		test.setName(context.getString(R.string.test_signal_strength));
		test.setDescription(context.getString(R.string.test_signal_strength_help));
		test.disableTimeout();

		test = RepairManager.getInstance().getTest(TestBatteryStatus.class);
		test.setName(context.getString(R.string.test_battery_health));
		test.setDescription(context.getString(R.string.test_battery_health_help));
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestBatteryLevel.class);
		test.setName(context.getString(R.string.test_battery_level));
		test.setDescription(context.getString(R.string.test_battery_level_help));
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestDisk.class);
		test.setName(context.getString(R.string.test_storage));
		test.setDescription(context.getString(R.string.test_storage_help));
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestProfile.class);
		test.setName(context.getString(R.string.test_profile));
		test.setDescription(context.getString(R.string.test_profile_help));
		test.disableTimeout();
		test.requestReport();

		test = RepairManager.getInstance().getTest(TestGps.class);
		test.setName(context.getString(R.string.test_gps));
		test.setDescription(context.getString(R.string.test_gps_help));

		test = RepairManager.getInstance().getTest(TestGoogleAccount.class);
		test.setName(context.getString(R.string.test_google_account));
		test.setDescription(context.getString(R.string.test_google_account_help));
		test.disableTimeout();
		
		test = RepairManager.getInstance().getTest(TestCpuUsage.class);
		test.setName(context.getString(R.string.test_cpu));
		test.setDescription(context.getString(R.string.test_cpu_help));
		test.requestReport();
		
		test = RepairManager.getInstance().getTest(TestSecurity.class);
		test.setName(context.getString(R.string.test_security));
		test.setDescription(context.getString(R.string.test_security_help));
		test.requestReport();
		
		test = RepairManager.getInstance().getTest(TestApplications.class);
		test.setName(context.getString(R.string.test_applications));
		test.setDescription(context.getString(R.string.test_applications_help));
		test.requestReport();
		
		// Here test still refers to the TestApplications instance, so the ignore list read from
		// preferences becomes its excluded packages; any failure in reading, deserializing or
		// casting is swallowed, so the constructor does not fail on a bad stored list.
		try {
			String ignoreList = settings.getString(DeviceRepairUtils.ignoreListKey, "");
			if (ignoreList.length() > 0) {
				HashSet<String> list = (HashSet<String>) DeviceRepairUtils.deserialize(ignoreList);
				if (list != null) {
					((TestProcessBase) test).setExcludedPackages(list);
				}
			}			
		} catch (Exception ex) { }
		
		// disable/enable tests
		List<RepairTest> tests = RepairManager.getInstance().getTests();
        for (RepairTest repairTest : tests) {
        	boolean enabled = true;
        	try {
			// The key is the lower-cased simple class name, e.g. TestGps gives "testgps"; if the
			// lookup throws, the test stays enabled.
			enabled = AppConfiguration.getBooleanByName(repairTest.getClass().getSimpleName().toLowerCase());
        	} catch (Exception ex) { }
			repairTest.setEnabled(enabled);
			// whether the test notifies, as its details screen stored it; unset keeps its default
			try {
				repairTest.setPersistent(AppConfiguration.getBooleanByName("notify:" + repairTest.getClass().getSimpleName().toLowerCase()));
			} catch (Exception ex) { }
        }
        // the firmware check compares with the version the DR server names
        ((TestFirmware) RepairManager.getInstance().getTest(TestFirmware.class)).setFirmwareReader(new DrServerClient());
	}

	/**
	 * Runs all tests, reports progress to the listener, then auto fixes the APN and sends a report
	 * @param context context used to run the tests
	 */
	public final void runTests(Context context) {
		// Locking this runner keeps runTests and runScheduledTests from overlapping; sendReport
		// locks the same object and simply re-enters here.
		synchronized (this) {
			AppLogger.debug("==== Start Testing ====");
			double offset = 0;
			int count = RepairManager.getInstance().getTests().size();
			// Each test gets an equal slice of 0 to 100; with 8 tests the slice is 12.5, so the
			// first test reports 0 through 12 and the second starts at the truncated offset 12 and
			// reports 12 through 24.
			double progressDelta = 100d / count;
			for (RepairTest test : RepairManager.getInstance().getTests()) {
				AppLogger.debug("Start Test: " + test.getName());

				if (DeviceRepairUtils.listener != null) {
					DeviceRepairUtils.listener.onProgress((int) offset, test.getName());
				}
				test.execute(context);

				// Progress only advances while a listener is set; each step sleeps 10 ms, so the
				// bar moves visibly after each test.
				if (DeviceRepairUtils.listener != null) {
					for (int i = (int) offset; i < offset + progressDelta; i++) {
						try {
							if (DeviceRepairUtils.listener != null) {
								DeviceRepairUtils.listener.onProgress(i, test.getName());
								Thread.sleep(10);
							}
						} catch (Exception ex) {
							AppLogger.warn("runTests: " + ex);
						}
					}
					offset += progressDelta;
				}

				AppLogger.debug("Test result: " + test.getResult());
			}

			AppLogger.debug("==== Done ====");

			autoFixApn(context);

			// Not forced, so this report is skipped if one was sent within the last four hours.
			sendReport(null, true, true, true, false, false, false);
		}
	}

	public final int runScheduledTests(Context context) {
		synchronized (this) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			String startDateStorageObj = settings.getString("START_DATE_STORAGE", null);
			// The first run stores the current time in milliseconds as text, and later runs
			// measure the trial period from it.
			if (startDateStorageObj == null) {   //First run
				Date startDate = new Date();
				settings.edit().putString("START_DATE_STORAGE", startDate.getTime() + "").commit();
			} else {	//Subsequent run
				Date startDate = new Date(Long.parseLong(startDateStorageObj));
				Date endDate = new Date();
				// whole days between the first run and now
				int daysRun = (int) ((endDate.getTime() - startDate.getTime()) / (24L * 60 * 60 * 1000));
				
				// Integer division counts only whole days, so 30 days and 23 hours counts as 30;
				// once the count exceeds number_of_days_run the expiry flag is stored, the
				// listener is told, and the process exits after a 5 second pause that gives the
				// message time to show.
				if(daysRun > context.getResources().getInteger(R.integer.number_of_days_run)) {
					settings.edit().putString("LICENSE_EXPIRED_STORAGE", "1").commit();
					if (DeviceRepairUtils.listener != null) {
						DeviceRepairUtils.listener.onReset();
						DeviceRepairUtils.listener.onMessage(context.getString(R.string.general_license_expired));
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) { }
					System.exit(0);
				}
			}
			
			PushNotification.getInstance().register(context);
			// Stays Integer.MAX_VALUE when no test has a positive timeout, and that value is then
			// returned.
			int minInterval = Integer.MAX_VALUE;
			Date now = new Date();
			for (RepairTest test : RepairManager.getInstance().getTests()) {
				// run tests with a positive timeout that have never run or whose timeout (in MS) has passed
				if (test.getTimeoutMs() > 0 && (test.getTimestamp() == null || now.getTime() - test.getTimestamp().getTime() > test.getTimeoutMs())) {
					test.execute(context);				
				}
				// The result is the smallest positive timeout among all tests, whether or not they
				// ran this pass; e.g. timeouts 0, 60000 and 300000 give 60000.
				if (minInterval > test.getTimeoutMs() && test.getTimeoutMs() > 0) {
					minInterval = test.getTimeoutMs();
				}
			}

			// autoFixApn runs before the failure notifications and the report, so both see the APN
			// test after any retry.
			autoFixApn(context);

			DeviceRepairUtils.notifyFailedTests(RepairManager.getInstance().getTests());

			sendReport(null, true, true, true, false, false, false);

			sendToExternalServer();

			if (DeviceRepairUtils.listener != null) {
				DeviceRepairUtils.listener.onComplete();
			}
			// A failure in the daily report is only logged, so the interval is still returned.
			try {
				sendDailyReport(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return minInterval;
		}
	}

	/**
	 * Retries only when APN auto fix is enabled in the configuration and the last APN result is
	 * failed; any other result leaves the test as it is.
	 */
	private static void autoFixApn(Context context) {

		TestAPN test = (TestAPN) RepairManager.getInstance().getTest(TestAPN.class);

		if (AppConfiguration.getBooleanById(R.string.test_apn_auto_fix_enabled)
				&& test.getResult() == TestResult.TestResultFailed) {

			test.retryIfFailed(context);
		}
	}

	public static ArrayList<RepairTest> getTests() {
		// The copy lets callers reorder or trim the list without changing RepairManager's list.
		return new ArrayList<RepairTest>(RepairManager.getInstance().getTests());
	}

	/**
	 * Each message gets a new thread, so a disclaimer prompt that waits up to 40 seconds does not
	 * block the caller, and several commands can run at once.
	 */
	public final void handleCommand(String message) {
		(new CommandThread(this, message)).start();
	}

	static int showMessage(String msg) {
		if (msg != null) {

			// lock
			StateHolder shared = StateHolder.getInstance();
			// -9999 marks that no answer has come yet; the wait below ends when another thread
			// notifies on this holder or after 40 seconds.
			shared.setCode(-9999);

			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			bundle.putString("msg", msg);
			Intent i = new Intent(SharedApplication.getAppContext(), SplashActivity.class);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			i.putExtras(bundle);
			SharedApplication.getAppContext().startActivity(i);

			synchronized(shared) {
				try {
					shared.wait(40000); // wait on intent until unlocked
				} catch (InterruptedException ex) {
					AppLogger.fatalWithCause("displayMsg wait", ex);
				}
			}

			// Code 1 maps to ACCEPTED and 0 to REJECTED; any other value, such as -9999 still set
			// after a timeout, falls through.
			if (shared.getCode() == 1) {
				return DisclaimerResult.ACCEPTED;
			} else if (shared.getCode() == 0) {
				return DisclaimerResult.REJECTED;
			}

			// did timeout expire
			i = new Intent("com.renmeno.android.splash.broadcast");
			// After an unanswered wait, broadcasts type 1000 on the splash action and then returns
			// UNKNOWN, which is also the result for a null message.
			i.putExtra("type", 1000);
			SharedApplication.getAppContext().sendBroadcast(i);
		}
		return DisclaimerResult.UNKNOWN;
	}

	/**
	 * Sends a report to the DR server, at most once every 4 hours unless forced
	 * @param requestId request id, may be null
	 * @param includeDiag include the latest test data
	 * @param includeDeviceMetrics include device information
	 * @param includeAppDetails include applications and virus statuses
	 * @param includeLatestRsaScriptUpdateStatus include the RSA script update status
	 * @param latestRsaScriptUpdateStatus RSA script update status
	 * @param force send even if the last report was sent less than 4 hours ago
	 * @return true if the report was sent
	 */
	public final synchronized boolean sendReport(String requestId, boolean includeDiag, boolean includeDeviceMetrics, boolean includeAppDetails, boolean includeLatestRsaScriptUpdateStatus, boolean latestRsaScriptUpdateStatus, boolean force) {
		// Zero means never sent; a missing or unparsable stored value also becomes zero, so the
		// limit below lets the report through.
		long timeLastSent = 0;
		try {
			timeLastSent = Long.parseLong(AppConfiguration.getStringByName("LAST_SEND_TO_DR_SERVER"));
		} catch (Exception ex) { }
		try {
			//Don't send more than once every 4 hours
			if (!force && timeLastSent != 0 && new Date().getTime() - timeLastSent <= (4 * 60 * 60 * 1000)) {
				// 4 * 60 * 60 * 1000 is 14,400,000 ms; a send at 10:00 blocks unforced sends until
				// just after 14:00.
				return false;
			}

			// get tests
			List<RepairTest> testData = null;
			List<HwTestResult> hwResults = null;
			if (includeDiag) {
				// getLatestTests may return entries from the stats database instead of the live
				// tests; each returned test is executed again before the report is built.
				testData = getLatestTests();
				hwResults = getLatestResults();
				for (RepairTest test : testData) {
					test.execute(SharedApplication.getAppContext());
				}
			}

			// create header message
			DeviceInfoProvider deviceInfo = null;
			if (includeDeviceMetrics) {
				deviceInfo = RepairManager.getInstance().getDeviceInfo();
			}

			// get apps and virus statuses
			TestApplications appData = null;
			HashMap<String, VirusStatus> virusList = null;
			if (includeAppDetails) {
				try {
					// Scan results are optional; if the antivirus module throws, the report goes
					// out without virus statuses.
					virusList = SharedApplication.getAntivirusModule().getScanResults();
				} catch (Exception ex) { }
				appData = (TestApplications) RepairManager.getInstance().getTest(TestApplications.class);
			}
			
			// Sections that were not requested stay null and are passed to ReportBuilder as null.
			XmlWriter data = ReportBuilder.buildReport(SharedApplication.getAppContext(), requestId, testData, hwResults, deviceInfo, appData, virusList, includeLatestRsaScriptUpdateStatus, latestRsaScriptUpdateStatus, null);
			
			//Send to Dr. Server
			DrServerClient.sendData(data, force);

			// The timestamp is written only after sendData returns without throwing.
			AppConfiguration.setStringByName("LAST_SEND_TO_DR_SERVER", new Date().getTime() + "");
			return true;
		} catch(Exception ex) { 
			ex.printStackTrace(); 
			// On failure the stored time is reset to "0", so the next call is not held back by the
			// limit.
			AppConfiguration.setStringByName("LAST_SEND_TO_DR_SERVER", "0");
			return false;
		}
	}

	private synchronized boolean sendToExternalServer() {
		// run if defined in strings.xml
		Context context = SharedApplication.getAppContext();
		// getIdentifier returns 0 when the app defines no external_server_url string, which turns
		// this send off entirely.
		int urlid = context.getResources().getIdentifier("external_server_url", "string", context.getApplicationInfo().packageName);
		if (urlid != 0) {
			String url = context.getString(urlid);

			try {
				// 30 * 60 * 1000 is 1,800,000 ms; a failed send leaves the field unchanged, so it
				// is retried on the next call.
				if (lastExternalSend == null || new Date().getTime() - lastExternalSend.getTime() > (30 * 60 * 1000)) { // only send if 30 minutes have passed

					// build message
					DeviceInfoProvider deviceInfo = RepairManager.getInstance().getDeviceInfo();
					// Only device information goes to this server; test data, apps and the RSA
					// status are left out.
					XmlWriter data = ReportBuilder.buildReport(SharedApplication.getAppContext(), null, null, null, deviceInfo, null, null, false, false, null);
					
					data.setDeclaration("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
								
					AppLogger.debug(data.toString());


					// send the data
					DrServerClient.sendRequest(url, data, false, null);

					lastExternalSend = new Date();

					return true;
				}
			} catch(Exception ex) { 
				ex.printStackTrace(); 
			}

		}

		return false;
	}

	/**
	 * @param force send even if a day has not passed since the last upload
	 */
	public static void sendDailyReport(boolean force) {
		// Locking the DailyStatsManager singleton stops two callers from both finding the day due
		// and uploading twice.
		synchronized (DailyStatsManager.getInstance()) {
			if (AppConfiguration.getBooleanById(R.string.send_to_server_menu_enabled)) {
				long lastSend = DailyStatsManager.getInstance().getLastUploadTime();
				long difference = System.currentTimeMillis() - lastSend;
				// The day count is truncated, e.g. 3.5 days gives 3.
				if (force || difference >= DateUtils.DAY_IN_MILLIS) {
					// With force and less than a day gone, the count is 0.
					int daysSinceLastReport = (int) (difference / DateUtils.DAY_IN_MILLIS);
					XmlWriter data = DailyStatsManager.getInstance().buildReport(daysSinceLastReport);
					try {
						DrServerClient.sendData(data, force);
						// The upload time moves forward only when sendData succeeds, so a failed
						// upload is tried again on the next call.
						DailyStatsManager.getInstance().setLastUploadTime(System.currentTimeMillis());
					} catch (Exception ex) {
						//Should not interrupt to user.
					}
				}
			}
		}
	}

	// get latest test data. If no data is available then default is returned
	public static List<RepairTest> getLatestTests(){

		List<RepairTest> testResults = RepairManager.getInstance().getTests();
		List<RepairTest> newResults = new ArrayList<RepairTest>();

		// Any exception returns RepairManager's own list rather than the partly built one.
		try {
			// populate missing data with default items
			for (RepairTest test : testResults) {

				// fetch previous test data
				List<RepairTest> previousTestData = DailyStatsManager.getDatabase().getTests(test.getClass().getSimpleName());
				// For each test class the last stored entry is taken as the latest, and a class
				// with nothing stored falls back to the live test.
				if (previousTestData != null && previousTestData.size() > 0) {
					newResults.add(previousTestData.get(previousTestData.size() - 1)); // if exist get latest result
				} else { // did not exist, use default test
					newResults.add(test);
				}

			}
		} catch (Exception ex) { return testResults; }

		return newResults;
	}


	// get stored result data. If no data is available then default is returned
	public static List<HwTestResult> getLatestResults(){

		// Copied, so even the fallback on error hands back a separate list rather than the
		// manager's own.
		List<HwTestResult> testResults = new ArrayList<HwTestResult>(RepairManager.getInstance().getHardwareTests());
		List<HwTestResult> newResults = new ArrayList<HwTestResult>();

		try {
			// populate missing data with default items
			for (HwTestResult result : testResults) {

				// fetch previous test data
				List<HwTestResult> previousTestData = DailyStatsManager.getDatabase().getHwTests(result.getId());
				if (previousTestData != null && previousTestData.size() > 0) {
					// This takes the first entry stored for the id, while getLatestTests takes the
					// last.
					newResults.add(previousTestData.get(0)); // if exist use the first stored result
				} else { // did not exist, use default test
					newResults.add(result);
				}

			}

		} catch (Exception ex) { return testResults; }

		return newResults;
	}

}
