package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairManager;

/**
 * The Exit button: sets the "EXIT_HWTESTS" flag, so the queued test screens close themselves,
 * and closes this one without a result.
 */
final class HwTestExitListener implements View.OnClickListener {
	final DRHwTestActivity activity;

	HwTestExitListener(DRHwTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Set before finishing so the flag is already in place when the next queued screen starts.
		RepairManager.getConfig().setBoolean("EXIT_HWTESTS", true);
		activity.finish();
		// A back slide, unlike Yes, No and Skip.
		activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
