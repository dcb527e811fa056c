package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmeno.data.AppLogger;

/**
 *
 * Receives the Knox license status broadcast and records the activation result in {@link KnoxManager}.
 *
 * @see BroadcastReceiver
 */
final class KnoxLicenseReceiver extends BroadcastReceiver {
    final KnoxManager knoxManager;

    KnoxLicenseReceiver(KnoxManager knoxmanager) {
        super();
        this.knoxManager = knoxmanager;
    }

    // -------------------------------
    // Public Methods
    // -------------------------------

    /**
     *
     * Called when the Knox license status broadcast arrives.
     *
     * @see Context
     * @see Intent
     *
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if(intent.getAction().equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
            AppLogger.info("onReceive ACTION_LICENSE_STATUS: / KLM Status = " + intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS") + ",  Error Code= " + intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 1)+ ",  Extra Result Type= " + intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", 1));
            // A missing error code counts as success here (default 0), while the log line above
            // shows 1 for it.
            knoxManager.licensed = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 0) == 0;
            // activated always mirrors licensed.
            knoxManager.activated = knoxManager.licensed;
        }
    }
}
