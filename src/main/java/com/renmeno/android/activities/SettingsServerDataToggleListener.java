/*
 * Flips the send_data_to_server_enabled flag by writing back the negation of its current value,
 * then refreshes the settings screen; the splash dialogs write the same flag.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SettingsServerDataToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsServerDataToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        AppConfiguration.setBooleanById(R.string.send_data_to_server_enabled, !AppConfiguration.getBooleanById(R.string.send_data_to_server_enabled));
        activity.refreshSettings();
    }
}
