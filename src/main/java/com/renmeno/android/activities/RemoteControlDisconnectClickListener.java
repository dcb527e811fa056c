/*
 * Click handler that ends the remote control session through the activity class's static
 * clearSession, not through the held instance.
 */
package com.renmeno.android.activities;

import android.view.View;

final class RemoteControlDisconnectClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlDisconnectClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RemoteControlActivity.clearSession();
    }
}
