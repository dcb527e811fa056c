/*
 * Swipe-to-refresh handler that stops the swipe spinner at once with setRefreshing(false), then
 * hands off to the main activity's showProgress.
 */
package com.renmeno.android.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class MainRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final DRMainActivity activity;

    MainRefreshListener(DRMainActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onRefresh() {
        activity.swipeContainer.setRefreshing(false);
        activity.showProgress();
    }
}
