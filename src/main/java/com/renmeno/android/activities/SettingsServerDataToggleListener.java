package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.Configuration2;
import com.renmeno.android.support.R;

/**
 * Flips the stored send-data-to-server flag.
 */
final class SettingsServerDataToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsServerDataToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        Configuration2.setBooleanById(R.string.send_data_to_server_enabled, !Configuration2.getBooleanById(R.string.send_data_to_server_enabled));
        // The view is refreshed afterwards because the toggle is drawn from the stored value.
        activity.refreshSettings();
    }
}
