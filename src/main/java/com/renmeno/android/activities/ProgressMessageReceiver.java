/*
 * Handles progress broadcasts for DRMainActivity and picks the action from the int "type" extra.
 * 1000 refreshes the results, 1001 moves the arc progress and sets its bottom text, and 1002 hides
 * the progress and shows a message dialog.
 */
package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.devicerepair.DailyStatsManager;

final class ProgressMessageReceiver extends BroadcastReceiver {
	final DRMainActivity activity;

	ProgressMessageReceiver(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context aContext, Intent intent) {
		// Loads the database into repairState on the first broadcast if the activity has not
		// already set it.
		if (activity.repairState == null) {
			activity.repairState = DailyStatsManager.getDatabase();
		}

		Bundle bundle = intent.getExtras();
		int type = bundle.getInt("type");

		switch (type) {
		case 1000:
			activity.refreshResults();
			break;
		case 1001:
			int progress = bundle.getInt("progress");
			String name = bundle.getString("name");

			activity.arcProgress.setProgress(progress);
			activity.arcProgress.setBottomText(name);
			break;
		case 1002:
			DRMainActivity.setProgressVisible(false);

			String msg = bundle.getString("msg");
			// Handed to FeedbackDialogClickListener, so OK opens feedback only when this flag is
			// true.
			boolean showfeedback = bundle.getBoolean("showfeedback");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setMessage(msg);
			builder.setPositiveButton(android.R.string.ok,
				new FeedbackDialogClickListener(this, showfeedback));
			builder.create().show();

			break;
		// Any other type value is ignored.
		default:
			break;
		}
	}
}
