/*
 * Decline button of the splash dialog. It stores send_data_to_server_enabled as false, closes the
 * dialog, and finishes the splash activity without calling startMainActivity.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SplashDeclineDialogListener implements DialogInterface.OnClickListener {
    final DRSplashActivity activity;
    final androidx.appcompat.app.AlertDialog dialog;

    SplashDeclineDialogListener(DRSplashActivity activity2, androidx.appcompat.app.AlertDialog alertDialog) {
        activity = activity2;
        dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        AppConfiguration.setBooleanById(R.string.send_data_to_server_enabled, false);
        // Dismissing before finish keeps the dialog from staying attached to the finishing
        // activity's window.
        dialog.dismiss();
        activity.finish();
    }
}
