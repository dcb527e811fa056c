/*
 * Dialog button handler that opens the APN settings screen from the given intent. If starting it
 * throws, for example because no activity handles the intent, a short toast is shown instead.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class ApnSettingsListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final Intent apnSettings;

    ApnSettingsListener(SplashActivity activity, Intent apnSettings) {
        this.activity = activity;
        this.apnSettings = apnSettings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            activity.startActivity(apnSettings);
        } catch (Exception ex) {
            Toast.makeText(activity, "APN setup menu is not available", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
