/*
 * Dialog button handler that tries to expand the status bar, then closes and clears the activity's
 * dialog and finishes the activity.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import java.lang.reflect.Method;

final class SplashStatusBarListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    SplashStatusBarListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("JavaReflectionMemberAccess")
    public void onClick(DialogInterface dialog, int id) {
        try {
            // The status bar service is reached by reflection on its expand method; any failure is
            // ignored, so the dialog still closes.
            Object service = activity.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusbarManager.getMethod("expand");
            expand.invoke(service);
        } catch (Exception e) {
            // do nothing
        }
        activity.dialog.dismiss();
        activity.clearDialog();
        activity.finish();
    }
}
