/*
 * Negative-button handler for the update warning dialog: it dismisses the dialog it was built
 * with, so no update is started.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

final class AntivirusUpdateCancelListener implements DialogInterface.OnClickListener {
    final AntivirusUpdateListener updateListener;
    final AlertDialog dialog;

    AntivirusUpdateCancelListener(AntivirusUpdateListener antivirusUpdateListener, AlertDialog dialog) {
        this.updateListener = antivirusUpdateListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Uses the stored field rather than the callback parameter; with the wiring in the update
        // listener, both refer to the same dialog.
        this.dialog.dismiss();
    }
}
