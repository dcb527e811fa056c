/*
 * Touch handler on the main ScrollView that snaps the results panel one way or the other when a
 * finger lifts. Every non-lift event records the current scroll offset in the activity's shared
 * lastScrollY. On a lift, that offset is compared with the new one to find the direction, and
 * scrollToResults plus a matching triangle rotation are called. The handler returns true only when
 * it snapped.
 */
package com.renmeno.android.activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.renmeno.android.support.R;

final class MainScrollTouchListener implements View.OnTouchListener {

    final DRMainActivity activity;
    final ScrollView scrollView;

    MainScrollTouchListener(DRMainActivity activity2, ScrollView scrollView2) {
        activity = activity2;
        scrollView = scrollView2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.mainResultRelativeLayout);
        // 1 is ACTION_UP
        if (event.getActionMasked() == 1) {
            // At the very top (scrollY 0) no snap happens.
            if (scrollView.getScrollY() != 0) {
                // lastScrollY holds the scroll offset from the last non-lift event, so a positive
                // difference means the user scrolled up.
                if (activity.lastScrollY - scrollView.getScrollY() > 0) {
                    // Snaps only while the results layout top is more than 50 px below the current
                    // scroll; for example, top 800 and scrollY 700 give 100 > 50, so
                    // scrollToResults(false) and the 180-to-0 rotation run.
                    if (layout.getTop() - scrollView.getScrollY() > 50) {
                        DRMainActivity.scrollToResults(activity, false);
                        DRMainActivity.rotateView(activity, activity.triangleImageView, 180, 0);
                        result = true;
                    }
                } else if (layout.getTop() - scrollView.getScrollY() > 50) {
                    DRMainActivity.scrollToResults(activity, true);
                    DRMainActivity.rotateView(activity, activity.triangleImageView, 0, 180);
                    result = true;
                }
            }
        } else {
            activity.lastScrollY = scrollView.getScrollY();
        }
        // Returning true consumes the lift, so the ScrollView does not handle it further.
        return result;
    }
}
