package com.renmeno.android.lib.common;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.renmeno.android.BootReceiver;
import com.renmeno.android.RemoteControlService;
import com.renmeno.android.SharedApplication;
import com.renmeno.android.support.R;
import com.renmeno.clientAPI.IApnExplorer.CTApn;
import com.renmeno.data.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The app's handle on privileged device operations: system settings, APNs, processes, silent
 * uninstall, reboot and shell commands. They work only when the app holds the privileged
 * permissions, that is when it is installed as a system app or with the extra component; the
 * service then reports level 11, otherwise level 0 and not available.
 */
public final class CTService {
	private static CTService instance;

	public static synchronized CTService getInstance() {
		if (instance == null) {
			instance = new CTService();
			// the Knox licence gives the device-admin rights on Samsung devices
			KnoxManager.start(context());
		}
		return instance;
	}

	private static Context context() {
		return SharedApplication.getAppContext();
	}

	public static boolean isInit() {
		return instance != null;
	}

	private boolean holds(String permission) {
		return context().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/** System settings can be written. */
	public boolean canWriteSecureSettings() {
		return holds(Manifest.permission.WRITE_SECURE_SETTINGS);
	}

	/** APNs can be written. */
	public boolean canWriteApns() {
		return holds("android.permission.WRITE_APN_SETTINGS");
	}

	/** Apps can be removed without asking. */
	public boolean canDeletePackages() {
		return holds(Manifest.permission.DELETE_PACKAGES);
	}

	/** The device can be rebooted. */
	public boolean canReboot() {
		return holds(Manifest.permission.REBOOT);
	}

	public int getServiceLevel() {
		return canWriteSecureSettings() && canWriteApns() && canDeletePackages() && canReboot()
				&& holds(Manifest.permission.READ_LOGS) ? 11 : 0;
	}

	public boolean isHighLevel() {
		return getServiceLevel() >= 7;
	}

	public boolean supportsLevel11() {
		return getServiceLevel() >= 11;
	}

	/**
	 * The app's version when the service is available, else null.
	 */
	public String getServiceVersion() {
		try {
			return getServiceLevel() > 0 ? context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Writes an int into a settings table given by its class name, e.g. android.provider.Settings$Global.
	 */
	public boolean putSetting(String settingsClass, String key, int value) {
		try {
			Method putInt = Class.forName(settingsClass).getMethod("putInt", android.content.ContentResolver.class, String.class, int.class);
			return (Boolean) putInt.invoke(null, context().getContentResolver(), key, value);
		} catch (Exception e) {
			AppLogger.warnWithCause("putSetting " + key, e);
			return false;
		}
	}

	public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
		return ((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
	}

	/**
	 * The device's APNs for a network, or null when they can't be read.
	 */
	public Vector<CTApn> getApnList(int mcc, int mnc) {
		ApnDbHelper db = new ApnDbHelper(context());
		try {
			Vector<CTApn> apns = new Vector<CTApn>();
			db.open();
			CTApn apn;
			while ((apn = db.nextApn()) != null) {
				if (apn.mcc == mcc && apn.mnc == mnc) apns.add(apn);
			}
			db.close();
			return apns;
		} catch (Exception e) {
			AppLogger.warnWithCause("getApnList", e);
			return null;
		}
	}

	public void saveApn(CTApn apn, boolean preferred) {
		new ApnDbHelper(context()).saveApn(apn, preferred);
	}

	public void removeApn(long id) {
		new ApnDbHelper(context()).removeApn(id);
	}

	/**
	 * Runs a command line; gives its output lines, or null when it can't run.
	 */
	public String[] runShellCommand(String command) {
		try {
			return readLines(Runtime.getRuntime().exec(command));
		} catch (Exception e) {
			return null;
		}
	}

	public String[] runCommands(String[] command) {
		try {
			return readLines(Runtime.getRuntime().exec(command));
		} catch (Exception e) {
			return null;
		}
	}

	private static String[] readLines(java.lang.Process process) throws Exception {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = in.readLine()) != null) lines.add(line);
		}
		process.waitFor();
		return lines.toArray(new String[lines.size()]);
	}

	public void uninstallPackage(String packageName) {
		PendingIntent done = PendingIntent.getBroadcast(context(), 0, new Intent("com.renmeno.android.support.UNINSTALLED"), 0);
		context().getPackageManager().getPackageInstaller().uninstall(packageName, done.getIntentSender());
	}

	/**
	 * Reboots the device; a remote support session that runs is started again after the boot.
	 */
	public void reboot() {
		if (RemoteControlService.controller != null) BootReceiver.setRebootFlag(context(), true);
		((PowerManager) context().getSystemService(Context.POWER_SERVICE)).reboot(null);
	}

	/**
	 * When the service isn't available (or force is set), downloads the extra component from url
	 * and hands it to the installer: at once with directMessage shown when direct is set, else
	 * through a notification that asks with message.
	 */
	public void requestInstall(final String url, final String message, final String directMessage, final boolean direct, boolean force) {
		if (getServiceLevel() > 0 && !force) return;
		new Thread() {
			@Override
			public void run() {
				final File apk = new File(context().getCacheDir(), "extra.apk");
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
					ApiHttpClient.copyStream(in, out);
				} catch (Exception e) {
					AppLogger.warnWithCause("requestInstall " + url, e);
					return;
				}
				Intent install = ApkInstallIntents.buildInstallIntent(context(), apk.getPath());
				if (direct) {
					context().startActivity(install);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context(), directMessage, Toast.LENGTH_LONG).show();
						}
					});
				} else {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), "default_channel_id")
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(context().getString(R.string.app_name_dr))
							.setContentText(message)
							.setAutoCancel(true)
							.setContentIntent(PendingIntent.getActivity(context(), 0, install, 0));
					((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).notify(url.hashCode(), builder.build());
				}
			}
		}.start();
	}
}
