/*
 * Dialog button handler. When a state holder is given, it sets code 1 under the holder's monitor
 * and wakes all waiting threads; then it always dismisses and clears the activity's dialog and
 * finishes the activity.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.lib.common.StateHolder;

final class SplashCancelListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final StateHolder lock;

    SplashCancelListener(SplashActivity activity, StateHolder lock) {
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
