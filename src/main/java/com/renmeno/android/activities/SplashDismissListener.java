/*
 * When a state holder is given, stores code 1 in it and notifies every thread waiting on its
 * monitor. After that, the activity's dialog is dismissed and cleared and the activity finishes,
 * with or without a holder.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.lib.common.StateHolder;

final class SplashDismissListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final StateHolder lock;

    SplashDismissListener(SplashActivity activity, StateHolder lock) {
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (lock != null) {
            synchronized (lock) {
                lock.setCode(1);
                lock.notifyAll();
            }
        }
        activity.dialog.dismiss();
        activity.clearDialog();
        activity.finish();
    }
}
