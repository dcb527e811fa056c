package com.renmeno.android.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * From the about dialog to the settings, where sending data to the server is switched.
 */
final class PrivacyClickListener implements DialogInterface.OnClickListener {
	final DRMainActivity activity;
	final AlertDialog dialog;
	final DRMainActivity caller;

	PrivacyClickListener(DRMainActivity activity, AlertDialog dialog, DRMainActivity caller) {
		this.activity = activity;
		this.dialog = dialog;
		this.caller = caller;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// Dismissed before the settings open, so the about dialog is not left behind the new
		// screen.
		dialog.dismiss();
		// The settings open on caller.
		DRMainActivity.openSettings(caller);
	}
}
