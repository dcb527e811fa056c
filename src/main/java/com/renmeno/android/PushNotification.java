package com.renmeno.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.lib.common.ACTPushNotification;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;
import com.renmeno.clientAPI.PushListener;
import com.renmeno.data.AppLogger;

/**
 * Handles push registration and messages, through Google push or an own TCP push service, and
 * sends the token to the server.
 */
public class PushNotification extends BroadcastReceiver implements PushListener {
	/**
	 * One shared instance; the receiver created by the system writes its state into this instance,
	 * not into itself.
	 */
	private static PushNotification instance = new PushNotification();
	private final String senderId = "YOUR_GCM_SENDER_ID";
	
	public String token;
	public boolean registered = false;
	public boolean ownPushToken = false;
	public ACTPushNotification connection = null;
	
	public PushNotification() {
	}

	public static PushNotification getInstance() {
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// REGISTRATION replies carry either an error, an unregistered marker or the new
		// registration id.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			final String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
		    String unregistered = intent.getStringExtra("unregistered");
		    
		    if (error != null) {
		    	AppLogger.error("Push notification registration failed");
		    } else if (unregistered != null) {
		    	AppLogger.error("Push notification unregistered");
		    } else if (registrationId != null) {
		    	//initialize dr service
		    	DeviceRepairUtils.startRepairService(context, false);
		    	
		    	//send push
		    	instance.token = registrationId;
		    	// A new token must be sent to the server again, so the sent state is reset.
		    	instance.registered = false;
		    	instance.ownPushToken = false;
		    	new PushNotificationSendThread(this, context, registrationId).start();
		    }
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			// The "ctmsg" extra holds the message passed on to the test runner, which may not be
			// set yet.
			String message = intent.getExtras().getString("ctmsg");
			
			if (DeviceRepairUtils.getRunner() != null) {
				DeviceRepairUtils.getRunner().handleCommand(message);
			}
		}
	}
	
	/**
	 * With no token, starts registration through Google when enabled and available, or through the
	 * own service. With a token, sends it to the server once, and repeats on later calls until
	 * sending succeeds.
	 */
	public final void register(Context context) {
		final String registrationId = token;
		
		//token was not generated
		if (registrationId == null) {
			//initialize push notification
			String dei = AppConfiguration.getStringByName("dei");
			// No registration is attempted without a "dei" configuration value.
			if (dei != null) {
				if (AppConfiguration.getBooleanById(R.string.push_google_enabled) 
					&& ACTPushNotification.hasMarketApp(context) && ACTPushNotification.hasGoogleAccount(context)) {
				
					//Google push notification
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					registrationIntent.setPackage("com.google.android.gms");
		            // The empty broadcast PendingIntent identifies this app to the registration
		            // service.
		            registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		            registrationIntent.putExtra("sender", senderId);
		            context.startService(registrationIntent);
				} else if (AppConfiguration.getBooleanById(R.string.push_register_url)) {
					//own push notification service
					String pushRegistrationUrl = context.getString(R.string.push_register_url);
					String pushTcpHost = context.getString(R.string.push_tcp_url);
					int pushTcpPort = Integer.parseInt(context.getString(R.string.push_tcp_port));
					// Tokens and messages arrive in onRegistered and onMessage through the listener set
					// below.
					// One connection per process: a registration still under way is not started again.
					if (instance.connection == null) {
						instance.connection = new ACTPushNotification(context, pushRegistrationUrl, pushTcpHost, pushTcpPort, "push.example");
					}
					try {
						instance.connection.setListener(this);
						instance.connection.register(dei);
					} catch (Exception e) {
						AppLogger.error(e.getMessage());
					}
				}
			}
		} else if (!registered && DrServerClient.sendPushRegistrationId(context, registrationId, ownPushToken)) {
			//token is generated and was not sent to server
	    	instance.registered = true;
	    }
	}
	
	@Override
	public final void onRegistered(String token) {
		// Tokens from the own push service are marked as such, and that flag is passed to the
		// server when the token is sent.
		instance.ownPushToken = true;
		instance.token = token;
		new PushNotificationInitThread(this).start();
	}

	@Override
	public final void onMessage(String message) {
		if (DeviceRepairUtils.getRunner() != null) {
			DeviceRepairUtils.getRunner().handleCommand(message);
		}
	}

}
