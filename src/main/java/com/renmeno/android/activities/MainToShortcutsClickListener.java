package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.renmeno.android.support.R;

/**
 * Opens the shortcuts screen from the main menu or the "more" screen, sliding it in from the right.
 */
final class MainToShortcutsClickListener extends ActivityAction {

    MainToShortcutsClickListener(Activity activity2) {
        super(activity2);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(activity, DRShortcutsActivity.class);
        activity.startActivity(intent);
        // Must follow startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
