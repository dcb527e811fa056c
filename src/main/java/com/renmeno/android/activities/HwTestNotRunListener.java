package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.TestResult;

/**
 * The Skip button: finishes the current step as not run, then closes the screen.
 */
final class HwTestNotRunListener implements View.OnClickListener {
	final DRHwTestActivity activity;

	HwTestNotRunListener(DRHwTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Not run is recorded apart from failed, before the screen closes. It uses the forward
		// slide, as Yes and No do.
		activity.test.finish(TestResult.TestResultNotRun);
		activity.finish();
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
