package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * Initializes the test screen for testing the accelerometer with the activity.
 */
public final class AccelerometerRotationStep extends HardwareTestStep {
	
	/**
	 * The parent test activity.
	 */
	 final AccelerometerTest parent;
	
	public AccelerometerRotationStep(final AccelerometerTest test) {
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_accelerometer_step0);
		failLabel = ctx.getString(Strings.hardware_test_rotation_not_working);
	}
	
	/**
	 * Nothing has to be prepared when this step starts.
	 */
	@Override
	public final void start() {
	}

	/**
	 * OK moves on to the confirm step, a null result leaves the test waiting, and any other result
	 * ends the test with that result.
	 */
	@Override
	public final void finish(final TestResult result) {
		if (result == TestResult.TestResultOK) {
			//Proceed to checking the accelerometer.
			parent.stepIndex = 1;
			parent.launchActivity();
		} else if (result == null) {
			//Do nothing.
		} else {
			//Stop the test if it didn't succeed.
			parent.recordResult(result);
		}
	}

}
