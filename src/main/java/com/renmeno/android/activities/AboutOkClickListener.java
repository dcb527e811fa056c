package com.renmeno.android.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the about dialog.
 */
final class AboutOkClickListener implements DialogInterface.OnClickListener {
	final DRMainActivity activity;
	final AlertDialog dialog;

	AboutOkClickListener(DRMainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// The dialog passed in at construction is dismissed, not the DialogInterface handed to
		// onClick.
		dialog.dismiss();
	}
}
