/*
 * Click handler that forwards the refresh button press to the activity's onRefreshClick and keeps
 * no state beyond the activity reference.
 */
package com.renmeno.android.activities;

import android.view.View;

final class RemoteControlRefreshClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlRefreshClickListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onRefreshClick();
    }
}
