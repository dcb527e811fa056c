package com.renmeno.android.activities;

import android.view.View;

/**
 * Finishes the activity with a slide-back animation.
 */
final class AskFriendBackListener implements View.OnClickListener {
    final DRAskFriendActivity activity;

    AskFriendBackListener(DRAskFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Goes through onBackPressed so the screen's own back handling and transition apply.
        activity.onBackPressed();
    }
}
