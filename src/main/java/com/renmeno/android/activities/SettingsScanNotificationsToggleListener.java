package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the scan notifications, then redraws the settings so the toggle shows the new value.
 */
final class SettingsScanNotificationsToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsScanNotificationsToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // Inverts the stored setting, not the toggle's drawn state, which refreshSettings updates
        // afterwards.
        boolean enabled = activity.antivirusSettings.getNotifyEveryScan();
        activity.antivirusSettings.setNotifyEveryScan(!enabled);
        activity.refreshSettings();
    }
}
