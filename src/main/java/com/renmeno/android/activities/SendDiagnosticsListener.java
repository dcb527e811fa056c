package com.renmeno.android.activities;

import android.app.Activity;

/**
 * Send diagnostics: the main screen's send dialog, over the screen it was chosen on.
 */
final class SendDiagnosticsListener extends ActivityAction {
	SendDiagnosticsListener(Activity activity) {
		super(activity);
	}

	@Override
	public void perform() {
		// Both arguments are the screen the action was chosen on.
		DRMainActivity.showFeedbackDialog(activity, activity);
	}
}
