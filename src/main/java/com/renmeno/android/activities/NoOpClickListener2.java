package com.renmeno.android.activities;

import android.content.DialogInterface;

/**
 * A dialog button that only closes the dialog.
 */
final class NoOpClickListener2 implements DialogInterface.OnClickListener {
	final DRMainActivity activity;

	NoOpClickListener2(DRMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
