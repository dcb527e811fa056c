/*
 * First of the three brightness steps: starting it rereads the system brightness setting into the
 * test's shared savedBrightness, and a pass moves to the minimum-brightness step at index 1 by
 * relaunching the activity.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.provider.Settings;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * First brightness step: reads the current brightness value before the test starts.
 */
public final class BrightnessAutoStep extends HardwareTestStep {
	
	/**
	 * The parent test activity.
	 */
	 final BrightnessTest parent;

	
	public BrightnessAutoStep(final BrightnessTest test) {
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_brightness_step0);
		passLabel = ctx.getString(Strings.hardware_test_start);
	}

	@Override
	public final void start() {
		//Read the current brightness value.
		try {
            // If the setting cannot be read, the exception is swallowed and the value read by the
            // BrightnessTest constructor stays.
            parent.savedBrightness = Settings.System.getInt(
            	RepairManager.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception ex) {
        }
	}
	
	@Override
	public final void finish(TestResult result) {
		// Any other result, including null, leaves the step index at 0.
		if (result == TestResult.TestResultOK) {
			parent.stepIndex = 1;
			parent.launchActivity();
        }
	}

}
