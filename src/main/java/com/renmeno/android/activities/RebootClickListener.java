package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.CTService;

/**
 * Reboots the device; the clicked view and held activity are not used.
 */
final class RebootClickListener implements View.OnClickListener {
   final DRTestViewGenericActivity activity;


   RebootClickListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Reboots at once with no confirmation step here. The shared CTService instance carries it
      // out.
      CTService.getInstance().reboot();
   }
}
