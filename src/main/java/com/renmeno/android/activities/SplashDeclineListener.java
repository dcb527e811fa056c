/*
 * Dialog button handler that sets code 0 on the state holder, wakes its waiters and then finishes
 * the activity.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.lib.common.StateHolder;

final class SplashDeclineListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final StateHolder lock;

    SplashDeclineListener(SplashActivity activity, StateHolder lock) {
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (lock != null) {
            synchronized (lock) {
                // The dialog is dismissed and cleared only when a holder is present, and before
                // the code is set, all inside the lock.
                activity.dialog.dismiss();
                activity.clearDialog();
                lock.setCode(0);
                lock.notifyAll();
            }
        }
        activity.finish();
    }
}
