package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.support.R;

/**
 * Shows the antivirus broadcasts on the antivirus screen: 1000 bytes downloaded, 1001 the end of
 * an update (its status), 1002 the app being scanned, 1003 the end of a scan.
 */
final class AntivirusProgressReceiver extends BroadcastReceiver {
	final DRAntivirusActivity activity;

	AntivirusProgressReceiver(DRAntivirusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra("type", 0)) {
		case 1000:
			long total = intent.getLongExtra("totalSize", 0);
			long done = intent.getLongExtra("downloadedSize", 0);
			// Percent of the download, or 0 when the total is unknown. For example, 512000 of
			// 1024000 bytes gives 50 and "500 kb".
			DRAntivirusActivity.updateProgress(activity, total > 0 ? (int) (done * 100 / total) : 0, done / 1024 + " kb");
			break;
		case 1001:
			int status = intent.getIntExtra("status", 0);
			activity.refreshUi();
			// 0 updated, 1 already current; anything else failed
			if (status > 1) {
				showError(activity.getString(R.string.antivirus_update_virus_definitions_update_required) + " (" + status + ")");
			}
			break;
		case 1002:
			int scanned = intent.getIntExtra("scannedApps", 0);
			int apps = intent.getIntExtra("totalNumApps", 0);
			// Percent of apps scanned, so 3 of 12 gives 25. With zero apps it shows 0 instead of
			// dividing by zero.
			DRAntivirusActivity.updateProgress(activity, apps > 0 ? scanned * 100 / apps : 0, intent.getStringExtra("currId"));
			break;
		case 1003:
			activity.refreshUi();
			int result = intent.getIntExtra("result", 0);
			// Same rule as the update: 0 and 1 count as success, and any other result is shown
			// with its code.
			if (result != 0 && result != 1) {
				showError(activity.getString(R.string.antivirus_update_virus_definitions_update_required) + " (" + result + ")");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each error builds a new dialog with a single OK button.
	 */
	private void showError(String message) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).create();
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getText(android.R.string.ok), new DialogDismissListener(this, dialog));
		dialog.show();
	}
}
