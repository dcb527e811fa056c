/*
 * Shows the stored message as a long Toast, using DRMainActivity.currentContext rather than the
 * stored activity.
 */
package com.renmeno.android.activities;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final DRMainActivity activity;
	final String message;

	ToastRunnable(DRMainActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(DRMainActivity.currentContext, message, Toast.LENGTH_LONG).show();
	}
}
