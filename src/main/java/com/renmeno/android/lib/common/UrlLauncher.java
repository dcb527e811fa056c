/*
 * Opens a URL through whatever activity handles ACTION_VIEW and then blocks the calling thread for
 * one second.
 */
package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renmeno.clientAPI.Notifier;

public final class UrlLauncher implements Notifier {
	private Context context;

	public  UrlLauncher(Context context){
		this.context = context;
	}

	@Override
	public final void deliver(String url) {
		String uri = url;
		if(url.contains("market://")) {
			uri = url.replace("http://","");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// A new task is required because the context need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}
}
