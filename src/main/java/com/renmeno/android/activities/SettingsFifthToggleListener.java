package com.renmeno.android.activities;

import android.view.View;

/**
 * Flips the fifth antivirus option, then redraws the settings so the toggle shows the new state.
 */
final class SettingsFifthToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsFifthToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = activity.antivirusSettings.isFifthOptionEnabled();
        activity.antivirusSettings.setFifthOptionEnabled(!enabled);
        activity.refreshSettings();
    }
}
