/*
 * Records code 1 in the state holder under its monitor and wakes any waiters when a holder is
 * given; it then closes and clears the activity's dialog and finishes the activity.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.lib.common.StateHolder;

final class SplashOkListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final StateHolder lock;

    SplashOkListener(SplashActivity activity, StateHolder lock) {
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
