/*
 * When the watched view gains focus, sets the dialog window's soft input mode to always visible so
 * the keyboard shows. Losing focus changes nothing.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

final class SoftInputFocusListener implements View.OnFocusChangeListener {
	final AlertDialog dialog;

	SoftInputFocusListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
