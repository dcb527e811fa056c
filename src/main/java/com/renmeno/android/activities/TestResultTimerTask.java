package com.renmeno.android.activities;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.TestResult;

import java.util.TimerTask;

/**
 * Scheduled on a Timer, so run() executes off the UI thread; it passes the current step, then
 * closes the test screen with a slide animation.
 */
final class TestResultTimerTask extends TimerTask {
	final DRHwTestActivity activity;

	TestResultTimerTask(DRHwTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.test.finish(TestResult.TestResultOK);
		activity.finish();
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
