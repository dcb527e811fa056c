/*
 * Dialog button handler that holds the antivirus activity; its onClick body is empty, so a press
 * on any button runs no code here.
 */
package com.renmeno.android.activities;

import android.content.DialogInterface;

final class AntivirusDialogClickListener implements DialogInterface.OnClickListener {
   final DRAntivirusActivity activity;


   AntivirusDialogClickListener(DRAntivirusActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {}
}
