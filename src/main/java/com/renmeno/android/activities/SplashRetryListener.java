/*
 * When a state holder is given, writes code 0 into it and notifies all threads blocked on its
 * monitor. The activity's dialog is then dismissed and cleared and the activity finishes either
 * way.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import com.renmeno.android.lib.common.StateHolder;

final class SplashRetryListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final StateHolder lock;

    SplashRetryListener(SplashActivity activity, StateHolder lock) {
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (lock != null) {
            synchronized (lock) {
                lock.setCode(0);
                lock.notifyAll();
            }
        }
        activity.dialog.dismiss();
        activity.clearDialog();
        activity.finish();
    }
}
