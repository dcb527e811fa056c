package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.view.WindowManager;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * Sets the brightness to maximum using the activity.
 */
public final class BrightnessMaxStep extends HardwareTestStep {
	
	/**
	 * The parent test activity.
	 */
	 final BrightnessTest parent;
	
	public BrightnessMaxStep(final BrightnessTest test) {
		super(test);
		parent = test;
		
		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_brightness_step2);
		passLabel = ctx.getString(Strings.hardware_test_yes);
		failLabel = ctx.getString(Strings.hardware_test_no);
	}
	
	@Override
	public final void start() {
		final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window brightness runs from 0 to 1, so 255 is above the range and is only meant to push
        // the screen to full.
        lp.screenBrightness = 255; //full brightness
        activity.getWindow().setAttributes(lp);
	}
	
	@Override
	public final void finish(TestResult result) {
		// A null result records nothing and keeps full brightness; a yes or no answer is
		// recorded and restores the brightness.
		if (result != null) {
			parent.recordResult(result);
			
			//The system setting ranges from 0 to 255, the window value from 0 to 1.
			final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		    // For example, a saved value of 128 gives 128 / 255, or about 0.5.
		    lp.screenBrightness = parent.savedBrightness / 255f;
		    activity.getWindow().setAttributes(lp);
        }
	}

}
