/*
 * Broadcast receiver for the remote-control chat activity: it reads the integer extra "type" and,
 * only for 1001, asks the activity to handle a remote command, ignoring every other value.
 */
package com.renmeno.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class ChatReceiver extends BroadcastReceiver {
   final IRemoteControlChatActivity activity;


   ChatReceiver(IRemoteControlChatActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      if(extras.getInt("type") == 1001) {
         this.activity.handleRemoteCommand();
      }

   }
}
