package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.CTService;

/**
 * Resets the shared service state; the clicked view and held activity are not used.
 */
final class ServiceClickListener implements View.OnClickListener {
   final DRTestViewGenericActivity activity;


   ServiceClickListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      CTService.getInstance().reboot();
   }
}
