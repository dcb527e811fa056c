/*
 * Starts an update on click when Wi-Fi is connected. Otherwise it shows a warning dialog: its OK
 * button starts the update through the confirm listener, and its Cancel button closes the dialog
 * through the cancel listener.
 */
package com.renmeno.android.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.support.R;

final class AntivirusUpdateListener implements View.OnClickListener {
    final DRAntivirusActivity activity;

    AntivirusUpdateListener(DRAntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            ConnectivityManager cmgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network is checked, so a mobile-only connection takes the warning
            // path.
            NetworkInfo wiFiNi = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wiFiNi.isConnected()) {
                activity.settings.startUpdate();
                activity.refreshUi();
                DRAntivirusActivity.updateProgress(activity, 0, "0 kb");
            } else {
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                // -1 and -2 are the positive and negative button ids of DialogInterface.
                dialog.setButton(-1, activity.getText(android.R.string.ok), new AntivirusUpdateConfirmListener(this));
                dialog.setButton(-2, activity.getText(android.R.string.cancel), new AntivirusUpdateCancelListener(this, dialog));
                dialog.setMessage(activity.getResources().getText(R.string.antivirus_update_data_warning));
                dialog.show();
            }
        } catch (Exception e) {
            // An exception in either path only refreshes the UI and prints the stack trace.
            activity.refreshUi();
            e.printStackTrace();
        }
    }
}
