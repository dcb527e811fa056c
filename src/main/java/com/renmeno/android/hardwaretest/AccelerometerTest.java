/*
 * Builds the accelerometer test from two ordered steps: the rotation step at index 0, which moves
 * the step index to 1 on success, and the confirm step, which records the user's answer.
 */
package com.renmeno.android.hardwaretest;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

/**
 * Initializes the accelerometer test, which uses the following two steps.
 */
public class AccelerometerTest extends HardwareTest {
	
	public AccelerometerTest() {
		title = RepairManager.getContext().getString(
				Strings.hardware_test_accelerometer);
		steps = new HardwareTestStep[] { new AccelerometerRotationStep(this),
				new AccelerometerConfirmStep(this) };
	}
	
	@Override
	public final String getId() {
		return ReportKeys.motionKey;
	}

}
