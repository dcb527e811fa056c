package com.renmeno.android.hardwaretest;

import android.bluetooth.BluetoothAdapter;

import java.util.HashMap;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

/**
 * Initializes the Bluetooth test, which uses a scanning step and, if the test
 * has extra steps, a result step.
 */
public final class BluetoothTest extends HardwareTest {

	/** Used to check what Bluetooth devices can be connected. */
	BluetoothAdapter adapter;
	
	/** The devices that were detected. */
	HashMap<String, String> foundDevices =
		new HashMap<String, String>();
	
	/** Was Bluetooth enabled before this test? */
	boolean wasEnabled = true;
	
	/**
	 * With outfocus set, the scanning step is followed by a result step; without it, only the
	 * scanning step is run and it can be skipped.
	 */
	public BluetoothTest(boolean outfocus) {
		title = RepairManager.getContext().
		getString(Strings.hardware_test_bluetooth);
		hasExtraSteps = outfocus;
		if (hasExtraSteps) {
			steps = new HardwareTestStep[] {
					new BluetoothScanStep(this),
					new BluetoothResultStep(this)
			};
		} else {
			steps = new HardwareTestStep[] {
					new BluetoothScanStep(this)
			};
		}
	}
	
	/**
	 * The report key under which this test's result is stored.
	 */
	@Override
	public final String getId() {
		return ReportKeys.bluetoothKey;
	}
	
}
