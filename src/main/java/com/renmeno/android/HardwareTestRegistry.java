package com.renmeno.android;

import android.content.Context;
import android.hardware.Camera;

import com.renmeno.android.hardwaretest.AccelerometerTest;
import com.renmeno.android.hardwaretest.BluetoothTest;
import com.renmeno.android.hardwaretest.BrightnessTest;
import com.renmeno.android.hardwaretest.ButtonsTest;
import com.renmeno.android.hardwaretest.CameraTest;
import com.renmeno.android.hardwaretest.EarpieceTest;
import com.renmeno.android.hardwaretest.FlashTest;
import com.renmeno.android.hardwaretest.FrontCameraTest;
import com.renmeno.android.hardwaretest.HardwareTest;
import com.renmeno.android.hardwaretest.LcdTest;
import com.renmeno.android.hardwaretest.LoudspeakerTest;
import com.renmeno.android.hardwaretest.MicrophoneTest;
import com.renmeno.android.hardwaretest.ProximityTest;
import com.renmeno.android.hardwaretest.ScreenPixelsTest;
import com.renmeno.android.hardwaretest.TouchTest;
import com.renmeno.android.hardwaretest.VibrateTest;
import com.renmeno.android.hardwaretest.WifiTest;
import com.renmeno.devicerepair.RepairManager;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Builds the hardware tests once, in menu order, and finds each by its exact class. It is created
 * inside RepairManager's constructor, so it takes the context from RepairManager.getContext().
 */
public final class HardwareTestRegistry {

	/**
	 * Keyed by each test's exact class. A second test of the same class replaces the first but
	 * keeps its place in the order.
	 */
	private final LinkedHashMap<Class<?>, HardwareTest> tests =
		new LinkedHashMap<Class<?>, HardwareTest>();

	/**
	 * The Bluetooth and Wi-Fi result steps are added only when the optional string resource
	 * out_focus_hw_tests exists, the same switch ButtonsTest uses for the home and power keys.
	 */
	public HardwareTestRegistry() {
		final Context ctx = RepairManager.getContext();
		// getIdentifier returns 0 when no such resource exists.
		final boolean outFocus = ctx.getResources().getIdentifier("out_focus_hw_tests", "string",
				ctx.getPackageName()) > 0;

		// The first camera facing each way is used; ids 0 and 1, the usual back and front cameras,
		// stand in when none is found or the camera info cannot be read.
		int backCameraId = -1;
		int frontCameraId = -1;
		try {
			final Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					if (backCameraId < 0) backCameraId = i;
				} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (frontCameraId < 0) frontCameraId = i;
				}
			}
		} catch (RuntimeException e) {
		}
		if (backCameraId < 0) backCameraId = 0;
		if (frontCameraId < 0) frontCameraId = 1;

		// The order of these calls is the menu order that getTests returns.
		add(new LcdTest());
		add(new ScreenPixelsTest());
		add(new TouchTest());
		add(new BrightnessTest());
		add(new ButtonsTest());
		add(new LoudspeakerTest());
		add(new EarpieceTest());
		add(new MicrophoneTest());
		add(new VibrateTest());
		add(new CameraTest(backCameraId));
		add(new FrontCameraTest(frontCameraId));
		add(new FlashTest());
		add(new AccelerometerTest());
		add(new ProximityTest());
		add(new WifiTest(outFocus));
		add(new BluetoothTest(outFocus));
	}

	private void add(final HardwareTest test) {
		tests.put(test.getClass(), test);
	}

	/**
	 * All tests in menu order.
	 */
	public Collection<HardwareTest> getTests() {
		// A live view of the map, not a copy.
		return tests.values();
	}

	/**
	 * Looks up by exact class, so CameraTest and its subclass FrontCameraTest stay apart; null
	 * for an unknown class.
	 */
	public HardwareTest getTest(final Class<?> clazz) {
		return tests.get(clazz);
	}
}
