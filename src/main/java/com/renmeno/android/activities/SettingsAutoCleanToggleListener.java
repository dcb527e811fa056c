package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the automatic virus removal, then redraws the settings so the toggle shows the new state.
 */
final class SettingsAutoCleanToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsAutoCleanToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // The stored value is read, so the click inverts it whatever the toggle currently shows.
        boolean enabled = activity.antivirusSettings.getAutoRemove();
        activity.antivirusSettings.setAutoRemove(!enabled);
        activity.refreshSettings();
    }
}
