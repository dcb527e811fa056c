package com.renmeno.android.selfservice;

import static com.renmeno.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.activities.DRAntivirusActivity;
import com.renmeno.android.activities.DRSettingsActivity;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestGps;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.renmeno.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {
	/** The anti-virus test file's text, in two pieces so that no scanner flags this source. */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR" + "-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandIns servers;

	@Before
	public void startServers() throws Exception {
		servers = StandIns.startAll();
		// The receiver is registered before any update starts, so no status broadcast is missed.
		// Only broadcasts of type 1001 set updateStatus.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without a status extra leaves -1, which still reads as "not ended".
				if (intent.getIntExtra("type", 0) == 1001) updateStatus = intent.getIntExtra("status", -1);
			}
		}, new IntentFilter("com.renmeno.devicerepair.antivirusbroadcast"));
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	private static File write(File file, String text) throws IOException {
		// The parent folders (dalvavio, served) are created first. The stream is closed before
		// anything reads the file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private void install(String packageName, String apkText) throws IOException {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The scanner reads the text written to this path. The infected app's file contains the
		// test string.
		info.applicationInfo.sourceDir = write(new File(app.getCacheDir(), packageName + ".apk"), apkText).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The status of the last definitions update, from its broadcast; -1 before it ends. */
	private int updateStatus = -1;

	private int lastUpdateStatus() {
		return updateStatus;
	}

	private AntivirusScanner scannerWithData() throws IOException {
		// Both data files are written before the scanner is created.
		write(new File(app.getFilesDir(), "dalvavio/vdl.dat"), "virus data");
		write(new File(app.getFilesDir(), "dalvavio/manifest.dat"), "manifest");
		return new AntivirusScanner(app);
	}

	@Test
	public void scanReportsNotifiesAndStoresOnlyTheInfectedApp() throws Exception {
		AntivirusScanner scanner = scannerWithData();
		install("com.example.infected", "apk " + EICAR + " end");
		install("com.example.clean", "apk content");
		scanner.startScan();
		RepairDataStore database = DailyStatsManager.getDatabase();
		// The scan does not finish within startScan, so the test polls the database for the
		// infected app's record.
		waitFor(() -> database.getVirusByAppId("com.example.infected") != null);
		assertEquals(1, scanner.getScanResults().size());
		assertEquals(VirusStatus.Virus, database.getVirusByAppId("com.example.infected").getStatus());
		assertNull(database.getVirusByAppId("com.example.clean"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification per infected app, keyed by the package name's hashCode. A clean app has
		// none.
		assertNotNull(shadowOf(notifications).getNotification("com.example.infected".hashCode()));
		assertNull(shadowOf(notifications).getNotification("com.example.clean".hashCode()));

		// a newly installed app is scanned alone
		install("com.example.added", EICAR);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
		waitFor(() -> shadowOf(notifications).getNotification("com.example.added".hashCode()) != null);
	}

	@Test
	public void ignoreAndRemoveChangeTheThreatRecords() throws Exception {
		RepairDataStore database = DailyStatsManager.getDatabase();
		for (String name : new String[] { "one", "two" }) {
			install("com.example." + name, EICAR);
			// The stored name is what the threat row shows, so the loop below can tell "one" from
			// "two".
			database.storeAppName("com.example." + name, name, 0);
			database.storeVirus(new VirusRecord(new Date(), "com.example." + name, null, new Date(), VirusStatus.Virus));
		}
		DRAntivirusActivity screen = Robolectric.buildActivity(DRAntivirusActivity.class).setup().get();
		ViewGroup rows = screen.findViewById(R.id.antiVirusThreatsListLinearLayout);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			String name = ((TextView) row.findViewById(R.id.threatNameTextView)).getText().toString();
			// "one" is ignored and "two" is removed.
			row.findViewById(name.equals("one") ? R.id.threatIgnoreButton : R.id.threatRemoveButton).performClick();
		}
		assertEquals(VirusStatus.Ignore, database.getVirusByAppId("com.example.one").getStatus());

		// Remove only asks the system to uninstall. The record changes when the removal broadcast
		// arrives below.
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.two", uninstall.getDataString());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.two")));
		shadowOf(Looper.getMainLooper()).idle();
		// The removed app's record is kept with status Clean, not deleted.
		assertEquals(VirusStatus.Clean, database.getVirusByAppId("com.example.two").getStatus());
	}

	@Test
	public void updateRejectsABadFileThenLoadsTheCheckedData() throws Exception {
		File served = new File(app.getCacheDir(), "served");
		write(new File(served, "vdl.dat"), "virus data 2");
		write(new File(served, "manifest.dat"), "manifest 2");
		servers.av.setDirectory(served);
		// With a wrong md5 for manifest.dat, the update must end with status 2 and store no update
		// date.
		servers.av.setWrongMd5("manifest.dat");
		AntivirusScanner scanner = new AntivirusScanner(app);
		scanner.startUpdate();
		waitFor(() -> lastUpdateStatus() != -1);
		assertEquals(2, lastUpdateStatus());
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DALVAVIO_UPDATE_DATE_STORAGE", null));

		servers.av.setWrongMd5(null);
		// Reset so the wait sees this update's status, not the first one's.
		updateStatus = -1;
		scanner.startUpdate();
		waitFor(() -> lastUpdateStatus() != -1);
		assertEquals(0, lastUpdateStatus());
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("DALVAVIO_UPDATE_DATE_STORAGE", null));
		assertTrue(new File(app.getFilesDir(), "dalvavio/manifest.dat").exists());
		scanner.startScan(); // the engine has its data: no "update required"
	}

	@Test
	public void updateWithAWrongSignatureIsRefused() throws Exception {
		write(new File(app.getCacheDir(), "served/vdl.dat"), "virus data");
		servers.av.setDirectory(new File(app.getCacheDir(), "served"));
		// A wrong hmac_key must end the update with status 3, with the server counting one
		// rejection.
		AppConfiguration.setStringByName("hmac_key", "not-the-key");
		new AntivirusScanner(app).startUpdate();
		waitFor(() -> lastUpdateStatus() != -1);
		assertEquals(3, lastUpdateStatus());
		assertEquals(1, servers.av.rejected());
	}

	@Test
	public void backgroundServiceRunsTheScheduledChecks() throws Exception {
		// The disclaimer is set to the empty value that LaunchTest expects after acceptance,
		// before the service is created.
		AppConfiguration.setFirstTimeDisclaimer("");
		Robolectric.buildService(DeviceRepairService.class).create();
		// The service's first checks must reach the server within 30 s, the same bound as the
		// other sends.
		assertNotNull(servers.dr.next("test_results_msg", 30000));
	}

	@Test
	public void settingsSwitchesPersistAndTurnTheirTestAndOptionOn() throws Exception {
		DRSettingsActivity screen = Robolectric.buildActivity(DRSettingsActivity.class).setup().get();
		CheckBox gps = switchFor(screen.findViewById(R.id.settingsTestsLinearLayout), app.getString(R.string.test_gps));
		// The GPS switch starts on. The first click turns it off and the second turns it back on.
		gps.performClick();
		assertFalse(AppConfiguration.getBooleanByName("testgps"));
		gps.performClick();
		assertTrue(AppConfiguration.getBooleanByName("testgps"));
		assertTrue(RepairManager.getInstance().getTest(TestGps.class).isEnabled());
		// Turning the switch back on also clears the Disabled result.
		assertTrue(RepairManager.getInstance().getTest(TestGps.class).getResult() != TestResult.TestResultDisabled);

		assertFalse(SharedApplication.getAntivirusModule().getDeepScan());
		// Deep scan starts off, and one click on its switch turns it on.
		switchFor(screen.findViewById(R.id.settingsAntiVirusLinearLayout), app.getString(R.string.antivirus_scan_deep)).performClick();
		assertTrue(SharedApplication.getAntivirusModule().getDeepScan());
	}

	private static CheckBox switchFor(ViewGroup rows, String text) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView label = rows.getChildAt(i).findViewById(R.id.settingsRowTextView);
			if (label != null && label.getText().toString().equals(text)) {
				return rows.getChildAt(i).findViewById(R.id.settingsRowCheckBox);
			}
		}
		// A missing row fails with its label text.
		throw new AssertionError("no row " + text);
	}
}
