package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.TestResult;

/**
 * The Yes button: passes the current step, then closes the screen. A step that moves on has
 * already opened the next screen itself. The Bluetooth and Wi-Fi scan steps that go on to a result
 * step are not skippable; their screen stays open until the scan timeout closes it.
 */
final class HwTestPassListener implements View.OnClickListener {
	final DRHwTestActivity activity;

	HwTestPassListener(DRHwTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.test.finish(TestResult.TestResultOK);
		// Read after finish(), so it reflects the state the pass left. When it is false, this
		// screen stays open.
		if (activity.test.closesOnPass()) {
			activity.finish();
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
	}
}
