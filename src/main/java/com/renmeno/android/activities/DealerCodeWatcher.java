/*
 * Checks a dealer code typed into a dialog's EditText after each edit and enables or disables one
 * of that dialog's buttons.
 */
package com.renmeno.android.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

final class DealerCodeWatcher implements TextWatcher {
	final AlertDialog dialog;
	final EditText text;
	/**
	 * 0 selects DialogInterface.BUTTON_NEUTRAL (-3); any other value selects BUTTON_NEGATIVE (-2).
	 */
	final int buttonType;
	
	DealerCodeWatcher(EditText text, AlertDialog dialog, int buttonType) {
		this.text = text;
		this.dialog = dialog;
		this.buttonType = buttonType;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		String number = text.getText().toString();
		
		// Empty input counts as valid; otherwise exactly ten digits are needed, so "0123456789"
		// enables the button while "12345" or "01234567ab" disable it.
		if(number.length() > 0 && (!number.matches("\\d+") || number.length() != 10)) {
			dialog.getButton(buttonType != 0 ? -2 : -3).setEnabled(false);
		} else {
			dialog.getButton(buttonType != 0 ? -2 : -3).setEnabled(true);
		}
	}
}
