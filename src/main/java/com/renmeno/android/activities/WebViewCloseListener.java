/*
 * Close button handler for the web view activity: it finishes the activity, then sets a
 * right-slide-in, left-slide-out transition.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;

final class WebViewCloseListener implements View.OnClickListener {
   final DRWebViewActivity activity;


   WebViewCloseListener(DRWebViewActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      DRWebViewActivity webViewActivity = this.activity;
      webViewActivity.finish();
      DRWebViewActivity transitionActivity = this.activity;
      int enterAnim = R.anim.right_slide_in;
      int exitAnim = R.anim.left_slide_out;
      // Set after finish() so that the transition applies to the closing activity.
      transitionActivity.overridePendingTransition(enterAnim, exitAnim);
   }
}
