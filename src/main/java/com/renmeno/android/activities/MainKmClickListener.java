/*
 * Starts DRKmMainActivity from the main screen and plays a right-slide-in, left-slide-out
 * transition.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import com.renmeno.android.support.R;

final class MainKmClickListener implements View.OnClickListener {

    final DRMainActivity activity;

    MainKmClickListener(DRMainActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // The intent is built from the static DRMainActivity.currentContext, while the launch
        // itself goes through the activity field.
        Intent intent = new Intent(DRMainActivity.currentContext, DRKmMainActivity.class);
        activity.startActivity(intent);
        // overridePendingTransition comes right after startActivity so it applies to this launch.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
