/*
 * Starts DRHwTestMenuActivity from the stored DRMainActivity on click, building the Intent on
 * DRMainActivity.currentContext and applying the right_slide_in and left_slide_out transition
 * right after startActivity.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;

final class HwTestMenuClickListener implements View.OnClickListener {
	final DRMainActivity activity;

	HwTestMenuClickListener(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(DRMainActivity.currentContext, DRHwTestMenuActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
