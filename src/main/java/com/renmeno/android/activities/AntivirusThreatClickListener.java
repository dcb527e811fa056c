/*
 * Bound to one virus record; a click asks the activity's settings to uninstall that record's app,
 * then refreshes the activity's UI.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.devicerepair.metrics.VirusRecord;

final class AntivirusThreatClickListener implements View.OnClickListener {
    final DRAntivirusActivity activity;
    final VirusRecord virusRecord;

    AntivirusThreatClickListener(DRAntivirusActivity activity, VirusRecord virusRecord) {
        this.activity = activity;
        this.virusRecord = virusRecord;
    }

    @Override
    public void onClick(View view) {
        // Only the app id is passed on; the record's stored status is not changed here.
        activity.settings.uninstallApp(virusRecord.getAppId());
        activity.refreshUi();
    }
}
