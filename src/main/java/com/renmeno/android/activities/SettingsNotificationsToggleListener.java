/*
 * Flips the notifications_enabled flag in AppConfiguration by writing back the negation of its
 * current value, then calls refreshSettings so the settings screen reflects the change.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SettingsNotificationsToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsNotificationsToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        AppConfiguration.setBooleanById(R.string.notifications_enabled, !AppConfiguration.getBooleanById(R.string.notifications_enabled));
        activity.refreshSettings();
    }
}
