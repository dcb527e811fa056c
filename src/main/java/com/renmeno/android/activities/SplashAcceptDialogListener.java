/*
 * Accept button of the splash dialog. It closes the dialog, turns send_data_to_server_enabled on,
 * calls setFirstTimeDisclaimer with an empty string, and then continues through startMainActivity.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SplashAcceptDialogListener implements DialogInterface.OnClickListener {
    final DRSplashActivity activity;
    final androidx.appcompat.app.AlertDialog dialog;

    SplashAcceptDialogListener(DRSplashActivity activity2, androidx.appcompat.app.AlertDialog alertDialog) {
        activity = activity2;
        dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        dialog.dismiss();
        AppConfiguration.setBooleanById(R.string.send_data_to_server_enabled, true);
        AppConfiguration.setFirstTimeDisclaimer("");
        // This is the same call SplashRunnable makes, so both paths leave the splash screen the
        // same way.
        DRSplashActivity.startMainActivity(activity);
    }
}
