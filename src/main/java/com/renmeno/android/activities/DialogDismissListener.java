/*
 * Closes a dialog when any of its buttons is pressed; the click arguments are ignored and the
 * AlertDialog given at construction is the one dismissed.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final AntivirusProgressReceiver owner;
    final androidx.appcompat.app.AlertDialog dialog;

    DialogDismissListener(AntivirusProgressReceiver progressReceiver, androidx.appcompat.app.AlertDialog alertDialog) {
        owner = progressReceiver;
        dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        // Dismisses the stored dialog rather than the dialog2 argument that the framework passes
        // in.
        dialog.dismiss();
    }
}
