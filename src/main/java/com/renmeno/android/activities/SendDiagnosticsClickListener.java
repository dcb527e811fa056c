/*
 * On a dialog button press, shows a please-wait ProgressDialog, reads the optional text input,
 * closes the input dialog and sends the diagnostics through DiagnosticsSendTask.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.support.R;

final class SendDiagnosticsClickListener implements android.content.DialogInterface.OnClickListener {
	final Activity activity;
	final int inputMode;
	final EditText inputText;
	final AlertDialog dialog;
	final Context context;
	
	SendDiagnosticsClickListener(Activity activity, int inputMode, EditText inputText, AlertDialog dialog, Context context) {
		this.activity = activity;
		this.inputMode = inputMode;
		this.inputText = inputText;
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int whichButton) {
		// Kept in the static DRMainActivity.progressDialog rather than in a local variable.
		DRMainActivity.progressDialog = ProgressDialog.show(this.activity, "", DRMainActivity.currentContext.getResources().getString(R.string.general_please_wait), true);

		String value = null;

		// An inputMode of 0 or less sends null. Any positive mode sends the EditText contents,
		// which may be empty.
		if (this.inputMode > 0) {
			value = this.inputText.getText().toString();
		}

		// Cancels the AlertDialog field, not the DialogInterface parameter of the same name.
		this.dialog.cancel();

		DiagnosticsSendTask task = new DiagnosticsSendTask(this);
		task.execute(new String[]{value});

		// Main-screen progress is shown only when the stored activity is
		// DRMainActivity.currentContext itself.
		if (this.activity == DRMainActivity.currentContext) {
			DRMainActivity.setProgressVisible(true);
		}
	}
}
