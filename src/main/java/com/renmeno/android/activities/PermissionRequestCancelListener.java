/*
 * When the dialog is cancelled, for example by a back press, starts the activity's permission
 * intent for a result with request code 1001.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class PermissionRequestCancelListener implements DialogInterface.OnCancelListener {
    final RemoteControlActivity activity;

    PermissionRequestCancelListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.startActivityForResult(activity.createPermissionIntent(), 1001);
    }
}
