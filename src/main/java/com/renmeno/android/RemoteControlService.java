package com.renmeno.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.renmeno.android.lib.ClientBridge;
import com.renmeno.android.lib.ClientServices;
import com.renmeno.android.lib.common.XmlTextParser;
import com.renmeno.android.session.SharedState;
import com.renmeno.data.AppLogger;
import com.renmeno.network.ConnectionState;
import com.renmeno.network.LanguageStrings;
import com.renmeno.network.RelayClient;

import java.util.Date;

import org.w3c.dom.Document;

/**
 * Foreground service that runs the remote control session. It owns the static session objects, its
 * notification and an optional floating button.
 */
public class RemoteControlService extends Service {

	private static ClientServices clientServices;
	private static ClientBridge clientBridge;
	private static Thread startupThread;
	public static RelayClient controller;
	ImageView floatingButton;
	
	private BroadcastReceiver commandReceiver = new CommandReceiver(this);
	
	@Override
	public void onDestroy() {
		if (clientServices != null) {
			clientServices.shutdown();
			clientServices = null;
		}
		if (clientBridge != null) {
			clientBridge.releaseWakeLock();
			clientBridge = null;
		}
		// The receiver is registered in onStartCommand; it must already be registered before the
		// service is destroyed.
		unregisterReceiver(commandReceiver);

		SharedState.service = null;
		controller = null;
	}

	public static void notifyShutdown() {
		if (controller != null) {
			controller.notifyShutdown(true);
		}
	}
	
