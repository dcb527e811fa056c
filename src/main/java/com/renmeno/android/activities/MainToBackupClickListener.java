package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.renmeno.android.support.R;

/**
 * Opens the backup screen from the main menu or the "more" screen, with the right-to-left slide.
 */
final class MainToBackupClickListener extends ActivityAction {

    MainToBackupClickListener(Activity activity2) {
        super(activity2);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(activity, DRBackupActivity.class);
        activity.startActivity(intent);
        // Called after startActivity so the transition uses these animations.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
