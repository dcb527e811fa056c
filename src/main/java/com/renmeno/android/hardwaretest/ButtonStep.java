package com.renmeno.android.hardwaretest;

import android.content.Context;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

/**
 * Test screen step that waits for a single hardware key
 * to be pressed using the activity.
 */
public final class ButtonStep extends HardwareTestStep {

	/**
	 * A reference to the parent test activity.
	 */
	 final ButtonsTest parent;
	
	/**
	 * The key code that is needed to press.
	 */
	 private int keyCode;
	
	/**
	 * keyName is added to the shared prompt to form this step's label.
	 */
	public ButtonStep(final ButtonsTest test, final String keyName, final int keyCode) {
		super(test);
		parent = test;
		this.keyCode = keyCode;

		final Context ctx = RepairManager.getContext();
		label = ctx.getString(Strings.hardware_test_buttons_step0) + " " + keyName;
		failLabel = ctx.getString(Strings.hardware_test_buttons_not_working);
	}

	/**
	 * The activity then reports the press of this key code as the step's result.
	 */
	@Override
	public final void start() {
		//Set up the activity to react on key events.
		activity.setExitKeyCode(keyCode);
	}

	@Override
	public final void finish(final TestResult result) {
		// A null result leaves the step without recording anything.
		if (result == null)
			return;
	
		if (result == TestResult.TestResultFailed) {
			//Quit the test and consider that the test has failed.
			parent.recordResult(result);
		} else {
			//Continue to the next key.
			parent.stepIndex++;
			// After the last key the index equals the number of steps, so the result is recorded
			// instead of launching a step that does not exist.
			if (parent.stepIndex == parent.steps.length) {
				//This was the last key. No need to relaunch the activity.
				parent.recordResult(result);
			} else {
				parent.launchActivity();
			}
		}
	}

}
