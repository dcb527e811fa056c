/*
 * Whichever dialog button is pressed, opens DRDiagnosticsActivity from the stored Activity, using
 * an Intent built on DRMainActivity.currentContext, then applies the right_slide_in and
 * left_slide_out transition.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.renmeno.android.support.R;

final class DiagnosticsDialogClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	
	DiagnosticsDialogClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(DRMainActivity.currentContext, DRDiagnosticsActivity.class);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
