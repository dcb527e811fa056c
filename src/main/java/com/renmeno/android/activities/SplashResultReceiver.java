/*
 * Broadcast receiver that handles results of type 1000: it wakes every thread waiting on the
 * shared state holder, closes and clears any open activity dialog, and finishes the activity.
 */
package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renmeno.android.lib.common.StateHolder;

final class SplashResultReceiver extends BroadcastReceiver {
    final SplashActivity activity;

    SplashResultReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent resultIntent) {
        Bundle resultExtras = resultIntent.getExtras();
        int requestCode = resultExtras.getInt("type");
        if (requestCode == 1000) {
            StateHolder lock = StateHolder.getInstance();
            if (lock != null) {
                synchronized (lock) {
                    // This only notifies and sets no code or value, so woken threads see whatever
                    // the holder already stored.
                    lock.notifyAll();
                }
            }
            if (activity.dialog != null) {
                activity.dialog.dismiss();
                activity.clearDialog();
            }
            activity.finish();
        }
    }
}
