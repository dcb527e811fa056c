/*
 * Opens DRTestViewGenericActivity for one RepairTest on click, identifying the test only by its
 * class name.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairTest;

final class TestGenericClickListener implements View.OnClickListener {
	final DRMainActivity activity;
	final RepairTest test;

	TestGenericClickListener(DRMainActivity activity, RepairTest test) {
		this.activity = activity;
		this.test = test;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(DRMainActivity.currentContext, DRTestViewGenericActivity.class);
		// Sends the runtime class's canonical name, so a subclass instance sends the subclass
		// name. The receiving screen gets a string, not the test object.
		intent.putExtra("test", test.getClass().getCanonicalName());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
