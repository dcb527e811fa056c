/*
 * Flips the send_data_to_server_roaming_enabled flag in AppConfiguration by writing back the
 * negation of its current value. Unlike the other settings toggles, it does not call
 * refreshSettings afterward.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SettingsRoamingToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsRoamingToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        AppConfiguration.setBooleanById(R.string.send_data_to_server_roaming_enabled, !AppConfiguration.getBooleanById(R.string.send_data_to_server_roaming_enabled));
    }
}
