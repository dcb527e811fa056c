/*
 * Opens DRTestViewApplicationActivity for one app on click, passing the app's packageName as the
 * "app" extra, then applies the right_slide_in and left_slide_out transition.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.DailyDataUsage;

final class TestAppClickListener implements View.OnClickListener {
	final DRMainActivity activity;
	final DailyDataUsage app;
	
	TestAppClickListener(DRMainActivity activity, DailyDataUsage app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(DRMainActivity.currentContext, DRTestViewApplicationActivity.class);
		// Read from the DailyDataUsage at click time, not at construction.
		intent.putExtra("app", app.packageName);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
