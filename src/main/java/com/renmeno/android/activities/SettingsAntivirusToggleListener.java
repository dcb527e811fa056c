/*
 * Flips the antivirus_server_enabled flag in AppConfiguration by writing back the negation of its
 * current value, then calls refreshSettings so the settings screen shows the new state.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SettingsAntivirusToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsAntivirusToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        AppConfiguration.setBooleanById(R.string.antivirus_server_enabled, !AppConfiguration.getBooleanById(R.string.antivirus_server_enabled));
        activity.refreshSettings();
    }
}
