package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the second antivirus option, then redraws the settings so the toggle shows the new value.
 */
final class SettingsSecondToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsSecondToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = activity.antivirusSettings.isSecondOptionEnabled();
        activity.antivirusSettings.setSecondOptionEnabled(!enabled);
        activity.refreshSettings();
    }
}
