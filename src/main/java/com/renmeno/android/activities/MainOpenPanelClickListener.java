/*
 * On click, calls scrollToResults(activity, true) and rotates the triangle indicator from 0 to 180
 * degrees, the same pair MainScrollTouchListener uses for its open snap.
 */
package com.renmeno.android.activities;

import android.view.View;

final class MainOpenPanelClickListener implements View.OnClickListener {

    final DRMainActivity activity;

    MainOpenPanelClickListener(DRMainActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        DRMainActivity.scrollToResults(activity, true);
        DRMainActivity.rotateView(activity, activity.triangleImageView, 0, 180);
    }
}
