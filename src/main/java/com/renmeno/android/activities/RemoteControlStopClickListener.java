/*
 * Click handler for the stop button; it calls the same start/stop handler on the activity as the
 * start button does.
 */
package com.renmeno.android.activities;

import android.view.View;

final class RemoteControlStopClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlStopClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onStartStopClick();
    }
}
