package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.renmeno.android.support.R;

/**
 * Opens the remote support screen, from a support row or the main screen's support menu.
 */
final class OpenRemoteSupportListener extends ActivityAction {
	OpenRemoteSupportListener(Activity activity) {
		super(activity);
	}

	@Override
	public void perform() {
		activity.startActivity(new Intent(activity, RemoteControlActivity.class));
		// Must follow startActivity, because it sets the animation for the transition that was
		// just started.
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
