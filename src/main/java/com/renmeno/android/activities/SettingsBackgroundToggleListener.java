/*
 * Flips the run_in_background_enabled flag in AppConfiguration by writing back the negation of its
 * current value, then calls refreshSettings so the settings screen reflects it.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class SettingsBackgroundToggleListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsBackgroundToggleListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        AppConfiguration.setBooleanById(R.string.run_in_background_enabled, !AppConfiguration.getBooleanById(R.string.run_in_background_enabled));
        activity.refreshSettings();
    }
}
