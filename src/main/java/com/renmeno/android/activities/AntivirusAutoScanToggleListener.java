/*
 * Forwards each check-state change of a compound button to the activity's settings as the
 * auto-scan flag, so the stored value always follows the toggle.
 */
package com.renmeno.android.activities;

import android.widget.CompoundButton;

final class AntivirusAutoScanToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DRAntivirusActivity activity;

    AntivirusAutoScanToggleListener(DRAntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.settings.setAutoScan(isChecked);
    }
}
