package com.renmeno.android.activities;

import android.app.Activity;

/**
 * The incident report: the main screen's feedback questionnaire, from a support row or the main
 * screen's support menu.
 */
final class OpenFeedbackListener extends ActivityAction {
	OpenFeedbackListener(Activity activity) {
		super(activity);
	}

	@Override
	public void perform() {
		// The call is static, so any activity can be passed, not only the main screen.
		DRMainActivity.openFeedback(activity);
	}
}
