/*
 * Middle brightness step: starting it drops this window's brightness to 0, and a pass (the
 * continue button) sets the step index to 2 and relaunches for the maximum step.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.view.WindowManager;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * Sets the brightness to minimum using the activity.
 */
public final class BrightnessMinStep extends HardwareTestStep {
	
	/**
	 * The parent test activity.
	 */
	 final BrightnessTest parent;
	
	public BrightnessMinStep(final BrightnessTest test) {
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_brightness_step1);
		passLabel = ctx.getString(Strings.hardware_test_continue);
	}
	
	@Override
	public final void start() {
		final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
	    // A window attribute, so only this window dims; the system brightness setting is not
	    // changed.
	    lp.screenBrightness = 0; //minimum brightness
	    activity.getWindow().setAttributes(lp);
	}
	
	@Override
	public final void finish(TestResult result) {
		// Any other result records nothing and leaves the window dim.
		if (result == TestResult.TestResultOK) {
			parent.stepIndex = 2;
			parent.launchActivity();
        }
	}

}
