package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with the support phone number.
 */
final class DialPhoneListener extends ActivityAction {
	final String phoneNumber;

	DialPhoneListener(Activity activity, String phoneNumber) {
		super(activity);
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void perform() {
		// ACTION_DIAL only opens the dialer with the number, so no call permission is needed.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}
}
