package com.renmeno.android.activities;

import android.view.View;

/**
 * Same action as RemoteControlStaticClickListener, bound to a different view.
 */
final class RemoteControlStaticClickListenerAlt implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlStaticClickListenerAlt(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RemoteControlActivity.clearSession();
    }
}
