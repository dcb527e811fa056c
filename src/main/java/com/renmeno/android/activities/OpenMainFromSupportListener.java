package com.renmeno.android.activities;

import android.app.Activity;
import android.view.View;

import com.renmeno.android.lib.common.MenuAction;

/**
 * Send diagnostics: the main screen's send dialog, over the screen it was chosen on.
 */
final class OpenMainFromSupportListener implements View.OnClickListener, MenuAction {
	final Activity activity;

	OpenMainFromSupportListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		perform();
	}

	@Override
	public void perform() {
		DRMainActivity.showFeedbackDialog(activity, activity);
	}
}
