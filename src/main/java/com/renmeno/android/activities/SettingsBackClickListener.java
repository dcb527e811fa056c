/*
 * Routes the settings screen's back control to onBackPressed, so it behaves like the system back
 * key.
 */
package com.renmeno.android.activities;

import android.view.View;

final class SettingsBackClickListener implements View.OnClickListener {
    final DRSettingsActivity activity;

    SettingsBackClickListener(DRSettingsActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
