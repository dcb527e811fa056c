package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.TestResult;

/**
 * The No button: fails the current step, then closes the screen.
 */
final class HwTestFailListener implements View.OnClickListener {
	final DRHwTestActivity activity;

	HwTestFailListener(DRHwTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Recorded before finish(), so the result is set whatever closing this screen triggers. It
		// uses the forward slide, as Yes and Skip do.
		activity.test.finish(TestResult.TestResultFailed);
		activity.finish();
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
