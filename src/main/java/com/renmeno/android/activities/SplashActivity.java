package com.renmeno.android.activities;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.lib.common.StateHolder;

/**
 * Shows a prompt the server asked for, e.g. a disclaimer (extra "type" 2 with its text in "msg"),
 * and hands the answer to the waiting thread through StateHolder: 1 accepted, 0 declined. The
 * broadcast "com.renmeno.android.splash.broadcast" with type 1000 closes it when nobody answers
 * in time.
 */
public class SplashActivity extends Activity {
	AlertDialog dialog;
	private SplashResultReceiver resultReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultReceiver = new SplashResultReceiver(this);
		// Registered before the dialog shows, so an early close broadcast is not missed.
		registerReceiver(resultReceiver, new IntentFilter("com.renmeno.android.splash.broadcast"));

		StateHolder lock = StateHolder.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getIntent().getStringExtra("msg"))
				.setCancelable(false);
		// Any other type, including a missing extra read as 0, gets only an OK button.
		if (getIntent().getIntExtra("type", 0) == 2) {
			builder.setPositiveButton(android.R.string.yes, new SplashOkListener(this, lock))
					.setNegativeButton(android.R.string.no, new SplashDeclineListener(this, lock));
		} else {
			builder.setPositiveButton(android.R.string.ok, new SplashDismissListener(this, lock));
		}
		// Kept so that onDestroy can dismiss it. After clearDialog it is null and the dismiss is
		// skipped.
		dialog = builder.show();
	}

	final void clearDialog() {
		dialog = null;
	}

	@Override
	protected void onDestroy() {
		// Unregistered first, so no close broadcast reaches an activity that is being destroyed.
		unregisterReceiver(resultReceiver);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
