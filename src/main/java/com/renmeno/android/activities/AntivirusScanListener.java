/*
 * Starts a scan on click and swallows any failure. The UI refresh and the reset of progress to
 * zero with no text run either way.
 */
package com.renmeno.android.activities;

import android.view.View;

final class AntivirusScanListener implements View.OnClickListener {
    final DRAntivirusActivity activity;

    AntivirusScanListener(DRAntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.settings.startScan();
        } catch (Exception e) {
            // do nothing
        }
        activity.refreshUi();
        DRAntivirusActivity.updateProgress(activity, 0, null);
    }
}
