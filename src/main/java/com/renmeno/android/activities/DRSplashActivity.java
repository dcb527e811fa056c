/*
 * Routes the app at launch. A pin in the starting intent, or a recent SMS containing the support
 * link, forwards to RemoteControlActivity and ends this screen. Otherwise it requests any missing
 * runtime permissions and, once all are granted, shows the disclaimer or moves on after a short
 * delay. The disclaimer's yes and no listeners and SplashRunnable take over from there, and
 * startMainActivity opens DRMainActivity and closes the splash.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.lib.common.SmsInboxReader;
import com.renmeno.android.support.R;
import com.renmeno.clientAPI.ReceivedSms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permissions.PermissionScanner;

/**
 * This activity shows the splash screen.
 *
 * When it is invoked with a pin, or when a recent SMS holds the support link,
 * it forwards to the remote control screen to start a remote support session.
 * Otherwise it requests the missing permissions and shows the disclaimer.
 *
 *
 */
public class DRSplashActivity extends Activity {

	public static boolean launchCompleted = false;

	/**
	 * Config key that is set once an SMS has been used. While it has a value, later launches skip
	 * the SMS check.
	 */
	private static String ignoreSmsKey = "ignore_sms";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.drsplash);
		String pin = null;

		try {
			// getExtras returns null when the intent has no extras; the resulting exception is
			// swallowed and pin stays null.
			pin = getIntent().getExtras().getString("pin");
		} catch (Exception e) {
			//not critical
		}

		try {
			if (pin != null) {
				Intent intent = new Intent(DRSplashActivity.this, RemoteControlActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// All extras are passed on, so the remote control screen receives the pin under
				// the same key.
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
				finish();
				return;
			} else {
				String ignore = AppConfiguration.getStringByName(ignoreSmsKey);
				SmsInboxReader smsReader = new SmsInboxReader(this, null);
				smsReader.queryInbox();
				ReceivedSms smsMessage = smsReader.nextMessage();
				if ((ignore == null)
						&& (smsMessage != null)
						&& (smsMessage.message != null)
						&& ((new Date().getTime() - smsMessage.date.getTime()) < 1000 * 60 * 10 )
						&& ((smsMessage.message.contains("http://") || smsMessage.message.contains("https://"))
								&& smsMessage.message.contains(getString(R.string.sms_url)))) {

					Intent intent = new Intent(DRSplashActivity.this, RemoteControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("sms_content", smsMessage.message);
					startActivity(intent);
					// The flag is written after the remote screen is started, so the same message
					// is not acted on again at the next launch.
					AppConfiguration.setStringByName(ignoreSmsKey, "1");
					finish();
					return;

				}
			}
		} catch (Exception e) {
			//not critical, will continue with initialization
		}

		TextView poweredByTextView = (TextView) findViewById(R.id.splashpoweredbyTextView);
		String poweredby = getString(R.string.poweredby);
		poweredByTextView.setText(poweredby);

		List<String> missingPermissions = getMissingPermissions();
		boolean requestPermissions = !missingPermissions.isEmpty();
		if (requestPermissions) {
			// Uses request code 1. When a request is made, the disclaimer waits for
			// onRequestPermissionsResult instead of showing now.
			ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
		}

		// Show the terms of service disclaimer
        if (!requestPermissions) {
            showDisclaimer();
        }
	}

	private List<String> getMissingPermissions() {
		List<String> result = new ArrayList<>();
		// Lists the runtime permissions declared for the given package and keeps those not yet
		// granted. An empty list means there is nothing to ask for.
		for (String permission : PermissionScanner.getRuntimePermissions(this.getPackageManager(), "com.renmeno.android.support")) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				result.add(permission);
			}
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		List<String> refusedPermissions = new ArrayList<>();
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				refusedPermissions.add(permissions[i]);
			}
		}
		// Two checks must pass: no permission was denied in this answer, and none is still
		// missing. The second check also covers an empty answer from a cancelled request. If
		// either check fails, the splash finishes.
		if (refusedPermissions.isEmpty() && getMissingPermissions().isEmpty()) {
			showDisclaimer();
		} else {
			finish();
		}

	}

	private void showDisclaimer() {
		// Whether to show the dialog is judged by AppConfiguration, while the text comes from the
		// resource. An empty configured value skips the dialog.
		if(AppConfiguration.getStringById(R.string.first_time_disclaimer).length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(DRSplashActivity.this);
			AlertDialog alertDialog = builder.create();
			alertDialog.setMessage(getResources().getString(R.string.first_time_disclaimer));
			// The dialog is not cancellable, so it closes only through its yes or no button.
			alertDialog.setCancelable(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(android.R.string.yes), new SplashAcceptDialogListener(this, alertDialog));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(android.R.string.no), new SplashDeclineDialogListener(this, alertDialog));
			alertDialog.show();
		} else {
			// Create a handler to allow some time before transitioning
			new Handler().postDelayed(new SplashRunnable(DRSplashActivity.this), 300);
		}
	}

	// Opens the main screen and closes the splash screen
	static void startMainActivity(DRSplashActivity activity) {
		activity.startActivity(new Intent(activity, DRMainActivity.class));
		activity.finish();
		// The transition is set after finish and uses the forward slide for the switch to the main
		// screen.
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

}
