/*
 * Click handler that starts an activity for the intent action stored in its argument list.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

final class ListItemIntentClickListener implements View.OnClickListener {
   private final ArrayList args;
   final DRTestViewGenericActivity activity;


   ListItemIntentClickListener(DRTestViewGenericActivity activity, ArrayList args) {
      this.activity = activity;
      this.args = args;
   }

   @Override
   public final void onClick(View view) {
      ArrayList list = this.args;
      // args must hold at least two elements, with a String action at index 1; index 0 is not read
      // here.
      Intent intent = new Intent((String)list.get(1));
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000).
      intent.addFlags(268435456);
      this.activity.startActivity(intent);
   }
}
