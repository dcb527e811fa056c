/*
 * Click handler that forwards every click to the remote-control activity's handleClick, whichever
 * view was clicked.
 */
package com.renmeno.android.activities;

import android.view.View;

final class RemoteControlAboutClickListener implements View.OnClickListener {
   final RemoteControlActivity activity;


   RemoteControlAboutClickListener(RemoteControlActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.handleClick();
   }
}
