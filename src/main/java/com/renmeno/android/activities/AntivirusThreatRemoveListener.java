/*
 * Holds a single virus record; a click sends its app id to the settings' uninstall call and then
 * redraws the antivirus screen.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.devicerepair.metrics.VirusRecord;

final class AntivirusThreatRemoveListener implements View.OnClickListener {
    final DRAntivirusActivity activity;
    final VirusRecord virusRecord;

    AntivirusThreatRemoveListener(DRAntivirusActivity activity, VirusRecord virusRecord) {
        this.activity = activity;
        this.virusRecord = virusRecord;
    }

    @Override
    public void onClick(View view) {
        // The record itself is neither updated nor saved; only its app id leaves this handler.
        activity.settings.uninstallApp(virusRecord.getAppId());
        activity.refreshUi();
    }
}
