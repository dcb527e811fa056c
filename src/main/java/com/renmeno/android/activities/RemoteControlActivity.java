package com.renmeno.android.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmeno.android.RemoteControlManager;
import com.renmeno.android.RemoteControlService;
import com.renmeno.android.session.SharedState;
import com.renmeno.android.support.R;
import com.renmeno.network.ConnectionState;
import com.renmeno.network.LanguageStrings;

/**
 * The remote support session's screen: it starts the session (at once when opened with a PIN,
 * a support SMS or after a restart, whose extras go on to the service), stops, pauses and
 * resumes it, and shows its state.
 */
public class RemoteControlActivity extends IRemoteControlActivity {
	private TextView statusView;
	private Button startButton, stopButton, pauseButton, resumeButton, disconnectButton, exitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotecontrol);
		LanguageStrings texts = LanguageStrings.getInstance();
		((TextView) findViewById(R.id.remoteOpenTextView)).setText(texts.openMsg);
		statusView = (TextView) findViewById(R.id.remoteStatusTextView);
		startButton = (Button) findViewById(R.id.remoteStartButton);
		startButton.setOnClickListener(new RemoteControlStartClickListener(this));
		stopButton = (Button) findViewById(R.id.remoteStopButton);
		stopButton.setOnClickListener(new RemoteControlStopClickListener(this));
		pauseButton = (Button) findViewById(R.id.remotePauseButton);
		pauseButton.setText(texts.pauseButton);
		pauseButton.setOnClickListener(new RemoteControlPauseClickListener(this));
		resumeButton = (Button) findViewById(R.id.remoteResumeButton);
		resumeButton.setText(texts.resumeButton);
		resumeButton.setOnClickListener(new RemoteControlResumeClickListener(this));
		findViewById(R.id.remoteRefreshButton).setOnClickListener(new RemoteControlRefreshClickListener(this));
		Button about = (Button) findViewById(R.id.remoteAboutButton);
		about.setText(texts.aboutButton);
		about.setOnClickListener(new RemoteControlAboutClickListener(this));
		disconnectButton = (Button) findViewById(R.id.remoteDisconnectButton);
		disconnectButton.setText(texts.disconnectButton);
		disconnectButton.setOnClickListener(new RemoteControlDisconnectClickListener(this));
		exitButton = (Button) findViewById(R.id.remoteExitButton);
		exitButton.setText(texts.exitButton);
		exitButton.setOnClickListener(new RemoteControlExitClickListener(this));

		Bundle extras = getIntent().getExtras();
		// Starts at once only for a PIN, a support SMS or a restart flag. The started check keeps
		// a recreated screen from launching a second session.
		if (extras != null && (extras.containsKey("pin") || extras.containsKey("sms_content") || extras.getBoolean("restart"))
				&& !RemoteControlManager.getInstance().isStarted()) {
			startSession(extras);
		}
		// Overlay permission is checked only from API 23 on. Below that, canDrawOverlays does not
		// exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			// Back or an outside touch reopens the permission screen through
			// PermissionRequestCancelListener.
			new AlertDialog.Builder(this).setTitle(texts.drawOverlayTitle).setMessage(texts.drawOverlayMsg)
					.setPositiveButton(texts.okButton, new RemoteControlCancelClickListener(this))
					.setNegativeButton(texts.cancelButton, new RemoteControlEmptyClickListener(this))
					.setOnCancelListener(new PermissionRequestCancelListener(this)).show();
		}
		// Runs last, so the buttons reflect a session that startSession may have just flagged.
		refreshState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up changes made while the screen was hidden, such as a return from the overlay
		// settings.
		refreshState();
	}

	private void startSession(Bundle extras) {
		// Flagged before the service starts, so refreshState shows the running buttons even before
		// a controller exists.
		RemoteControlManager.getInstance().setStarted(true);
		Intent service = new Intent(this, RemoteControlService.class);
		// Null extras, as with a plain launch intent, start the service without any extras.
		if (extras != null) service.putExtras(extras);
		startService(service);
	}

	/**
	 * Shows the session's state and the buttons that fit it.
	 */
	private void refreshState() {
		RemoteControlManager manager = RemoteControlManager.getInstance();
		boolean started = manager.isStarted();
		// The 64 fallback is also used when no session is started, so both cases show the same
		// state name.
		int state = RemoteControlService.controller != null ? RemoteControlService.controller.getState() : 64;
		statusView.setText(LanguageStrings.getInstance().statusLabel + " " + ConnectionState.stateName(started ? state : 64));
		// Start and exit show only when stopped. Stop and disconnect show only when started.
		startButton.setVisibility(started ? View.GONE : View.VISIBLE);
		stopButton.setVisibility(started ? View.VISIBLE : View.GONE);
		// Pause and resume never show together, and both are hidden while stopped.
		pauseButton.setVisibility(started && !manager.isPaused() ? View.VISIBLE : View.GONE);
		resumeButton.setVisibility(started && manager.isPaused() ? View.VISIBLE : View.GONE);
		disconnectButton.setVisibility(started ? View.VISIBLE : View.GONE);
		exitButton.setVisibility(started ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void handleRemoteCommand() {
		// Every command from the session redraws the state and buttons.
		refreshState();
	}

	void onStartStopClick() {
		if (RemoteControlManager.getInstance().isStarted()) {
			// With a controller, the session is asked to shut down. Without one, the service is
			// stopped directly.
			if (RemoteControlService.controller != null) RemoteControlService.controller.notifyShutdown(true);
			else stopService(new Intent(this, RemoteControlService.class));
			// Cleared in both branches, so the refresh below switches the buttons without waiting
			// for the service.
			RemoteControlManager.getInstance().setStarted(false);
		} else {
			// Reuses this screen's launch extras, which may be null.
			startSession(getIntent().getExtras());
		}
		refreshState();
	}

	void onPauseResumeClick() {
		// The pause flag is held by the manager. The refresh then picks whichever of pause or
		// resume fits.
		RemoteControlManager.getInstance().togglePause();
		refreshState();
	}

	void onRefreshClick() {
		refreshState();
	}

	/**
	 * About: the app's version, with its licence terms one button away.
	 */
	void handleClick() {
		// Stays empty if the package lookup fails, so the dialog then shows no version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		new AlertDialog.Builder(this).setTitle(getString(R.string.app_name_rs)).setMessage(version)
				.setPositiveButton(LanguageStrings.getInstance().okButton, new RemoteControlEmptyClickListener(this))
				.setNeutralButton(getString(R.string.general_privacy), new EulaDialogListener(this)).show();
	}

	Intent createPermissionIntent() {
		// The package URI opens the overlay setting for this app directly instead of the full
		// list.
		return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
	}

	/**
	 * Ends the session, if one runs, and forgets that it was started or paused.
	 */
	static void clearSession() {
		RemoteControlManager manager = RemoteControlManager.getInstance();
		// Same order as onStartStopClick, but with no activity at hand the service is stopped
		// through SharedState.
		if (RemoteControlService.controller != null) {
			RemoteControlService.controller.notifyShutdown(true);
		} else if (SharedState.service != null) {
			SharedState.service.stopSelf();
		}
		manager.setStarted(false);
		// Paused is reset too, so a session started after this begins unpaused.
		manager.setPaused(false);
		// Redraws only when the current screen is this activity. Otherwise onResume refreshes it
		// later.
		if (SharedState.activity instanceof RemoteControlActivity) {
			((RemoteControlActivity) SharedState.activity).refreshState();
		}
	}
}
