package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Intents that hand an APK file to the system installer.
 */
public final class ApkInstallIntents {
	private ApkInstallIntents() {
	}

	/**
	 * The file is shared through the app's FileProvider, so it must lie in the app's cache.
	 */
	public static Intent buildInstallIntent(Context context, String apkPath) {
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
