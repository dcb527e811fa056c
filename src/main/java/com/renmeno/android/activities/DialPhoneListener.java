package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renmeno.android.lib.common.MenuAction;

/**
 * Opens the dialer with the support phone number.
 */
final class DialPhoneListener implements View.OnClickListener, MenuAction {
	final Activity activity;
	final String phoneNumber;

	DialPhoneListener(Activity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(View v) {
		perform();
	}

	@Override
	public void perform() {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}
}
