/*
 * Forwards a click to the static DRMainActivity.openSettings, passing the activity this listener
 * was built with.
 */
package com.renmeno.android.activities;

import android.view.View;

final class OpenSettingsClickListener implements View.OnClickListener {
	final DRMainActivity activity;
	
	OpenSettingsClickListener(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DRMainActivity.openSettings(this.activity);
	}
}
