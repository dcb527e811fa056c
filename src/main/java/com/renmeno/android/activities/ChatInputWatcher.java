/*
 * Keeps the ChatActivity send button enabled only while the chat input holds text.
 */
package com.renmeno.android.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class ChatInputWatcher implements TextWatcher {
	final ChatActivity activity;

	ChatInputWatcher(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Checked after every edit, so typing one character enables the button and deleting the
		// last one disables it.
		boolean enable = s.length() > 0;
		activity.sendButton.setEnabled(enable);
	}
}
