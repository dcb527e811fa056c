package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a new mail to the support address.
 */
final class MailUsClickListener extends ActivityAction {
	final String mailAddress;

	MailUsClickListener(Activity activity, String mailAddress) {
		super(activity);
		this.mailAddress = mailAddress;
	}

	@Override
	public void perform() {
		// ACTION_SENDTO with a mailto URI offers only apps that handle mail.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailAddress)));
	}
}
