/*
 * Positive-button handler for the update warning dialog. It starts the update despite the warning,
 * refreshes the UI and resets progress to zero with a "0 kb" label.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class AntivirusUpdateConfirmListener implements DialogInterface.OnClickListener {
    final AntivirusUpdateListener updateListener;

    AntivirusUpdateConfirmListener(AntivirusUpdateListener antivirusUpdateListener) {
        this.updateListener = antivirusUpdateListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            updateListener.activity.settings.startUpdate();
            updateListener.activity.refreshUi();
            DRAntivirusActivity.updateProgress(updateListener.activity, 0, "0 kb");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
