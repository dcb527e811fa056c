package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the fourth antivirus option, then redraws the settings so the toggle shows the new value.
 */
final class SettingsFourthToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsFourthToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = activity.antivirusSettings.isFourthOptionEnabled();
        activity.antivirusSettings.setFourthOptionEnabled(!enabled);
        activity.refreshSettings();
    }
}
