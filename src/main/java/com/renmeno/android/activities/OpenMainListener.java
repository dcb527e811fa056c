package com.renmeno.android.activities;

import android.app.Activity;
import android.view.View;

import com.renmeno.android.lib.common.MenuAction;

/**
 * The incident report: the main screen's feedback questionnaire, from a support row or the main
 * screen's support menu.
 */
final class OpenMainListener implements View.OnClickListener, MenuAction {
	final Activity activity;

	OpenMainListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		perform();
	}

	@Override
	public void perform() {
		DRMainActivity.openFeedback(activity);
	}
}
