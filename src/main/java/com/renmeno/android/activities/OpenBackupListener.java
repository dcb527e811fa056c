package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;

/**
 * Opens the data backup from the "more" screen.
 */
final class OpenBackupListener implements View.OnClickListener {
	final DRGetSupportActivity activity;

	OpenBackupListener(DRGetSupportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DRBackupActivity.class));
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
