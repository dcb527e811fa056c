/*
 * Dialog button handler that builds an install intent for the target version and starts it for a
 * result with request code 1000, but only when a state holder is given.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.renmeno.android.lib.common.ApkInstallIntents;
import com.renmeno.android.lib.common.StateHolder;

final class SplashIntentClickListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final StateHolder lock;
    final String targetVer;

    SplashIntentClickListener(SplashActivity activity, StateHolder lock, String targetVer) {
        this.activity = activity;
        this.lock = lock;
        this.targetVer = targetVer;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (lock != null) {
            synchronized (lock) {
                // Nothing is stored on the holder and no waiter is woken here, although the lock
                // is held.
                Intent intent = ApkInstallIntents.buildInstallIntent(activity, targetVer);
                activity.startActivityForResult(intent, 1000);
            }
        }
    }
}
