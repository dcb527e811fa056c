package com.renmeno.android.activities;

import android.view.View;

/**
 * Same action as RemoteControlDisconnectClickListener, bound to a different view.
 */
final class RemoteControlExitClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlExitClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Same call as disconnect. The two buttons are shown in opposite states.
        RemoteControlActivity.clearSession();
    }
}
