/*
 * Runnable whose run calls DRSplashActivity.startMainActivity on the stored splash activity.
 */
package com.renmeno.android.activities;

final class SplashRunnable implements Runnable {
    final DRSplashActivity activity;

    SplashRunnable(DRSplashActivity activity2) {
        activity = activity2;
    }

    @Override
    public void run() {
        DRSplashActivity.startMainActivity(activity);
    }
}
