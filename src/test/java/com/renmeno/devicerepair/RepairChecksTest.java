package com.renmeno.devicerepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renmeno.devicerepair.metrics.VirusRecord;
import com.renmeno.devicerepair.metrics.VirusStatus;
import com.renmeno.devicerepair.report.ReportBuilder;
import com.renmeno.devicerepair.stats.RepairDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RepairChecksTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private RepairTest test(Class<?> type) {
		return RepairManager.getInstance().getTest(type);
	}

	@Test
	public void appStartCreatesTheChecks() {
		// These totals follow the checks RepairManager registers, so adding or removing a check
		// means updating them.
		assertEquals(15, RepairManager.getInstance().getTests().size());
		assertEquals(16, RepairManager.getInstance().getHardwareTests().size());
		assertNotNull(DailyStatsManager.getDatabase());
	}

	@Test
	public void checkResultIsStoredOnlyWhenItChanges() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		RepairTest profile = test(TestProfile.class);
		profile.requestReport();
		profile.execute(app);
		assertEquals(TestResult.TestResultFailed, profile.getResult());
		// Each pause puts the next run at a later millisecond than the one before.
		Thread.sleep(5);
		profile.execute(app);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Thread.sleep(5);
		profile.execute(app);

		// The runs gave Failed, Failed, OK. The repeated Failed adds no row, so two rows remain,
		// oldest first.
		List<RepairTest> stored = DailyStatsManager.getDatabase().getTests("TestProfile");
		assertEquals(2, stored.size());
		assertEquals(TestResult.TestResultFailed, stored.get(0).getResult());
		assertEquals(TestResult.TestResultOK, stored.get(1).getResult());
	}

	@Test
	public void autoRepairFixesAFailedCheckAndManualRepairOpensSettings() {
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		RepairTest profile = test(TestProfile.class);
		// Before any execute there is no failed result, so this retry must leave the ringer
		// silent.
		profile.retryIfFailed(app);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		profile.execute(app);
		profile.retryIfFailed(app);
		assertEquals(TestResult.TestResultFixed, profile.getResult());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// The manual path is expected to launch the sound settings screen.
		profile.cleanup(app);
		assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** The device's APN table, as the telephony provider keeps it. */
	public static class FakeCarriers extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();
		long preferred = -1;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no preferred APN (-1), the preferapn query gives an empty cursor.
			if (uri.getPath().endsWith("preferapn")) {
				MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
				if (preferred >= 0) cursor.addRow(new Object[] {preferred});
				return cursor;
			}
			String[] columns = {"_id", "name", "apn", "mcc", "mnc", "numeric", "type"};
			MatrixCursor cursor = new MatrixCursor(columns);
			for (ContentValues row : rows) {
				Object[] values = new Object[columns.length];
				// A column the row lacks, such as numeric in the test's row, reads as null.
				for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ids are the list size plus 100, so the first insert gets 100, the id the test then
			// marks preferred.
			values.put("_id", (long) rows.size() + 100);
			rows.add(values);
			return ContentUris.withAppendedId(uri, values.getAsLong("_id"));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			long id = ContentUris.parseId(uri);
			for (ContentValues row : rows) {
				// Returning right after remove means the loop never advances over the changed
				// list, which would throw ConcurrentModificationException.
				if (row.getAsLong("_id") == id) {
					rows.remove(row);
					return 1;
				}
			}
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Every update is taken as picking the preferred APN. Only apn_id is kept, and the uri
			// and selection are ignored.
			preferred = values.getAsLong("apn_id");
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void wrongApnFailsAndTheRepairSetsTheOperatorsApns() {
		// 310260 is mcc 310 followed by mnc 260, the same pair as the wrong row below.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("310260");
		shadowOf(app).grantPermissions("android.permission.WRITE_APN_SETTINGS");
		FakeCarriers carriers = Robolectric.setupContentProvider(FakeCarriers.class, "telephony");
		ContentValues wrong = new ContentValues();
		wrong.put("name", "Old");
		wrong.put("apn", "internet.example");
		wrong.put("mcc", "310");
		wrong.put("mnc", "260");
		wrong.put("type", "default");
		carriers.insert(Uri.parse("content://telephony/carriers"), wrong);
		// Preferring the wrong row (id 100) is what makes the first run fail.
		carriers.preferred = 100;

		RepairTest apn = test(TestAPN.class);
		apn.execute(app);
		assertEquals(TestResult.TestResultFailed, apn.getResult());
		assertEquals(2, ((TestAPN) apn).getApnList().size());

		apn.retryIfFailed(app);
		assertEquals(TestResult.TestResultFixed, apn.getResult());
		assertEquals(2, carriers.rows.size());
		apn.execute(app);
		assertEquals(TestResult.TestResultOK, apn.getResult());
		assertEquals("fast.t-mobile.com", ((TestAPN) apn).getCurrentApn().apn);
	}

	@Test
	public void disabledTestIsNotChecked() {
		RepairTest profile = test(TestProfile.class);
		profile.setEnabled(false);
		profile.execute(app);
		assertEquals(TestResult.TestResultDisabled, profile.getResult());
	}

	@Test
	public void storageCleanupDeletesOnlyTheCheckedDownloads() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory("Download");
		downloads.mkdirs();
		File keep = new File(downloads, "keep.bin");
		File drop = new File(downloads, "drop.bin");
		for (File f : new File[] {keep, drop}) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[100]);
			}
		}
		TestDisk disk = (TestDisk) test(TestDisk.class);
		disk.startScan("Downloads", "Cache");
		// Waits at most about 5 s (500 × 10 ms), running the work posted to the main looper on
		// each turn.
		for (int i = 0; i < 500 && disk.isScanning(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(disk.isScanning());

		StorageNode downloadsNode = disk.getVolumes().get(1);
		assertEquals(DiskCategory.DOWNLOADS, downloadsNode.category);
		// Two files of 100 bytes each make 200.
		assertEquals(200, downloadsNode.size);
		// Clearing visible marks a node to delete, so drop.bin goes while keep.bin stays visible
		// and must survive.
		for (StorageNode file : downloadsNode.children) {
			file.visible = !file.name.equals("keep.bin");
		}
		downloadsNode.visible = false;
		disk.cleanVolumes(disk.getVolumes());
		assertTrue(keep.exists());
		assertFalse(drop.exists());
	}

	@Test
	public void appOverItsDataLimitIsReported() {
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.heavy";
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);

		RepairDataStore db = DailyStatsManager.getDatabase();
		DailyDataUsage usage = new DailyDataUsage();
		usage.packageName = "org.example.heavy";
		usage.version = "1.0";
		// 20 × 1024 × 1024 = 20,971,520 bytes of cellular traffic, with cellPercent at 100.
		usage.cellRxBytes = 20L * 1024 * 1024;
		usage.cellPercent = 100;
		db.storeAppUsage(usage);
		db.storeAppData("org.example.heavy", "1.0", 1, 1);

		TestApplications apps = (TestApplications) test(TestApplications.class);
		apps.execute(app);
		assertEquals(TestResult.TestResultNotification, apps.getResult());
		assertTrue(apps.getRunningApps().contains(usage));
		assertNotNull(db.getAppNotification("org.example.heavy", "app_datatotal_cellper"));
	}

	@Test
	public void reportsHoldTheResultsAndThresholds() {
		RepairTest profile = test(TestProfile.class);
		profile.requestReport();
		profile.execute(app);
		String results = ReportBuilder.buildReport(app, "42", Collections.singletonList(profile), null, null, null, null, false, false, null).toString();
		assertTrue(results, results.startsWith("<test_results_msg><request_id>42</request_id>"));
		assertTrue(results, results.contains("<device_info_result><dinfo_id>profile_state</dinfo_id><dinfo_result><success/></dinfo_result>"));

		String daily = DailyStatsManager.getInstance().buildReport(1).toString();
		assertTrue(daily, daily.startsWith("<dr_reports2_msg><thresholds>"));
		assertTrue(daily, daily.contains("<threshold><id><cpu/></id>"));
	}

	@Test
	public void reportMarksChecksThatDidNotRun() {
		// a PIN-locked SIM keeps the data check from running
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		RepairTest data = test(TestDataOn.class);
		data.execute(app);
		assertEquals(TestResult.TestResultLockedSim, data.getResult());
		// The airplane check is never run here, yet the report still writes its details.
		String report = ReportBuilder.buildReport(app, "43", Arrays.asList(data, new TestAirplaneMode()), null, null, null, null, false, false, null).toString();
		assertTrue(report, report.contains("<dinfo_id>" + ReportKeys.dataStatusKey + "</dinfo_id><dinfo_result><noexec/>"));
		assertTrue(report, report.contains("<dinfo_details><airplane>false</airplane>"));
	}

	@Test
	public void recordsCompareAndHashWithoutOptionalFields() {
		RepairTest neverRun = new TestProfile();
		assertTrue(neverRun.equals(neverRun));
		assertFalse(neverRun.equals(null));
		RepairTest named = new TestProfile();
		named.setName("Profile");
		// Equality ignores the name, and equal checks must hash alike.
		assertEquals(neverRun, named);
		assertEquals(neverRun.hashCode(), named.hashCode());

		Date now = new Date();
		// Two events built from the same values, one argument null, must compare equal.
		ConnectivityEvent unlocated = new ConnectivityEvent(now, "drop", 1000, 0, 0, 0, 1, 2, 3, 4, null, -80);
		assertEquals(unlocated, new ConnectivityEvent(now, "drop", 1000, 0, 0, 0, 1, 2, 3, 4, null, -80));

		VirusRecord open = new VirusRecord(now, "com.example.bad", "Bad", null, VirusStatus.Virus);
		Set<VirusRecord> records = new HashSet<VirusRecord>(Collections.singleton(open));
		// A separate but equal record must be found, so hashCode has to agree with equals despite
		// the null field.
		assertTrue(records.contains(new VirusRecord(now, "com.example.bad", "Bad", null, VirusStatus.Virus)));
	}

	@Test
	public void idleMonitorResumesItsCountersInANewInstance() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		new TestCpuUsage(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		// One hour idle is 3,600,000 ms, and the second instance must count on from where the
		// first left off.
		assertTrue(new TestCpuUsage(app).getCpuTime() >= 3600000L);
	}

	@Test
	public void failedMoveOfTheOldDatabaseLeavesTheStoreWorking() throws Exception {
		File old = app.getDatabasePath("renmeno.db");
		SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(old, null);
		legacy.execSQL("CREATE TABLE Statistic (a TEXT, b TEXT, c INTEGER, d INTEGER, e INTEGER, f INTEGER, g TEXT)");
		// a row without an app id can't be moved
		legacy.execSQL("INSERT INTO Statistic VALUES (NULL, '1.0', 1, 2, 3, 4, NULL)");
		legacy.close();
		RepairDataStore store = new RepairDataStore(app);
		// This is reached by reflection, so renaming the dbHelper field breaks this test with
		// NoSuchFieldException.
		Field helper = RepairDataStore.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		try {
			// The write runs on its own thread so that a store that blocks fails the test after 10
			// s instead of hanging it.
			Thread writer = new Thread(() -> store.storeAppName("com.example.chat", "Chat", 1L));
			writer.start();
			writer.join(10000);
			assertFalse(writer.isAlive());
			assertEquals("Chat", store.getAppName("com.example.chat"));
			assertTrue(old.exists());
		} finally {
			// this second store's connection is closed here, not left to a finalizer after the test
			((SQLiteOpenHelper) helper.get(store)).close();
		}
	}
}
