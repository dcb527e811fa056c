/*
 * Closes the shortcuts screen on click and plays the left-slide-in, right-slide-out transition,
 * the reverse of the right-side slide used when screens open.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;

final class ShortcutsBackClickListener implements View.OnClickListener {
    final DRShortcutsActivity activity;

    ShortcutsBackClickListener(DRShortcutsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
