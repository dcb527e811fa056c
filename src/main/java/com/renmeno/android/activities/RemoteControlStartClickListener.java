/*
 * Click handler for the start button; it forwards to the activity's combined start/stop handler,
 * which the stop button also uses.
 */
package com.renmeno.android.activities;

import android.view.View;

final class RemoteControlStartClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlStartClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onStartStopClick();
    }
}
