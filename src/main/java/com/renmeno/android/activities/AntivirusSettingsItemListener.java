/*
 * Menu action that opens the settings activity from the antivirus screen, reaching the activity
 * through the menu listener that created it.
 */
package com.renmeno.android.activities;

import android.content.Intent;

import com.renmeno.android.lib.common.MenuAction;
import com.renmeno.android.support.R;

final class AntivirusSettingsItemListener implements MenuAction {
    final AntivirusMenuListener menuListener;

    AntivirusSettingsItemListener(AntivirusMenuListener antivirusMenuListener) {
        this.menuListener = antivirusMenuListener;
    }

    @Override
    public void perform() {
        Intent settingsIntent = new Intent(menuListener.activity, DRSettingsActivity.class);
        menuListener.activity.startActivity(settingsIntent);
        // Uses the mirror of the back button's animation pair, so forward and back navigation
        // slide in opposite directions.
        menuListener.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
