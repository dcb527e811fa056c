package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the third antivirus option, then redraws the settings so the toggle shows the new state.
 */
final class SettingsThirdToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsThirdToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = activity.antivirusSettings.isThirdOptionEnabled();
        activity.antivirusSettings.setThirdOptionEnabled(!enabled);
        activity.refreshSettings();
    }
}
