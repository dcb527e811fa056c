package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;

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
        activity.finish();
        // Must run right after finish to replace the default transition.
        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
