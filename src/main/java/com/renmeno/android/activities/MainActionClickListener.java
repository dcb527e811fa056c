package com.renmeno.android.activities;

import android.view.View;

/**
 * Runs the main action of the activity.
 */
final class MainActionClickListener implements View.OnClickListener {
	final DRMainActivity activity;
	
	MainActionClickListener(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DRMainActivity.openSettings(this.activity);
	}
}
