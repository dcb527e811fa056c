package com.renmeno.android;

import static com.renmeno.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.activities.SplashActivity;
import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.lib.common.ConfigStore;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.KnoxManager;
import com.renmeno.android.selfservice.Callback;
import com.renmeno.android.support.R;
import com.renmeno.data.CuckooMap;
import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestFirmware;
import com.renmeno.devicerepair.TestAirplaneMode;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.stubs.DrServer;
import com.renmeno.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandIns servers;

	@Before
	public void startServers() throws Exception {
		servers = StandIns.startAll();
	}

	@After
	public void stopServers() throws Exception {
		// The push link is ended before the servers stop. The listener is cleared so a later
		// test's run cannot call back into this test's lists.
		TestSupport.stopPush();
		DeviceRepairUtils.listener = null;
		servers.stop();
	}

	@Test
	public void scheduledRunStoresResultsAndReportsAtMostEveryFourHours() throws Exception {
		// a day has passed since the last daily statistics
		DailyStatsManager.getInstance();
		// 86400000 ms is 24 h, so the daily statistics are due in this run.
		DailyStatsManager.setLastUploadTime(System.currentTimeMillis() - 86400000L);
		// The notification checked below is looked up by the hash of TestAirplaneMode's class
		// name.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		SharedTestRunner runner = DeviceRepairUtils.getRunner();
		assertTrue(runner.runScheduledTests(app) > 0);

		DrServer.Message report = servers.dr.next("test_results_msg", 5000);
		assertNotNull(report);
		assertEquals("dei-1", report.params.get("dei"));
		assertNotNull(servers.dr.next("dr_reports2_msg", 5000));
		assertFalse(DailyStatsManager.getDatabase().getTests("TestProfile").isEmpty());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(TestAirplaneMode.class.getName().hashCode()));
		// the server names a firmware other than this device's
		assertTrue(servers.dr.count("fwversion") > 0);
		assertEquals(TestResult.TestResultNotification, RepairManager.getInstance().getTest(TestFirmware.class).getResult());

		// A second run straight after the first stays within the four-hour spacing, so each report
		// count stays at 1.
		runner.runScheduledTests(app);
		assertEquals(1, servers.dr.count("test_results_msg"));
		assertEquals(1, servers.dr.count("dr_reports2_msg"));
	}

	@Test
	public void trialExpiryStopsTheRunAndTheBootStart() throws Exception {
		// a year and a week back, which the day of the year alone reads as a week
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("START_DATE_STORAGE", String.valueOf(System.currentTimeMillis() - 372L * 86400000L)).commit();
		final List<String> told = new ArrayList<String>();
		DeviceRepairUtils.setListener(new Callback() {
			public void onReset() { told.add("reset"); }
			public void onProgress(int progress, String testName) { }
			public void onMessage(String message) { told.add(message); }
			public void onComplete() { told.add("complete"); }
		});
		// A System.exit in the run becomes a SecurityException. It is collected here as the run
		// thread's uncaught exception.
		final List<Throwable> exits = new ArrayList<Throwable>();
		// checkPermission allows everything, so only the exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This runs on its own thread, so the exit exception ends only that thread and reaches
			// the handler.
			Thread run = new Thread(() -> DeviceRepairUtils.getRunner().runScheduledTests(app));
			run.setUncaughtExceptionHandler((t, e) -> exits.add(e));
			run.start();
			run.join(20000);
		} finally {
			// Cleared in finally, so later code can exit normally even if the join or the thread
			// fails.
			System.setSecurityManager(null);
		}
		assertEquals(1, exits.size());
		// The listener is called exactly twice, and the second call carries the licence-expired
		// text.
		assertEquals(2, told.size());
		assertEquals(app.getString(R.string.general_license_expired), told.get(1));
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("LICENSE_EXPIRED_STORAGE", null));
		// No drsclient request is made: the expired run stops before reaching the server.
		assertEquals(0, servers.dr.count("drsclient"));

		// After expiry, boot no longer starts a service.
		new DRBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushedCommandSendsTheReportItAsksFor() throws Exception {
		DrServerClient.validateDeviceLogin(RepairManager.getInstance().getDeviceInfo(), false);
		String id = servers.push.awaitConnected("dei-1", 10000);
		assertNotNull(id);
		// The server must hold this push id before a command is pushed to it.
		waitFor(() -> servers.dr.pushIds().contains(id));

		// The number after the colon comes back in the report as request_id.
		assertTrue(servers.push.send(id, "dinfo:42"));
		DrServer.Message report = servers.dr.next("test_results_msg", 20000);
		assertNotNull(report);
		assertEquals("42", report.get("request_id"));
	}

	@Test
	public void disclaimerCommandShowsThePromptAndPostsTheAnswer() throws Exception {
		servers.dr.setDisclaimer("May we collect device data?", "Send the data once?");
		// As with dinfo, the 7 must come back as the answer's request_id.
		DeviceRepairUtils.getRunner().handleCommand("disclaim:7");

		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals("May we collect device data?", prompt.getStringExtra("msg"));

		Robolectric.buildActivity(SplashActivity.class, prompt).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		DrServer.Message answer = servers.dr.next("dr_disclaimer_status_msg", 10000);
		assertNotNull(answer);
		assertEquals("7", answer.get("request_id"));
		assertEquals("accepted", servers.dr.disclaimerAnswers().get(0));
	}

	@Test
	public void reportToAnotherServerIsSentOnlyWhileSendingIsOn() throws Exception {
		String url = app.getString(R.string.dr_server) + "drsclient/";
		XmlWriter report = new XmlWriter();
		report.emptyTag("external_msg");
		AppConfiguration.setBooleanById(R.string.send_data_to_server_enabled, false);
		// With sending off, the request returns "-1" and nothing arrives; the single count after
		// the second send shows that.
		assertEquals("-1", DrServerClient.sendRequest(url, report, false, null));
		AppConfiguration.setBooleanById(R.string.send_data_to_server_enabled, true);
		DrServerClient.sendRequest(url, report, false, null);
		assertEquals(1, servers.dr.count("external_msg"));
	}

	@Test(timeout = 20000)
	public void mapTakesKeysWithEqualHashCodes() {
		CuckooMap map = new CuckooMap();
		for (String key : new String[] { "Aa", "BB", "AaAa", "BBBB", "AaBB", "BBAa" }) {
			assertTrue(map.put(key, key));
		}
		assertTrue(map.containsKey("BB") && map.containsKey("AaBB") && map.containsKey("BBAa"));
		// put returns false for a key already present.
		assertFalse(map.put("AaBB", "again"));
	}

	@Test
	public void knoxLicenceActivationIsRefused() throws Exception {
		ConfigStore store = new ConfigStore(app);
		store.setValueForKey("CT_SERVICE_KNOX_LICENSE_KEY_STORAGE", "klm-key");
		store.setValueForKey("CT_SERVICE_KNOX_LICENSE_BC_KEY_STORAGE", "bc-key");
		final Intent[] status = new Intent[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status[0] = intent;
			}
		}, new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"));
		// Both keys are stored before start. The flags are set by hand so the refusal can be seen
		// clearing both.
		KnoxManager knox = KnoxManager.start(app);
		knox.licensed = true;
		knox.activated = true;

		waitFor(() -> !knox.licensed);
		assertFalse(knox.activated);
		assertNotNull(status[0]);
		// The licence status broadcast must carry a non-zero error code.
		assertNotEquals(0, status[0].getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 0));
	}
}
