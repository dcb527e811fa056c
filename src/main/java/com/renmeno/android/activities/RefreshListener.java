/*
 * Swipe-to-refresh callback that reruns the activity's test through the activity's static
 * rerunTest helper.
 */
package com.renmeno.android.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
   final DRTestViewGenericActivity activity;


   RefreshListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onRefresh() {
      DRTestViewGenericActivity.rerunTest(this.activity);
   }
}
