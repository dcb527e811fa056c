package com.renmeno.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Takes the user to the app's store page for the new version.
 */
final class NewVersionYesClickListener implements DialogInterface.OnClickListener {
	final DRMainActivity activity;
	final AlertDialog dialog;
	final String versionInfo;

	NewVersionYesClickListener(DRMainActivity activity, AlertDialog dialog, String versionInfo) {
		this.activity = activity;
		this.dialog = dialog;
		this.versionInfo = versionInfo;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// Dismissed first, so the dialog closes even when no store app can open the link.
		dialog.dismiss();
		try {
			// The market scheme needs a store app. Without one, startActivity throws, and the
			// catch ends it quietly.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			// no store on this device
		}
	}
}
