package com.renmeno.android.activities;

import static com.renmeno.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.android.SharedApplication;
import com.renmeno.android.permissions.RequestUsageStatsPermissionActivity;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.DailyDataUsage;
import com.renmeno.devicerepair.DailyStatsManager;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestApplications;
import com.renmeno.devicerepair.TestBatteryStatus;
import com.renmeno.devicerepair.TestDisk;
import com.renmeno.devicerepair.TestProfile;
import com.renmeno.devicerepair.TestResult;
import com.renmeno.android.hardwaretest.HardwareTest;
import com.renmeno.devicerepair.stats.RepairDataStore;
import com.renmeno.android.hardwaretest.VibrateTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CheckScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();


	/** Opens the details of a repair test as a main-screen result row does. */
	private DRTestViewGenericActivity details(Class<?> test) {
		// The screen finds its test by the class's canonical name.
		Intent open = new Intent(app, DRTestViewGenericActivity.class).putExtra("test", test.getCanonicalName());
		return Robolectric.buildActivity(DRTestViewGenericActivity.class, open).setup().get();
	}

	@Test
	public void failingTestOffersAutoRepairThatFixesIt() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A silent ringer makes TestProfile fail. Auto repair sets it back to normal and marks the
		// test fixed.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		DRTestViewGenericActivity screen = details(TestProfile.class);
		View autoRepair = screen.findViewById(R.id.testViewGenericAutoRepairLinearLayout);
		assertEquals(View.VISIBLE, autoRepair.getVisibility());
		assertEquals(app.getString(R.string.test_result_failed),
				((TextView) screen.findViewById(R.id.testViewGenericStatusTextView)).getText().toString());

		autoRepair.performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(TestResult.TestResultFixed, screen.test.getResult());
		assertEquals(View.GONE, autoRepair.getVisibility());
	}

	@Test
	public void storageScanListsADownloadAndCleaningDeletesIt() throws Exception {
		// A 2048-byte file in Downloads, for the scan to list.
		File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "old-report.pdf");
		download.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(download);
		out.write(new byte[2048]);
		out.close();
		DRTestViewGenericActivity screen = details(TestDisk.class);
		ViewGroup down = screen.findViewById(R.id.testViewGenericDownLinearLayout);
		// The last child is the scan button. After the scan, the file list takes the last place,
		// while this reference still points to the button, whose text changes.
		TextView button = (TextView) down.getChildAt(down.getChildCount() - 1);
		assertEquals(app.getString(R.string.test_storage_scan), button.getText().toString());

		button.performClick();
		waitFor(() -> down.getChildAt(down.getChildCount() - 1) instanceof ExpandableListView);
		ExpandableListView list = (ExpandableListView) down.getChildAt(down.getChildCount() - 1);
		assertEquals(app.getString(R.string.test_storage_clean), button.getText().toString());
		// The download is expected as the first child of group 1.
		View row = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertEquals("old-report.pdf", ((TextView) row.findViewById(R.id.fileNodeNameTextView)).getText().toString());

		// The second click on the same button cleans the files.
		button.performClick();
		assertFalse(download.exists());
		assertEquals(app.getString(R.string.test_storage_done), button.getText().toString());
	}

	@Test
	public void testScreenBearsAnUnknownTestAndASecondReturnToTheBatteryStatus() {
		// An unknown test class name must not make setup throw; reaching the next line is the
		// check.
		Robolectric.buildActivity(DRTestViewGenericActivity.class, new Intent(app, DRTestViewGenericActivity.class)
				.putExtra("test", "com.renmeno.devicerepair.TestNoSuchThing")).setup();

		// The battery screen is built after a battery state exists; level 80 of scale 100.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		ActivityController<DRTestViewGenericActivity> battery = Robolectric.buildActivity(DRTestViewGenericActivity.class,
				new Intent(app, DRTestViewGenericActivity.class).putExtra("test", TestBatteryStatus.class.getName())).setup();
		// A second resume, then a stop, with no assertion: the test passes if no lifecycle step
		// throws.
		battery.pause().stop().restart().start().resume().pause().stop();
	}

	@Test
	public void appDetailsShowTheStoredHistory() {
		TestApplications apps = (TestApplications) RepairManager.getInstance().getTest(TestApplications.class);
		String appId = app.getPackageName();
		assertTrue(apps.getApps(app).containsKey(appId));
		DailyDataUsage yesterday = new DailyDataUsage();
		yesterday.packageName = appId;
		yesterday.version = "1.0";
		yesterday.date = new Date(RepairDataStore.getStartOfDayMillisAgo(1));
		// 3600000 ms is one hour of screen time yesterday, which the screen shows with the red
		// face.
		yesterday.screenTime = 3600000L;
		DailyStatsManager.getDatabase().storeAppScreenTime(yesterday);

		Intent open = new Intent(app, DRTestViewApplicationActivity.class).putExtra("app", appId);
		DRTestViewApplicationActivity screen = Robolectric.buildActivity(DRTestViewApplicationActivity.class, open).setup().get();
		Calendar day = Calendar.getInstance();
		day.setTime(yesterday.date);
		// Indexed by DAY_OF_WEEK − 1, where Sunday is 1. So Sunday maps to emotionImage7 and
		// Monday to emotionImage1.
		int[] images = { R.id.emotionImage7, R.id.emotionImage1, R.id.emotionImage2, R.id.emotionImage3,
				R.id.emotionImage4, R.id.emotionImage5, R.id.emotionImage6 };
		ImageView face = screen.findViewById(images[day.get(Calendar.DAY_OF_WEEK) - 1]);
		assertEquals(R.drawable.emotion_red, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void hardwareMenuRunsTheSelectedTestAndShowsItsStoredResult() {
		ActivityController<DRHwTestMenuActivity> menu = Robolectric.buildActivity(DRHwTestMenuActivity.class).setup();
		ListView list = menu.get().findViewById(R.id.hwTestListView);
		ArrayList<HardwareTest> tests = RepairManager.getInstance().getHardwareTests();
		int index = tests.indexOf(RepairManager.getInstance().getHardwareTest(VibrateTest.class));
		list.getAdapter().getView(index, null, list).performClick();
		assertTrue(DRHwTestMenuActivity.selectedTests.contains(tests.get(index)));

		menu.get().onRunSelectedTests(null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DRHwTestActivity.class.getName(), started.getComponent().getClassName());
		DRHwTestActivity step = Robolectric.buildActivity(DRHwTestActivity.class, started).setup().get();
		// The id is resolved by name at run time.
		step.findViewById(app.getResources().getIdentifier("hwTestYesButton", "id", app.getPackageName())).performClick();

		// Pausing and resuming the menu makes the row show the stored result and its date.
		menu.pause().resume();
		View row = list.getAdapter().getView(index, null, list);
		ImageView result = row.findViewById(R.id.hwTestRowResultImageView);
		assertEquals(R.drawable.test_ok, shadowOf(result.getDrawable()).getCreatedFromResId());
		assertNotEquals("", ((TextView) row.findViewById(R.id.hwTestRowDateTextView)).getText().toString());
	}

	@Test
	public void usageDialogOpensThePromptWhichOpensTheSettingsOnceAndEndsWhenGranted() throws Exception {
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// Usage access starts denied, so the main screen opens its usage dialog.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		ResolveInfo settingsScreen = new ResolveInfo();
		settingsScreen.activityInfo = new ActivityInfo();
		settingsScreen.activityInfo.packageName = "com.android.settings";
		settingsScreen.activityInfo.name = "UsageAccessSettings";
		// Gives the usage-access settings Intent an activity to resolve to.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settingsScreen);
		Robolectric.buildActivity(DRMainActivity.class).setup();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] request = new Intent[1];
		// Takes started activities until the prompt appears; any others are consumed.
		waitFor(() -> {
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && started.getComponent().getClassName().equals(RequestUsageStatsPermissionActivity.class.getName())) request[0] = started;
			return request[0] != null;
		});
		shadowOf(app).clearNextStartedActivities();

		RequestUsageStatsPermissionActivity prompt = Robolectric.buildActivity(RequestUsageStatsPermissionActivity.class, request[0]).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Here the negative button is the one that opens the settings.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(prompt).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
		// The settings are opened only once.
		assertNull(shadowOf(prompt).getNextStartedActivityForResult());

		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		// The settings screen returns RESULT_CANCELED. The prompt still finishes, because access
		// is now allowed.
		shadowOf(prompt).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		waitFor(prompt::isFinishing);
		assertFalse(SharedApplication.isUsageAccessDenied());
	}
}
