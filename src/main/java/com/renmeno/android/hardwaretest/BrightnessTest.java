/*
 * Builds the three-step brightness test (read, minimum, maximum) and holds the brightness setting
 * those steps share; the last step uses it to restore the window after forcing full brightness.
 */
package com.renmeno.android.hardwaretest;

import android.provider.Settings;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

/**
 * The test for checking brightness.
 */
public final class BrightnessTest extends HardwareTest {

	/**
	 * The screen brightness setting read before the test.
	 */
	 static float savedBrightness;
	
	public BrightnessTest() {
		title = RepairManager.getContext().
			getString(Strings.hardware_test_brightness);
		
		// A failed read leaves savedBrightness unchanged: 0 the first time, since it is a static
		// field, and the previous test's value afterwards.
		try {
	    	savedBrightness = Settings.System.getInt(
	    			RepairManager.getContext().getContentResolver(), 
	    			Settings.System.SCREEN_BRIGHTNESS);
	    } catch (Exception ex) {
	    }
    	steps = new HardwareTestStep[] { new BrightnessAutoStep(this),
			new BrightnessMinStep(this), new BrightnessMaxStep(this) };
	}
	
	@Override
	public final String getId() {
		return ReportKeys.brightnessKey;
	}

}
