/*
 * Reruns the application tests on click. testApplications.execute runs with the app context,
 * refreshViews redraws the activity, and the button then spins once.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;

import com.renmeno.android.SharedApplication;

final class TestAgainClickListener implements View.OnClickListener {
    final DRTestViewApplicationActivity activity;
    final ImageButton button;

    TestAgainClickListener(DRTestViewApplicationActivity activity2, ImageButton imageButton) {
        activity = activity2;
        button = imageButton;
    }

    @Override
    public void onClick(View v) {
        activity.testApplications.execute(SharedApplication.getAppContext());
        activity.refreshViews();
        // Pivot type 1 is RELATIVE_TO_SELF, so 0.5f, 0.5f turns the button about its own center.
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        // One full turn takes 1000 ms, and fillAfter keeps the end angle after the animation
        // finishes.
        rotate.setFillAfter(true);
        rotate.setDuration(1000);
        button.startAnimation(rotate);
    }
}
