/*
 * Handles a click by starting DRAntivirusActivity from the stored DRMainActivity, building the
 * Intent on DRMainActivity.currentContext, then calls overridePendingTransition right after
 * startActivity to apply the slide animations.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;

final class AntivirusClickListener implements View.OnClickListener {
	final DRMainActivity activity;

	AntivirusClickListener(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(DRMainActivity.currentContext, DRAntivirusActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
