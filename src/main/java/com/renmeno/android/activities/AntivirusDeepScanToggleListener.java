package com.renmeno.android.activities;

import android.widget.CompoundButton;

/**
 * Stores the auto-scan setting as soon as the switch changes.
 */
final class AntivirusDeepScanToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DRAntivirusActivity activity;

    AntivirusDeepScanToggleListener(DRAntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved on each change rather than on leaving the screen, so there is no separate save
        // step.
        activity.settings.setDeepScan(isChecked);
    }
}
