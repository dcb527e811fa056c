package com.renmeno.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's usage access settings, where the user lets the app read app usage.
 */
final class UsageAccessSettingsListener implements DialogInterface.OnClickListener {
	final DRMainActivity activity;

	UsageAccessSettingsListener(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
	}
}
