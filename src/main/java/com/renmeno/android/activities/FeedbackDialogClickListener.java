/*
 * Closes the message dialog built by ProgressMessageReceiver and, only when enableFeedback is
 * true, opens feedback through DRMainActivity.openFeedback.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class FeedbackDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final ProgressMessageReceiver receiver;
	final boolean enableFeedback;

	FeedbackDialogClickListener(ProgressMessageReceiver receiver, boolean enableFeedback) {
		this.receiver = receiver;
		this.enableFeedback = enableFeedback;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int id) {
		// The dialog is cancelled whether or not feedback is enabled.
		dialog.cancel();

		if (enableFeedback) {
			DRMainActivity.openFeedback(DRMainActivity.currentContext);
		}
	}
};
