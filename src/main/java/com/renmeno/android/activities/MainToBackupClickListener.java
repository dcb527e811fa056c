package com.renmeno.android.activities;

import android.content.Intent;

import com.renmeno.android.lib.common.MenuAction;
import com.renmeno.android.support.R;

/**
 * Opens the backup screen from the main menu with the same right-to-left slide.
 */
final class MainToBackupClickListener implements MenuAction {

    final DRMainActivity activity;

    MainToBackupClickListener(DRMainActivity activity2) {
        activity = activity2;
    }

    @Override
    public void perform() {
        Intent intent = new Intent(DRMainActivity.currentContext, DRBackupActivity.class);
        activity.startActivity(intent);
        // Called after startActivity so the transition uses these animations.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
