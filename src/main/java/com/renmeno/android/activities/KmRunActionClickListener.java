/*
 * Launches the stored Shortcut when the view is clicked.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.Shortcut;

final class KmRunActionClickListener implements View.OnClickListener {
	final DRKmMainActivity activity;
	final Shortcut task;

	KmRunActionClickListener(DRKmMainActivity activity, Shortcut task) {
		this.activity = activity;
		this.task = task;
	}
	
	@Override
	public final void onClick(View v) {
		try {
			task.launch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
