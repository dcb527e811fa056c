package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the first antivirus option, then redraws the settings so the toggle shows the new state.
 */
final class SettingsFirstToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsFirstToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = activity.antivirusSettings.isFirstOptionEnabled();
        activity.antivirusSettings.setFirstOptionEnabled(!enabled);
        activity.refreshSettings();
    }
}
