/*
 * Clears the activity's ignored-threats dialog reference when that dialog is dismissed, so the
 * activity no longer holds a closed dialog.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class AntivirusDismissListener implements DialogInterface.OnDismissListener {
    final DRAntivirusActivity activity;

    AntivirusDismissListener(DRAntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.ignoredThreatsDialog = null;
    }
}
