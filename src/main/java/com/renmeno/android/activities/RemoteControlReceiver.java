/*
 * Broadcast receiver for the remote-control activity that dispatches on the integer extra "type".
 * 1000 sends the task to the background, 1001 hands off to handleRemoteCommand, and any other
 * value is ignored.
 */
package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class RemoteControlReceiver extends BroadcastReceiver {
   final IRemoteControlActivity activity;


   RemoteControlReceiver(IRemoteControlActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      switch(extras.getInt("type")) {
      case 1000:
         // true lets moveTaskToBack act even when this activity is not the root of its task.
         this.activity.moveTaskToBack(true);
         break;
      case 1001:
         this.activity.handleRemoteCommand();
         break;
      default:
         ;
      }

   }
}
