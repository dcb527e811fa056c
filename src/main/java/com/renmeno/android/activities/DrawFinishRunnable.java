package com.renmeno.android.activities;

import android.content.Intent;

import com.renmeno.devicerepair.RepairManager;

/**
 * Clears the "draw" flag and closes the drawing activity with a result.
 */
final class DrawFinishRunnable implements Runnable {
   final DrawingView view;


   DrawFinishRunnable(DrawingView view) {
      this.view = view;
   }

   @Override
   public final void run() {
      RepairManager.getConfig().setBoolean("draw", false);
      Intent intent = new Intent();
      // -1 is Activity.RESULT_OK.
      this.view.activity.setResult(-1, intent);
      this.view.activity.finish();
   }
}
