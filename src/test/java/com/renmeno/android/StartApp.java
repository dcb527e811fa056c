package com.renmeno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmeno.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test (plain `mvn test` leaves it out): starts the app as a user does,
 * from the launcher Intent, with the stand-in servers running, and shows each screen it reaches:
 * its visible texts on the console and a picture in target/start/. The host's part only (the
 * launcher, the permission answers a user gives, the taps); the app's classes do the rest.
 *
 *     mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final Application app = RuntimeEnvironment.getApplication();
	private int shown;

	@Test
	public void start() throws Exception {
		StandIns servers = StandIns.startAll();
		// the system's battery state, as a phone on its charger reports it
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The launcher Intent names the first screen; its class is loaded by that name.
			Activity splash = Robolectric.buildActivity(load(launch).asSubclass(Activity.class), launch).setup().get();
			// This is null when the first screen asks for no permission.
			ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
			if (request != null) {
				// the user allows what the app asks for
				shadowOf(app).grantPermissions(request.requestedPermissions);
				// There is one GRANTED entry per requested permission, as the result callback
				// expects.
				int[] granted = new int[request.requestedPermissions.length];
				java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			idle();
			show(splash);
			Dialog disclaimer = ShadowDialog.getLatestDialog();
			// The dialog may be absent or already dismissed.
			if (disclaimer != null && disclaimer.isShowing()) {
				show(disclaimer.getWindow().getDecorView(), "disclaimer");
				// android.R.id.button1 is the dialog's positive button.
				disclaimer.findViewById(android.R.id.button1).performClick();
			}
			idle();
			Activity screen = splash;
			// At most five further screens are shown, so screens that keep starting one another
			// cannot run forever.
			for (int screens = 0; screens < 5; screens++) {
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null) {
					break;
				}
				// An Intent with no component is for a system screen. It is only printed, but it
				// still counts toward the five.
				if (next.getComponent() == null) {
					System.out.println("== (the system's screen for " + next.getAction() + ")");
					continue;
				}
				screen = Robolectric.buildActivity(load(next).asSubclass(Activity.class), next).setup().get();
				idle();
				show(screen);
			}
			// the system starts the services the app asked for; their checks then refresh the screen
			for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
				// Flags 0 and start id 1, as for a first start.
				Robolectric.buildService(load(service).asSubclass(Service.class), service).create().startCommand(0, 1);
			}
			// Twenty rounds of idle(), about 20 s, give the services' background checks time to
			// post their results.
			for (int i = 0; i < 20; i++) {
				idle();
			}
			show(screen.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-after-checks");
		} finally {
			servers.stop();
		}
	}

	/**
	 * Only called on Intents that name a component.
	 */
	private static Class<?> load(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * 100 rounds with 10 ms sleeps, about 1 s, let background threads post to the main looper
	 * before it runs.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void show(Activity screen) throws Exception {
		show(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
	}

	/** Prints the visible texts of a window and writes its picture. */
	private void show(View root, String name) throws Exception {
		System.out.println("== " + name);
		printTexts(root);
		// createBitmap refuses a zero size, so a window not yet laid out still gets a 1×1 picture.
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File dir = new File("target/start");
		dir.mkdirs();
		// The running number keeps pictures in order and stops a screen shown twice from
		// overwriting its first picture.
		File file = new File(dir, (++shown) + "-" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file.getPath());
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
