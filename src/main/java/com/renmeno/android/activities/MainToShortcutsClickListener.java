package com.renmeno.android.activities;

import android.content.Intent;

import com.renmeno.android.lib.common.MenuAction;
import com.renmeno.android.support.R;

/**
 * Opens the shortcuts screen from the main menu, sliding the new screen in from the right.
 */
final class MainToShortcutsClickListener implements MenuAction {

    final DRMainActivity activity;

    MainToShortcutsClickListener(DRMainActivity activity2) {
        activity = activity2;
    }

    @Override
    public void perform() {
        Intent intent = new Intent(DRMainActivity.currentContext, DRShortcutsActivity.class);
        activity.startActivity(intent);
        // Must follow startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
