/*
 * Close-button handler for the EULA web dialog; it only dismisses that dialog.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class EulaCloseListener implements DialogInterface.OnClickListener {
    final EulaDialogListener eulaListener;

    EulaCloseListener(EulaDialogListener eulaDialogListener) {
        this.eulaListener = eulaDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
