package com.renmeno.android.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.renmeno.android.lib.common.AppContext;
import com.renmeno.android.resources.Strings;
import com.renmeno.data.AppLogger;

/**
 * This activity prompts users to grant a usage stats permission.
 */
public class RequestUsageStatsPermissionActivity extends Activity {
	// Fields
	int timeoutSeconds = 60; // How many seconds to wait.
	/**
	 * Incremented on every onActivityResult call; the first result starts polling and the second
	 * closes the activity.
	 */
	int resultCount = 0; // How many results have come back from the settings screen.
	

	/**
	 * Shows a dialog that cannot be dismissed with back or outside taps; its only button opens the
	 * usage access settings screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = getApplicationContext().getString(Strings.request_usage_states_dialog_text);
		
		// Only substitute the app name when it isn't empty.
		try {
			// The placeholder is kept when the app name resource resolves to an empty string; any
			// lookup failure is logged and the unsubstituted message is shown.
			if (message.contains("{app_name}")
					&& !getApplicationContext().getString(AppContext.getAppNameResId()).isEmpty())
				message = message.replace("{app_name}", getApplicationContext().getString(AppContext.getAppNameResId()));
		} catch (Exception ex) {
			AppLogger.errorWithCause("AppContextProvider.getAppNameResId()", ex);
		}
		
	    // Only the message gets the app name substituted.
	    builder.setTitle(getApplicationContext().getString(Strings.request_usage_states_dialog_title))
	    .setMessage(message)
	    .setCancelable(false)
	    .setOnCancelListener(new SettingsCancelListener(this))
	    .setNegativeButton(getApplicationContext().getString(Strings.request_usage_states_dialog_btn_ok), new SettingsClickListener(this));
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Launches the system settings screen
	 */
	public final void openUsageAccessSettings() {
		Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		// No NEW_TASK: a new task would return RESULT_CANCELED at once, before the user decides.
		// Request code 10 is not checked in onActivityResult, so any result counts toward
		// resultCount.
		startActivityForResult(intent, 10);
	}

	/**
	 * The first return from settings polls for up to timeoutSeconds; a second return wakes the
	 * waiting caller at once and closes.
	 */
	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultCount++;
        
        // On the first result, poll for the permission; on the second, wake up waiters and close.
        if (resultCount == 1) {
        	UsageStatsPollThread statsPollThread = new UsageStatsPollThread(this);
        	statsPollThread.start();
		} else if (resultCount == 2) {
			UsageStatsPermissionManager.notifyWaiters();
			this.finish();
		}
    }

	/**
	 * Called from the poll thread as well as the UI thread, so any exception from the platform is
	 * swallowed here.
	 */
	@Override
	public void finish() {
		try {
			super.finish();
		} catch (Exception ex) {
			// Ignored.
		}
	}

	/**
	 * Waiters are woken here too, so a caller blocked in requestPermission is released however the
	 * activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UsageStatsPermissionManager.notifyWaiters();
	}
}
