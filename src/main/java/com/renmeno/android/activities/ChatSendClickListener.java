package com.renmeno.android.activities;

import android.view.View;

/**
 * The chat's Send button: the typed line goes to the agent.
 */
final class ChatSendClickListener implements View.OnClickListener {
	final ChatActivity activity;

	ChatSendClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String text = activity.userInput.getText().toString();
		if (text.length() == 0) return;
		// The field clears at once. An empty line never starts a send thread.
		new MessageSendThread(text).start();
		activity.userInput.setText("");
	}
}
