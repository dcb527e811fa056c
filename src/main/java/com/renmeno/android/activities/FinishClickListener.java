/*
 * Close button handler that finishes the test activity and plays a left-slide-in, right-slide-out
 * transition.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;

final class FinishClickListener implements View.OnClickListener {
   final DRTestViewGenericActivity activity;


   FinishClickListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.finish();
      // Called after finish(), which is when overridePendingTransition applies to the closing
      // animation.
      this.activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
   }
}
