package com.renmeno.android.activities;

import android.view.View;

/**
 * The support screen's back button.
 */
final class SupportCloseListener implements View.OnClickListener {
	final DRGetSupportActivity activity;

	SupportCloseListener(DRGetSupportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Goes through onBackPressed, so the screen's own back handling and transition apply.
		activity.onBackPressed();
	}
}
