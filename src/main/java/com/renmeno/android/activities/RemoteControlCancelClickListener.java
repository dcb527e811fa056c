/*
 * Dialog button handler that cancels rather than dismisses its dialog, so a cancel listener set on
 * that dialog also runs.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class RemoteControlCancelClickListener implements DialogInterface.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlCancelClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

    }
}
