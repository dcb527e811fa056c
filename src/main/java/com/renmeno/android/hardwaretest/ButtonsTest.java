/*
 * Builds the buttons test as a list of single-key steps. Each step waits for one key and advances
 * the shared step index, and the last step records the pass. The device decides which keys are
 * tested: a string resource named out_focus_hw_tests adds home and power, and a permanent menu key
 * also adds menu.
 */
package com.renmeno.android.hardwaretest;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

/**
 * Initializes the test screen for testing the buttons.
 */
public class ButtonsTest extends HardwareTest {

	public ButtonsTest() {
		final Context ctx = RepairManager.getContext();
		title = ctx.getString(Strings.hardware_test_buttons);
		// getIdentifier returns 0 when the app package has no such string, so only a positive id
		// selects the longer key lists.
		if(ctx.getResources().getIdentifier("out_focus_hw_tests", "string", ctx.getPackageName()) > 0) {
			// Example: with the resource and a menu key there are six steps, with the resource
			// alone five, and without the resource three.
			if(ViewConfiguration.get(ctx).hasPermanentMenuKey()) {
				//Devices with a permanent menu key also test the menu button.
				steps = new ButtonStep[] {
					new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_volume_up), KeyEvent.KEYCODE_VOLUME_UP),
					new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_volume_down), KeyEvent.KEYCODE_VOLUME_DOWN),
					new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_home), KeyEvent.KEYCODE_HOME),
					new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_power), KeyEvent.KEYCODE_POWER),
					new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_menu), KeyEvent.KEYCODE_MENU),
					new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_back), KeyEvent.KEYCODE_BACK),
				};
			} else {
				steps = new ButtonStep[] {
						new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_volume_up), KeyEvent.KEYCODE_VOLUME_UP),
						new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_volume_down), KeyEvent.KEYCODE_VOLUME_DOWN),
						new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_home), KeyEvent.KEYCODE_HOME),
						new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_power), KeyEvent.KEYCODE_POWER),
						new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_back), KeyEvent.KEYCODE_BACK),	
					};
			}
		} else {
			//Without the out-of-focus resource, only the volume and back buttons are tested.
			steps = new ButtonStep[] {
				new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_volume_up), KeyEvent.KEYCODE_VOLUME_UP),
				new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_volume_down), KeyEvent.KEYCODE_VOLUME_DOWN),
				new ButtonStep(this, ctx.getString(Strings.hardware_test_buttons_back), KeyEvent.KEYCODE_BACK),	
			};
		}
	}
	
	@Override
	public final String getId() {
		return ReportKeys.buttonKey;
	}

}
