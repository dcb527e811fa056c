package com.renmeno.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.lib.common.ContactBookObserver;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;

import java.nio.charset.StandardCharsets;

/**
 * Backs up the contacts: sends them as vCards to the DR server, signed, under the e-mail and
 * password the user gives.
 */
public class DRBackupActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);

		ImageButton backButton = (ImageButton) findViewById(R.id.backupNavigationBack);
		backButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
		backButton.setOnClickListener(v -> onBackPressed());

		TextView titleText = (TextView) findViewById(R.id.backupTitleTextView);
		titleText.setText(getString(R.string.backup_title));

		Button send = (Button) findViewById(R.id.backupSendButton);
		send.setOnClickListener(v -> sendBackup());
	}

	/*
	 * Reads and sends the contacts on a thread of its own, since Android refuses network I/O on the
	 * UI thread; the result is shown back on the UI thread.
	 */
	private void sendBackup() {
		// Read here on the UI thread. The worker thread only uses these copies and never reads the
		// fields.
		final String email = ((EditText) findViewById(R.id.backupEmailEditText)).getText().toString();
		final String password = ((EditText) findViewById(R.id.backupPasswordEditText)).getText().toString();
		final Button send = (Button) findViewById(R.id.backupSendButton);
		// One backup at a time.
		send.setEnabled(false);
		new Thread(() -> {
			boolean ok;
			try {
				// Uses the application context, so reading the contacts does not depend on this
				// activity.
				byte[] vcards = new ContactBookObserver(getApplicationContext()).getContactsVcard()
						.getBytes(StandardCharsets.UTF_8);
				byte[] reply = DrServerClient.sendSignedRequest("backup/", email, password, vcards);
				// The server answers <code>0</code> when it stored the backup.
				ok = reply != null && new String(reply, StandardCharsets.UTF_8).contains("<code>0</code>");
			} catch (Exception e) {
				AppLogger.errorWithCause("backup", e);
				// Any failure, whether reading contacts or on the network, shows the same
				// send-failed message.
				ok = false;
			}
			final boolean done = ok;
			runOnUiThread(() -> {
				// The user may have left while the request ran, and no dialog is shown on a
				// finishing activity.
				if (isFinishing()) {
					return;
				}
				// Re-enabled only here, on either outcome, so another backup can start once the
				// result is shown.
				send.setEnabled(true);
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setMessage(getString(done ? R.string.backup_done : R.string.general_send_failed));
				// The OK button only closes the dialog.
				alert.setButton(-1, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
				alert.show();
			});
		}).start();
	}

	@Override
	public void onBackPressed() {
		// finish() comes first; the transition after it applies to this close.
		finish();
		// the Activity-hierarchy back transition
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
