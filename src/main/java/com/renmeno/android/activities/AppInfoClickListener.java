/*
 * Handles a click by passing the owning activity and its application's packageName to the static
 * DRTestViewApplicationActivity.showInstalledAppDetails.
 */
package com.renmeno.android.activities;

import android.view.View;

final class AppInfoClickListener implements View.OnClickListener {
    final DRTestViewApplicationActivity activity;

    AppInfoClickListener(DRTestViewApplicationActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        DRTestViewApplicationActivity.showInstalledAppDetails(activity, activity.application.packageName);
    }
}
