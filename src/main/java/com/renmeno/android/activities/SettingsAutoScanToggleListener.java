package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the automatic-scan option, then redraws the settings so the toggle shows the new state.
 */
final class SettingsAutoScanToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsAutoScanToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // Reads the stored value, so each click inverts it even if the toggle shows an older
        // state.
        boolean enabled = activity.antivirusSettings.getAutoScan();
        activity.antivirusSettings.setAutoScan(!enabled);
        activity.refreshSettings();
    }
}
