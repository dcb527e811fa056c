package com.renmeno.android.permissions;

import android.content.DialogInterface;

/**
 * This is the listener for canceling the dialog, which directs users to the settings screen
 *
 */
final class SettingsCancelListener implements DialogInterface.OnCancelListener {
	// Fields
	final RequestUsageStatsPermissionActivity activity;
	
	/**
	 * Holds the activity so cancelling the dialog still leads to the settings screen.
	 */
	SettingsCancelListener(RequestUsageStatsPermissionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Any cancel of the dialog sends the user to the settings screen.
		activity.openUsageAccessSettings();
	}
}
