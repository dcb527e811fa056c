package com.renmeno.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.renmeno.android.RemoteControlManager;
import com.renmeno.android.RemoteControlService;
import com.renmeno.android.activities.ChatActivity;
import com.renmeno.android.activities.DrawActivity;
import com.renmeno.android.session.SharedState;
import com.renmeno.clientAPI.ValueListener;
import com.renmeno.data.AppLogger;
import com.renmeno.data.CtApplication;
import com.renmeno.network.LanguageStrings;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Joins a remote support session to the device: it keeps the device awake, shows the session's
 * state, messages, chat and the agent's drawing, asks the user for approvals, and tells the
 * session which app is in front.
 */
public final class ClientBridge implements ValueListener {
	private final Service service;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final PowerManager.WakeLock wakeLock;
	private final HashMap<String, CtApplication> apps = new HashMap<String, CtApplication>();

	public ClientBridge(Service service) {
		this.service = service;
		wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "renmeno:remote");
		// The lock has no timeout, so the CPU stays awake until releaseWakeLock is called.
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		// The isHeld check makes a repeated call harmless; releasing an unheld lock throws.
		if (wakeLock.isHeld()) wakeLock.release();
	}

	/**
	 * A new connection state: the notification and the session screen show it.
	 */
	@Override
	public void onValue(int state) {
		// Only RemoteControlService has a notification; other services still send the broadcast.
		if (service instanceof RemoteControlService) {
			((RemoteControlService) service).showNotification(state);
		}
		// The broadcast carries only type 1001, not the state itself.
		service.sendBroadcast(new Intent("com.renmeno.android.main.broadcast").putExtra("type", 1001));
	}

	public void onConnectTimeout() {
		showMessage(LanguageStrings.getInstance().tcpConnectErrorMsg);
	}

	public void onAccessDenied() {
		AppLogger.info("Remote access to the app in front is blocked");
	}

	public void onApprovalRequest() {
		AppLogger.info("Asking the user to approve remote access");
	}

	/**
	 * The session is over: its kept PIN is dropped and the service stops.
	 */
	public void onSessionClosed() {
		// The result of delete is ignored, so a file that is already gone does not stop the
		// shutdown.
		new File(service.getDir("files", Context.MODE_PRIVATE), "startup.txt").delete();
		RemoteControlManager.getInstance().setStarted(false);
		service.stopSelf();
	}

	public void showMessage(final String message) {
		// Toasts must be shown on the main thread, and this may be called from any thread.
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(service, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Asks the user on the session screen and waits up to a minute for the answer; without the
	 * screen, or without an answer, access is refused.
	 */
	public boolean showApprovalDialog(final String message) {
		final Activity activity = SharedState.activity;
		if (activity == null) return false;
		// This is an array so the click listeners, running on the main thread, can set the value
		// that the waiting thread reads.
		final boolean[] approved = {false};
		final CountDownLatch answered = new CountDownLatch(1);
		// Must not be called on the main thread. The dialog is posted there while this thread
		// waits, so it would only appear after the 60 s wait, and the result would be false.
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
						.setPositiveButton(LanguageStrings.getInstance().okButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								approved[0] = true;
								answered.countDown();
							}
						})
						.setNegativeButton(LanguageStrings.getInstance().cancelButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								answered.countDown();
							}
						}).show();
			}
		});
		try {
			// A timeout or an interrupt leaves approved[0] false, so both count as refusal.
			answered.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		return approved[0];
	}

	/**
	 * The app the user has in front (from the usage statistics, which need usage access), with
	 * the resources it may use (camera, gallery, contacts, calendar) marked.
	 */
	public CtApplication getCurrentApplication() {
		UsageStatsManager usage = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// Only the last 60000 ms (one minute) are read. An app that has been in front longer, with
		// no new foreground event, gives null.
		UsageEvents events = usage.queryEvents(now - 60000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String front = null;
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			// Later events overwrite earlier ones, so the last move to the foreground in the
			// window is kept.
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) front = event.getPackageName();
		}
		if (front == null) return null;
		synchronized (apps) {
			// Each package is looked up once and then cached. The lock covers both the lookup and
			// the insert, so concurrent callers share one object.
			CtApplication app = apps.get(front);
			if (app == null) {
				app = new CtApplication();
				app.packageName = front;
				app.executable = front;
				try {
					PackageManager pm = service.getPackageManager();
					PackageInfo info = pm.getPackageInfo(front, PackageManager.GET_PERMISSIONS);
					app.name = String.valueOf(info.applicationInfo.loadLabel(pm));
					if (info.requestedPermissions != null) {
						for (String permission : info.requestedPermissions) {
							if (permission.equals("android.permission.CAMERA")) app.setUsesCamera();
							if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")) app.setUsesGallery();
							if (permission.equals("android.permission.READ_CONTACTS")) app.setUsesContacts();
							if (permission.equals("android.permission.READ_CALENDAR")) app.setUsesCalendar();
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					// For a package that cannot be found, the label falls back to the package name
					// and no resources are marked.
					app.name = front;
				}
				apps.put(front, app);
			}
			return app;
		}
	}

	public void markApproved(CtApplication app) {
		// This marks the cached object, so the mark holds for later lookups of the same package.
		app.markChecked();
	}

	/**
	 * An app can't see into another app's views, so a password field in front is never known.
	 */
	public boolean isPasswordFieldFocused() {
		return false;
	}

	/**
	 * The chat changed: the chat screen shows it, and opens if it isn't open.
	 */
	public void onChat() {
		if (SharedState.chatActivity == null) {
			// An activity started from a service needs FLAG_ACTIVITY_NEW_TASK.
			service.startActivity(new Intent(service, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			service.sendBroadcast(new Intent("com.renmeno.android.chat.broadcast").putExtra("type", 1001));
		}
	}

	/**
	 * The agent drew on the screen (a PNG or JPEG image); null clears the drawing.
	 */
	public void onDrawing(byte[] image, int size) {
		if (image == null) {
			service.sendBroadcast(new Intent("com.renmeno.android.draw.broadcast").putExtra("type", 1001));
			return;
		}
		// Created on first use and kept in a static field shared with DrawActivity.
		if (DrawActivity.drawController == null) DrawActivity.drawController = new DrawController();
		// decodeByteArray returns null for bytes it cannot decode, and that null is stored like a
		// stopped drawing.
		DrawActivity.drawController.setImage(BitmapFactory.decodeByteArray(image, 0, size));
		// The image is set before the activity starts. Type 1000 here means a new image; 1001
		// above means a cleared one.
		service.startActivity(new Intent(service, DrawActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		service.sendBroadcast(new Intent("com.renmeno.android.draw.broadcast").putExtra("type", 1000));
	}
}
