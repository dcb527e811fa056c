package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the deep-scan option, then redraws the settings so the toggle shows the new value.
 */
final class SettingsDeepScanToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsDeepScanToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        // Inverts the stored setting rather than trusting the toggle's drawn state.
        boolean enabled = activity.antivirusSettings.getDeepScan();
        activity.antivirusSettings.setDeepScan(!enabled);
        activity.refreshSettings();
    }
}
