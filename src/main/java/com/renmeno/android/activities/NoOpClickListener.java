/*
 * Handles a click by doing nothing, so a view can carry a listener that takes no action.
 */
package com.renmeno.android.activities;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	final DRMainActivity activity;
	
	NoOpClickListener(DRMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// do nothing
	}
}
