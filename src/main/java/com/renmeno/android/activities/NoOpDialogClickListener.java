package com.renmeno.android.activities;

import android.content.DialogInterface;

/**
 * A dialog button that only closes the dialog.
 */
final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final DRMainActivity activity;

	NoOpDialogClickListener(DRMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Left empty because an AlertDialog button already closes its dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
