package com.renmeno.android.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * OK of the dialog shown when the questionnaire cannot be read: closes the dialog and the
 * feedback screen.
 */
final class FeedbackExitOkListener implements DialogInterface.OnClickListener {
	final DRFeedbackActivity activity;
	final AlertDialog alert;

	FeedbackExitOkListener(DRFeedbackActivity activity, AlertDialog alert) {
		this.activity = activity;
		this.alert = alert;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		alert.dismiss();
		// No transition override here, unlike the exit after sending, so the default close
		// animation plays.
		activity.finish();
	}
}
