package com.renmeno.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renmeno.android.RemoteControlService;
import com.renmeno.android.session.SharedState;
import com.renmeno.network.RelayClient;

/**
 * Base of the chat screen of a remote support session: it keeps the session's chat, and while
 * in front it shows each change the session broadcasts (type 1001).
 */
public abstract class IRemoteControlChatActivity extends Activity {
	/** The session the user's lines go to. */
	static RelayClient chatClient;

	CharSequence chatHistory = "";

	private final BroadcastReceiver chatReceiver = new ChatReceiver(this);

	protected abstract void refreshChat();

	private void loadHistory() {
		// Re-read on every load so a new or ended session is picked up. With no session, the chat
		// shows as empty.
		chatClient = RemoteControlService.controller;
		chatHistory = chatClient != null ? chatClient.getChatHistory() : "";
	}

	void handleRemoteCommand() {
		loadHistory();
		refreshChat();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedState.chatActivity = this;
		loadHistory();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadHistory();
		// Paired with onPause: broadcasts only reach a visible screen, and the reload above covers
		// what was missed.
		registerReceiver(chatReceiver, new IntentFilter("com.renmeno.android.chat.broadcast"));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(chatReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points to this instance, so a newer chat screen created first
		// is not unset.
		if (SharedState.chatActivity == this) SharedState.chatActivity = null;
	}
}
