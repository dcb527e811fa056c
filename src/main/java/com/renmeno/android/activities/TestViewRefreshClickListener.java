package com.renmeno.android.activities;

import android.view.View;

/**
 * Refreshes data for the currently shown application package.
 */
final class TestViewRefreshClickListener implements View.OnClickListener {
    final DRTestViewApplicationActivity activity;

    TestViewRefreshClickListener(DRTestViewApplicationActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        DRTestViewApplicationActivity.showInstalledAppDetails(activity, activity.application.packageName);
    }
}
