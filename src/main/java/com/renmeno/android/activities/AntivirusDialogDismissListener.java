/*
 * Dialog button handler that dismisses its dialog without cancelling it, so only dismiss listeners
 * run and no cancel listener does.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class AntivirusDialogDismissListener implements DialogInterface.OnClickListener {
    final DRAntivirusActivity activity;

    AntivirusDialogDismissListener(DRAntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
