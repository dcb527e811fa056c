package com.renmeno.android.lib.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renmeno.data.CtApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, stops and starts the apps installed on the device.
 */
public final class AndroidApplicationExplorer {
	private final Context context;

	public AndroidApplicationExplorer(Context context) {
		this.context = context;
	}

	/**
	 * The installed apps: name is the label, executable and packageName the package, applicationId the
	 * uid, attributes "S" for a system app.
	 */
	public List<CtApplication> listApps() {
		PackageManager pm = context.getPackageManager();
		List<CtApplication> apps = new ArrayList<CtApplication>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			ApplicationInfo ai = info.applicationInfo;
			CtApplication app = new CtApplication();
			app.name = String.valueOf(ai.loadLabel(pm));
			app.executable = info.packageName;
			app.packageName = info.packageName;
			app.applicationId = ai.uid;
			app.version = info.versionName;
			app.attributes = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0 ? "S" : "";
			app.enabled = ai.enabled;
			app.installTime = info.firstInstallTime;
			app.updateTime = info.lastUpdateTime;
			apps.add(app);
		}
		return apps;
	}

	public void killPackage(CtApplication app) {
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(app.executable);
	}

	/**
	 * Starts the activity named by arguments in the package named by executable.
	 */
	public void launchApp(CtApplication app) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(app.executable, app.arguments));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
