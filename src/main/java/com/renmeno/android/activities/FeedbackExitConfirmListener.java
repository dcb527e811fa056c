package com.renmeno.android.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.support.R;

/**
 * OK of the dialog that tells whether the feedback was sent: closes the dialog and the feedback
 * screen, sliding back as the other screens do.
 */
final class FeedbackExitConfirmListener implements DialogInterface.OnClickListener {
	final DRFeedbackActivity activity;
	final AlertDialog alert;

	FeedbackExitConfirmListener(DRFeedbackActivity activity, AlertDialog alert) {
		this.activity = activity;
		this.alert = alert;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dismissed before finish() so the dialog does not stay on a finishing activity.
		alert.dismiss();
		activity.finish();
		// Must follow finish() to take effect for this close.
		activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
