/*
 * Final accelerometer step, reached once the rotation step sets the step index to 1: it shows a
 * yes/no question, and the user's answer becomes the accelerometer test result.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * Step that asks the user to confirm that the accelerometer works.
 */
public final class AccelerometerConfirmStep extends HardwareTestStep {
	
	/**
	 * The parent test activity.
	 */
	 final AccelerometerTest parent;
	
	public AccelerometerConfirmStep(final AccelerometerTest test) {
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_accelerometer_step1);
		passLabel = ctx.getString(Strings.hardware_test_yes);
		failLabel = ctx.getString(Strings.hardware_test_no);
	}

	@Override
	public final void start() {
	}
	
	@Override
	public final void finish(final TestResult result) {
		// A null result records nothing; only a pass or fail answer reaches the parent test.
		if (result != null) {
			parent.recordResult(result);
		}
    }

}
