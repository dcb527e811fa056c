/*
 * Dialog button handler with an empty body; the alert dialog still closes on its own after the
 * button press.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class RemoteControlEmptyClickListener implements DialogInterface.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlEmptyClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
