package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the result of a diagnostics send started from the support screen (broadcast type 1002),
 * as the main screen's ProgressMessageReceiver does.
 */
final class SupportMessageReceiver extends BroadcastReceiver {
	final DRGetSupportActivity activity;

	SupportMessageReceiver(DRGetSupportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other types on the same broadcast are ignored. A missing type reads as 0 and never
		// matches.
		if (intent.getIntExtra("type", 0) == 1002) {
			// The null listener means OK only closes the dialog.
			new AlertDialog.Builder(activity).setMessage(intent.getStringExtra("msg"))
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
