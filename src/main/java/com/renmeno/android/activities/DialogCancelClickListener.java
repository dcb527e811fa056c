/*
 * Cancels the AlertDialog captured at construction, not the DialogInterface passed to onClick,
 * whichever button was pressed.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
	final AlertDialog dialog;

	DialogCancelClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.cancel();
	}
}
