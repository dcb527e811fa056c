/*
 * Process-wide static holders for a remote control service, activity and chat activity; nothing
 * here sets or clears them.
 */
package com.renmeno.android.session;

import com.renmeno.android.RemoteControlService;
import com.renmeno.android.activities.IRemoteControlActivity;
import com.renmeno.android.activities.IRemoteControlChatActivity;

public final class SharedState {
	public static RemoteControlService service;
	public static IRemoteControlActivity activity;
	public static IRemoteControlChatActivity chatActivity;
}
