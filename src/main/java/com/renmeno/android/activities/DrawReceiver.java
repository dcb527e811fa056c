/*
 * Broadcast receiver for the drawing activity, keyed by the integer extra "type". 1000 copies the
 * controller's current image into the image view and redraws it, 1001 clears the image and
 * finishes the activity, and other values are ignored.
 */
package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class DrawReceiver extends BroadcastReceiver {
   final DrawActivity activity;


   DrawReceiver(DrawActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      switch(extras.getInt("type")) {
      case 1000:
         // drawImage and drawController are static on DrawActivity, not read from the held
         // instance.
         DrawActivity.drawImage.setImageBitmap(DrawActivity.drawController.getImage());
         DrawActivity.drawImage.invalidate();
         break;
      case 1001:
         DrawActivity.clearImage();
         this.activity.finish();
         break;
      default:
         ;
      }

   }
}
