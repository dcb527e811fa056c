package com.renmeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renmeno.android.lib.common.ConfigStore;
import com.renmeno.data.AppLogger;

/**
 * Relaunches the remote activity after a reboot, but only when setRebootFlag(context, true) ran
 * beforehand.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		ConfigStore cs = new ConfigStore(context);
		try {
			String reboot = cs.get("reboot");
			if (reboot != null) {
				// The flag is cleared before the launch, so a failed start is not retried on the
				// next boot.
				cs.put("reboot", null);
				Bundle b = new Bundle();
				b.putBoolean("restart", true);
				Intent intent = new Intent(context, RemoteControlManager.getInstance().getRemoteActivityClass());
				// Starting an activity from a receiver context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(b);
				context.startActivity(intent);
				Log.i("com.renmeno.android", "Starting after reboot");
			}
		} catch (Exception e) {
			AppLogger.errorWithCause("Error on restart", e);
		}
	}
	
	/**
	 * Passing false stores null, which BootReceiver reads as no pending restart.
	 */
	public static void setRebootFlag(Context context, boolean reboot) {
		ConfigStore cs = new ConfigStore(context);
		if (reboot) cs.put("reboot", "true");
		else cs.put("reboot", null);
	}
}
