package com.renmeno.android.activities;

import android.content.Intent;

import com.renmeno.devicerepair.RepairManager;

/**
 * Turns off "draw" logging and closes the drawing activity with a result.
 */
final class DrawFinishRunnable implements Runnable {
   final DrawingActivity.DrawingView view;


   DrawFinishRunnable(DrawingActivity.DrawingView view) {
      this.view = view;
   }

   @Override
   public final void run() {
      RepairManager.getLogger().setEnabled("draw", false);
      Intent intent = new Intent();
      // -1 is Activity.RESULT_OK.
      this.view.activity.setResult(-1, intent);
      this.view.activity.finish();
   }
}
