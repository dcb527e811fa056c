package com.renmeno.android.permissions;

import android.content.DialogInterface;

/**
 * This is the listener for the button click on the usage stats dialog, which directs users to the settings screen
 *
 */
final class SettingsClickListener implements DialogInterface.OnClickListener {
	// Fields
	final RequestUsageStatsPermissionActivity activity;
	
	/**
	 * Holds the activity so the button can open the settings screen on it.
	 */
	SettingsClickListener(RequestUsageStatsPermissionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.openUsageAccessSettings();
	    // dismiss, not cancel: cancelling would fire SettingsCancelListener and open settings twice
	    dialog.dismiss();
	}
	
}
