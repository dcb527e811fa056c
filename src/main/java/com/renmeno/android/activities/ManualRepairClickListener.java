/*
 * Click handler that runs the current test's cleanup with the application context and then sets a
 * right-slide-in, left-slide-out transition for the activity.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;

final class ManualRepairClickListener implements View.OnClickListener {
   final DRTestViewGenericActivity activity;


   ManualRepairClickListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.test.cleanup(this.activity.getApplicationContext());
      this.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
   }
}
