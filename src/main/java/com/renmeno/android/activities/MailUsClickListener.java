package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renmeno.android.lib.common.MenuAction;

/**
 * Opens a new mail to the support address.
 */
final class MailUsClickListener implements View.OnClickListener, MenuAction {
	final Activity activity;
	final String mailAddress;

	MailUsClickListener(Activity activity, String mailAddress) {
		this.activity = activity;
		this.mailAddress = mailAddress;
	}

	@Override
	public void onClick(View v) {
		perform();
	}

	@Override
	public void perform() {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailAddress)));
	}
}
