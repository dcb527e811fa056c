/*
 * Turns a click into a back press on the stored DRKmMainActivity by calling its onBackPressed.
 */
package com.renmeno.android.activities;

import android.view.View;

final class KmBackClickListener implements View.OnClickListener {
	final DRKmMainActivity activity;

	KmBackClickListener(DRKmMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
