package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the threat notifications, then redraws the settings so the toggle shows the new state.
 */
final class SettingsErrorNotificationsToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsErrorNotificationsToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // The stored value is read, so the click inverts it whatever the toggle currently shows.
        boolean enabled = activity.antivirusSettings.getNotifyThreats();
        activity.antivirusSettings.setNotifyThreats(!enabled);
        activity.refreshSettings();
    }
}
