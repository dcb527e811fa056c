package com.renmeno.android.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Declines the update for now.
 */
final class NewVersionNoClickListener implements DialogInterface.OnClickListener {
	final DRMainActivity activity;
	final AlertDialog dialog;

	NewVersionNoClickListener(DRMainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// Only the dialog closes. Nothing records the refusal, so a later check can offer the
		// update again.
		dialog.dismiss();
	}
}
