package com.renmeno.android.selfservice.scripts;

import android.content.Context;

import com.renmeno.android.lib.common.ApiHttpClient;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.report.DeviceUrlBuilder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches the repair scripts the server names by key and keeps them in files/scripts/.
 */
public final class ScriptDownloader {
	private final Context context;

	public ScriptDownloader(Context context) {
		this.context = context;
	}

	/** Whether the scripts for this key were fetched and stored. */
	public boolean downloadScripts(String server, String key) {
		try {
			byte[] scripts = new ApiHttpClient().fetchBytes(server + DeviceUrlBuilder.encodeParam("?key", key), null, null);
			File dir = new File(context.getFilesDir(), "scripts");
			// The result is not checked; a missing directory fails when the file is opened.
			dir.mkdirs();
			// Every key writes the same scripts.xml, replacing the scripts fetched before.
			FileOutputStream out = new FileOutputStream(new File(dir, "scripts.xml"));
			try {
				out.write(scripts);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			AppLogger.warnWithCause("downloadScripts", e);
			return false;
		}
	}
}
