/*
 * Click handler for the pause button; it forwards to the activity's shared pause/resume toggle,
 * the same call the resume button makes.
 */
package com.renmeno.android.activities;

import android.view.View;

final class RemoteControlPauseClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlPauseClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPauseResumeClick();
    }
}
