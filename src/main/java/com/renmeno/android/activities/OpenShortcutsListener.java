package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;

/**
 * Opens the shortcuts from the "more" screen.
 */
final class OpenShortcutsListener implements View.OnClickListener {
	final DRGetSupportActivity activity;

	OpenShortcutsListener(DRGetSupportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DRShortcutsActivity.class));
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
