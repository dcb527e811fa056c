package com.renmeno.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Turns the finished addresses of the email field into chips when a space is typed after one.
 */
final class EmailWatcher implements TextWatcher {
	final MultiAutoCompleteEmail emailField;
	private boolean spaceTyped;

	EmailWatcher(MultiAutoCompleteEmail emailField) {
		this.emailField = emailField;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only one typed space counts: setEmails replaces the whole text, which must not start it
		// again.
		spaceTyped = before == 0 && count == 1 && s.charAt(start) == ' ';
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The text may be changed here, not in onTextChanged.
		if (spaceTyped) {
			// Cleared first, so the afterTextChanged that setEmails' own edit sets off does not
			// call it again.
			spaceTyped = false;
			emailField.setEmails();
		}
	}
}
