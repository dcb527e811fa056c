/*
 * Click handler for the resume button; it calls the same pause/resume toggle on the activity as
 * the pause button does.
 */
package com.renmeno.android.activities;

import android.view.View;

final class RemoteControlResumeClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlResumeClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPauseResumeClick();
    }
}
