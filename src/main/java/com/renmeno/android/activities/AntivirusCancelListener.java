/*
 * Dialog button handler that cancels its dialog, so any cancel listener on that dialog runs as
 * well as the dismiss.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class AntivirusCancelListener implements DialogInterface.OnClickListener {
    final DRAntivirusActivity activity;

    AntivirusCancelListener(DRAntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
