package com.renmeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmeno.android.activities.ChatActivity;

/**
 * The session notification's actions, by the "type" extra: 1001 disconnect, 1002 pause or
 * resume, 1003 chat.
 */
final class CommandReceiver extends BroadcastReceiver {
	final RemoteControlService service;

	CommandReceiver(RemoteControlService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without the extra reads as 0 and falls to default, so it is ignored.
		switch (intent.getIntExtra("type", 0)) {
			case 1001:
				// With a session client, shutdown goes through it; with none, the service stops
				// itself directly.
				if (RemoteControlService.controller != null) RemoteControlService.controller.notifyShutdown(true);
				else service.stopSelf();
				break;
			case 1002:
				RemoteControlManager.getInstance().togglePause();
				break;
			case 1003:
				context.startActivity(new Intent(context, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			default:
				break;
		}
	}
}
