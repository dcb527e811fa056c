package com.renmeno.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.selfservice.Callback;
import com.renmeno.android.selfservice.DeviceRepairService;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.TestResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * What the screens, receivers and services of the repair part share: the one test runner, the
 * listener of its runs, the background service and the notifications of failed tests.
 */
public final class DeviceRepairUtils {
	/** Preference key of the serialized set of packages left out of the app checks. */
	public static final String ignoreListKey = "IGNORE_LIST_STORAGE";
	/** Follows the runs of the test runner; null when no screen listens. */
	public static volatile Callback listener;
	/**
	 * Set in startRunner and read only under the class lock, through the synchronized methods
	 * below.
	 */
	private static SharedTestRunner runner;

	private DeviceRepairUtils() {
	}

	/** Makes the one test runner, at the app's start: it names the tests and switches them as stored. */
	static synchronized void startRunner() {
		// Replaces any runner made before; loadTests calls this only when there is none.
		runner = new SharedTestRunner();
	}

	/** Makes sure the tests are named and switched as stored, which the runner does when it is made. */
	public static synchronized void loadTests() {
		if (runner == null) {
			startRunner();
		}
	}

	public static synchronized SharedTestRunner getRunner() {
		return runner;
	}

	public static void setListener(Callback callback) {
		listener = callback;
	}

	/** The running background service, started first when it isn't running. */
	public static DeviceRepairService getService() {
		// startService only queues the start, so the first call can still return null.
		if (DeviceRepairService.instance == null) {
			startRepairService(SharedApplication.getAppContext(), false);
		}
		return DeviceRepairService.instance;
	}

	/** A test result in words. */
	public static String describeResult(TestResult result) {
		Context context = SharedApplication.getAppContext();
		// A null result throws here, as any switch on an enum does.
		switch (result) {
		case TestResultOK:
			return context.getString(R.string.test_result_ok);
		case TestResultFixed:
			return context.getString(R.string.test_result_fixed);
		case TestResultFailed:
		// Both kinds of failure share one text.
		case TestResultFailedManualFix:
			return context.getString(R.string.test_result_failed);
		case TestResultNotification:
			return context.getString(R.string.general_emotion_warning);
		case TestResultDisabled:
			return context.getString(R.string.test_result_disabled);
		case TestResultNotRunSim:
			return context.getString(R.string.test_result_no_sim);
		case TestResultLockedSim:
			return context.getString(R.string.test_result_sim_locked);
		default:
			return context.getString(R.string.test_result_not_run);
		}
	}

	public static void startRepairService(Context context, boolean forceUpdate) {
		Intent intent = new Intent(context, DeviceRepairService.class);
		intent.putExtra("FORCE_UPDATE_BOOT", forceUpdate);
		context.startService(intent);
	}

	public static String serialize(Serializable object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// Closing flushes the object stream's buffer; reading the bytes before closing could
			// lose the tail.
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			// only a member that can't be serialized gets here
			throw new IllegalArgumentException(e);
		}
		// NO_WRAP keeps the text on one line, and deserialize decodes with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		// Text not made by serialize fails here: IllegalArgumentException from the Base64 decode,
		// or IOException from the stream header.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * One notification per test that failed or wants attention and whose notifications are on,
	 * when notifications are enabled; a test that is fine again has its notification removed.
	 */
	public static void notifyFailedTests(List<RepairTest> tests) {
		Context context = SharedApplication.getAppContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean enabled = AppConfiguration.getBooleanById(R.string.notifications_enabled);
		for (RepairTest test : tests) {
			TestResult result = test.getResult();
			// One id per test class, so a new failure replaces that test's notification and a
			// later success cancels it. The id is also the request code of its PendingIntent.
			int id = test.getClass().getName().hashCode();
			// With notifications off, failed tests neither show nor cancel anything.
			if (enabled && test.isPersistent() && (result == TestResult.TestResultFailed
					|| result == TestResult.TestResultFailedManualFix || result == TestResult.TestResultNotification)) {
				showNotification(context, manager, id, test.getName(), context.getString(R.string.test_result_failed),
						context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
			} else if (result == TestResult.TestResultOK || result == TestResult.TestResultFixed) {
				// Other results, such as disabled or not run, leave a shown notification as it is.
				manager.cancel(id);
			}
		}
	}

	/** Tells the user the server named an installed app as harmful; a tap opens its details. */
	public static void notifyBadApp(String appId, String comment) {
		Context context = SharedApplication.getAppContext();
		String name = appId;
		try {
			// Falls back to the package id when the app is not installed or has no label.
			name = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(appId, 0)).toString();
		} catch (Exception ex) {
			// not installed or no label: the id is shown
		}
		Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + appId));
		// Keyed by the package name's hash, so a new warning about the same app replaces the
		// earlier one.
		showNotification(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), appId.hashCode(),
				name, comment, details);
	}

	private static void showNotification(Context context, NotificationManager manager, int id, String title, String text, Intent open) {
		// Changes the caller's intent. The flag is needed because the activity is started from a
		// non-activity context.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel_id")
				.setSmallIcon(R.drawable.error)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
		// Posting again with the same id replaces the notification; setOnlyAlertOnce keeps the
		// replacement silent.
		manager.notify(id, builder.build());
	}
}
