/*
 * Click handler that asks the activity's current test to retry if it failed, using the application
 * context, and then redraws the activity's views so they show the test's updated state.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.SharedApplication;

final class AutoRepairClickListener implements View.OnClickListener {
   final DRTestViewGenericActivity activity;


   AutoRepairClickListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.test.retryIfFailed(SharedApplication.getAppContext());
      this.activity.refreshViews();
   }
}
