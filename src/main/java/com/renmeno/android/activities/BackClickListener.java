/*
 * Makes a click act like the back key on the stored DRHwTestMenuActivity by calling its
 * onBackPressed.
 */
package com.renmeno.android.activities;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final DRHwTestMenuActivity activity;

	BackClickListener(DRHwTestMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
