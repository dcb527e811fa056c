package com.renmeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.RepairTest;
import com.renmeno.devicerepair.TestAirplaneMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static final String[] PHONE = { Manifest.permission.READ_PHONE_STATE };
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void systemKnowsThePhonePermission() {
		PermissionInfo phone = new PermissionInfo();
		phone.name = PHONE[0];
		phone.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
		shadowOf(app.getPackageManager()).addPermissionInfo(phone);
	}

	/** Starts the app as the launcher does and answers its permission request. */
	private DRSplashActivity launch(int answer) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DRSplashActivity.class.getName(), launch.getComponent().getClassName());
		DRSplashActivity splash = Robolectric.buildActivity(DRSplashActivity.class, launch).setup().get();
		// The splash must request permissions during setup. All of the requested permissions get
		// the same answer.
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		// Clearing these means later reads of started activities begin with what the app itself
		// starts.
		shadowOf(app).clearNextStartedActivities(); // the system's permission screen
		assertTrue(Arrays.asList(asked).contains(PHONE[0]));
		// On a grant the shadow is also updated, so permission checks agree with the answer
		// delivered below.
		if (answer == PackageManager.PERMISSION_GRANTED) {
			shadowOf(app).grantPermissions(asked);
		}
		int[] answers = new int[asked.length];
		Arrays.fill(answers, answer);
		splash.onRequestPermissionsResult(1, asked, answers);
		return splash;
	}

	private DRMainActivity acceptDisclaimer(DRSplashActivity splash) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button accepts the disclaimer. Idling runs what the click posted before the
		// started screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(DRMainActivity.class.getName(), main.getComponent().getClassName());
		// Robolectric does not start activities by itself, so the main screen is built from the
		// intent the splash started.
		DRMainActivity screen = Robolectric.buildActivity(DRMainActivity.class, main).setup().get();
		// A second idle lets work the main screen posts during setup finish before its views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void grantedPermissionsAndTheDisclaimerLeadToTheResults() {
		DRMainActivity main = acceptDisclaimer(launch(PackageManager.PERMISSION_GRANTED));
		assertTrue(AppConfiguration.getBooleanById(R.string.send_data_to_server_enabled));
		// Accepting leaves first_time_disclaimer empty. The service test in AntivirusTest sets
		// this same value before starting the service.
		assertEquals("", AppConfiguration.getStringById(R.string.first_time_disclaimer));
		ViewGroup results = main.findViewById(R.id.mainResultLinearLayout);
		assertTrue(results.getChildCount() > 2);
	}

	@Test
	public void declinedDisclaimerEndsTheApp() {
		DRSplashActivity splash = launch(PackageManager.PERMISSION_GRANTED);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// Null means no activity was started after the negative click.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(AppConfiguration.getBooleanById(R.string.send_data_to_server_enabled));
	}

	@Test
	public void refusedPermissionEndsTheApp() {
		DRSplashActivity splash = launch(PackageManager.PERMISSION_DENIED);
		assertTrue(splash.isFinishing());
		// With the permission refused, the disclaimer dialog is never shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pinStartOpensRemoteSupport() {
		// With a "pin" extra, the first started activity is remote support with the pin passed on,
		// not a permission screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("pin", "2468");
		DRSplashActivity splash = Robolectric.buildActivity(DRSplashActivity.class, launch).setup().get();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RemoteControlActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2468", started.getStringExtra("pin"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void failedCheckShowsItsColourAndOpensItsDetails() {
		// Airplane mode is turned on and the check executed before launch, so the main screen
		// lists it as failed when built.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		RepairTest airplane = RepairManager.getInstance().getTest(TestAirplaneMode.class);
		airplane.execute(app);
		DRMainActivity main = acceptDisclaimer(launch(PackageManager.PERMISSION_GRANTED));
		ViewGroup results = main.findViewById(R.id.mainResultLinearLayout);
		View row = null;
		for (int i = 0; i < results.getChildCount(); i++) {
			TextView title = results.getChildAt(i).findViewById(R.id.testRowTitle);
			// Rows without a title are skipped. If no row matches, row stays null and the next
			// line throws.
			if (title != null && title.getText().toString().equals(airplane.getName())) row = results.getChildAt(i);
		}
		ImageView status = row.findViewById(R.id.mainResultStatusImageButton);
		// The error colour is multiplied into the status icon.
		assertEquals(new PorterDuffColorFilter(app.getResources().getColor(R.color.status_error), PorterDuff.Mode.MULTIPLY), status.getColorFilter());

		row.performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(DRTestViewGenericActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(TestAirplaneMode.class.getCanonicalName(), details.getStringExtra("test"));
	}

	@Test
	public void runnerProgressMovesTheArc() {
		DRMainActivity main = acceptDisclaimer(launch(PackageManager.PERMISSION_GRANTED));
		// The listener is called directly. Idling lets any update it posts to the main thread run
		// before the arc is read.
		DeviceRepairUtils.listener.onProgress(40, "GPS");
		shadowOf(Looper.getMainLooper()).idle();
		ArcProgress arc = main.findViewById(R.id.mainCenterArcProgress);
		assertEquals(40, arc.getProgress());
		assertEquals("GPS", arc.getBottomText());
	}

	@Test
	public void launcherEntryOpensTheSelectionWithStoresMainAndFeedback() {
		// The app has more than one launcher entry (the launch intent above resolves to the
		// splash), so the selection screen is looked up by class name.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent open = null;
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.equals(DRMainSelectionActivity.class.getName())) {
				open = new Intent(launcher).setClassName(app, entry.activityInfo.name);
			}
		}
		assertNotNull(open);
		DRMainSelectionActivity selection = Robolectric.buildActivity(DRMainSelectionActivity.class, open).setup().get();
		selection.findViewById(R.id.mainSelectionExternalLinkImageButton).performClick();
		// Each click's intent is taken off the queue before the next click, so the assertions line
		// up with the clicks.
		Intent stores = shadowOf(app).getNextStartedActivity();
		assertEquals(DRWebViewActivity.class.getName(), stores.getComponent().getClassName());
		assertEquals(app.getString(R.string.stores_url), stores.getStringExtra("url"));
		selection.findViewById(R.id.mainSelectionFeedbackImageButton).performClick();
		assertEquals(DRFeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		selection.findViewById(R.id.mainSelectionDrImageButton).performClick();
		assertEquals(DRMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