	/**
	 * Resources are looked up by name so each app package can supply its own icon, color and
	 * drawables. Ids are 0 when a resource is missing.
	 */
	private Notification buildNotification(int state) {
		int iconId = getResources().getIdentifier("rs_notification_icon", "drawable", getApplicationInfo().packageName);
		Intent notificationIntent = new Intent(this, RemoteControlManager.getInstance().getRemoteActivityClass());
		
		Intent discIntent = new Intent("com.renmeno.android.service.broadcast");
		// The type codes 1001, 1002 and 1003 tell the command receiver which notification button
		// was pressed.
		discIntent.putExtra("type", 1001);
		
		Intent pauseResumeIntent = new Intent("com.renmeno.android.service.broadcast");
		pauseResumeIntent.putExtra("type", 1002);
		
		Intent chatIntent = new Intent("com.renmeno.android.service.broadcast");
		chatIntent.putExtra("type", 1003);
		
		androidx.core.app.NotificationCompat.Builder notiBuilder = new androidx.core.app.NotificationCompat.Builder(this, "default_channel_id");
		notiBuilder
			.setContentTitle(getPackageManager().getApplicationLabel(getApplicationInfo()))
			.setContentText(ConnectionState.stateName(state))
			.setSmallIcon(iconId)
			.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		int colorId = getResources().getIdentifier("notification_background", "color", getApplicationInfo().packageName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notiBuilder.setColor(ContextCompat.getColor(this, colorId));
		}

		// Chat and pause or resume buttons are added only in state 32; disconnect is always added.
		if (state == 32){
			int drawable = getResources().getIdentifier("notification_chat", "drawable", getApplicationInfo().packageName);
			
			//build chat action
			notiBuilder.addAction(drawable, 
					LanguageStrings.getInstance().chatButton,
					PendingIntent.getBroadcast(this, 1, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			//build pause/resume action
			drawable = getResources().getIdentifier("notification_pause_resume", "drawable", getApplicationInfo().packageName);
			// Each action uses its own request code, 1, 3 or 4, so the PendingIntents, which
			// differ only in extras, stay separate.
			notiBuilder.addAction(drawable, 
					LanguageStrings.getInstance().pauseButton + "/" + LanguageStrings.getInstance().resumeButton,
					PendingIntent.getBroadcast(this, 3, pauseResumeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		//build disconnect action
		int disconnectDrawable = getResources().getIdentifier("notification_disconnect", "drawable", getApplicationInfo().packageName);
		notiBuilder.addAction(disconnectDrawable, 
			LanguageStrings.getInstance().disconnectButton, 
			PendingIntent.getBroadcast(this, 4, discIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		notiBuilder.build();
		
		Notification notification = new androidx.core.app.NotificationCompat.BigTextStyle(notiBuilder).build();
		// Ongoing, so the user cannot swipe away the session notification.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	public final void showNotification(int state) {
    	// Uses the same id 1 as startForeground, so it replaces the foreground notification.
    	((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, buildNotification(state));
	}

	/**
	 * Removes the overlay button, if shown. Failures are only logged.
	 */
	public final void disableFloatingButton(){
		try {
			if (floatingButton != null) {
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(floatingButton);
				floatingButton = null;
			}

		} catch (Exception e) {
			AppLogger.warnWithCause("disableFloatingButton failed", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Published first so other parts can reach the service while the session starts.
		SharedState.service = this;
		// Fallback used when the package version cannot be read.
		String version = "999.999";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			//do nothing here
		}

		Document settings = null;
		Document texts = null;

		try {
			XmlTextParser parser = new XmlTextParser();
			settings = parser.load(RemoteControlManager.getInstance().getSettingsUrl());
			int resId = getResources().getIdentifier("texts", "raw", getApplicationInfo().packageName);
			if (resId != 0) {
				texts = XmlTextParser.parse(getResources().openRawResource(resId));
			}
		} catch (Exception e) {
			AppLogger.fatalWithCause("error parsing xml files", e);
			// Without settings the client cannot run, so the process exits.
			System.exit(-1);
		}

		// wait for a network connection when restarting
		Bundle b = null;
		if (intent != null) {
			b = intent.getExtras();
			if (b != null) {
				// After a reboot the network may not be up yet. Waits up to 30 seconds, checking
				// every 3 seconds, then continues anyway.
				if (b.getBoolean("restart")) {
					// the time of the first check goes with the intent to the later ones
					final Date start = new Date(b.getLong("restartStart", new Date().getTime()));
					boolean connected = false;
					if (new Date().getTime() - start.getTime() < 30000) {
						ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cm.getActiveNetworkInfo();
						if (info != null && info.isAvailable() && info.isConnected()) {
							connected = true;
						} else {
							Log.i("com.renmeno.android", "No internet connection. Waiting");
							// checked again in 3 seconds; the main thread doesn't wait meanwhile
							final Intent again = new Intent(intent).putExtra("restartStart", start.getTime());
							new Handler(Looper.getMainLooper()).postDelayed(() -> onStartCommand(again, flags, startId), 3000);
							return START_STICKY;
						}
					}
					if (!connected) {
						Log.i("com.renmeno.android", "No valid internet connection. Continue");
					}
				}
			}
		}

		try {
			// A start while the session runs, e.g. with a PIN, goes to that session.
			if (controller == null) {
				// The bridge is created first because the services and the relay client both use it.
				clientBridge = new ClientBridge(this);
				clientServices = new ClientServices(this, clientBridge);

				controller = new RelayClient(clientBridge, clientServices, settings, texts, version);
				controller.registerListener(clientBridge);

				// A paused session starts with messages blocked.
				if (RemoteControlManager.getInstance().isPaused()) {
					controller.pauseSession();
				}

				if (!RemoteControlManager.getInstance().isResolveEnabled()) {
					controller.disableResolve();
				}
			}

			// If started from PIN, pass the pin to the client
			if (b != null) {
				String pin = b.getString("pin");
				if (pin != null) {
					controller.setPinCode(pin);
				}

				String imei = b.getString("imei");
				if (imei != null) {
					controller.setImei(imei);
				}
				
				String wakeupSms = b.getString("sms_content");
				if (wakeupSms != null) {
					controller.handleWakeupSms(wakeupSms);
				}
			}
		} catch (final Exception ex) {
			AppLogger.fatalWithCause("Init error", ex);
			ex.printStackTrace();
			System.exit(-1);
		}

		// register reciever after initializing client
		registerReceiver(commandReceiver, new IntentFilter("com.renmeno.android.service.broadcast"));

		// Starts in the foreground with connection state 1 and notification id 1.
		startForeground(1, buildNotification(1));

		try {
			if (RemoteControlManager.getInstance().isStarted() && floatingButton == null) {
				Point p = new Point();
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					windowManager.getDefaultDisplay().getSize(p);
				} else {
					p.x = windowManager.getDefaultDisplay().getWidth();
					p.y = windowManager.getDefaultDisplay().getHeight();
				}

				floatingButton = new ImageView(this);
				int resId = getResources().getIdentifier("floating_button", "drawable", getApplicationInfo().packageName);
				if (resId == 0) {
					resId = getResources().getIdentifier("icon_rs", "drawable", getApplicationInfo().packageName);
				}
				floatingButton.setImageResource(resId);

				// TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use
				// TYPE_PHONE.
				int type = LayoutParams.TYPE_APPLICATION_OVERLAY;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					type = LayoutParams.TYPE_PHONE;
				}

				// The button is square, one eighth of the screen width, placed at the top left,
				// 100 px down.
				LayoutParams params = new LayoutParams(p.x / 8, p.x / 8, type, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.x = 0;
				params.y = 100;

				floatingButton.setOnTouchListener(new FloatingDragListener(this, params, windowManager));

				windowManager.addView(floatingButton, params);
			}
		} catch (final Exception ex) {
			AppLogger.warnWithCause("enableFloatingButton", ex);
		}

		String startupFile = getDir("files", Context.MODE_PRIVATE).getAbsolutePath() + "/startup.txt";
		startupThread = new PinStoreThread(this, startupFile);
		startupThread.start();

		// Sticky: the system restarts the service with a null intent, which the code above allows.
		return START_STICKY;
	}

	// true when the touch moved no more than 10 pixels on both axes
	static boolean isClick(float startX, float endX, float startY, float endY) {
		// For example, a move from (0,0) to (8,12) is not a click, because 12 is more than 10.
		float diffX = Math.abs(startX - endX);
		float diffY = Math.abs(startY - endY);
		return !(diffX > 10.0F) && !(diffY > 10.0F);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
