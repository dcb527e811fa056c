/*
 * Click handler that flips the current test's persistent flag, saves it to the config and redraws
 * the views.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;

final class NotifyToggleClickListener implements View.OnClickListener {
   final DRTestViewGenericActivity activity;


   NotifyToggleClickListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      boolean persistent = !this.activity.test.isPersistent();
      this.activity.test.setPersistent(persistent);
      StringBuilder builder = (new StringBuilder()).append("notify:");
      String name = this.activity.test.getClass().getSimpleName().toLowerCase();
      // The key is "notify:" plus the lowercased simple class name; a class named TestDisk gives
      // "notify:testdisk".
      String key = builder.append(name).toString();
      // The flag is read back after it is set, so the saved value is what the test now holds.
      boolean value = this.activity.test.isPersistent();
      AppConfiguration.setBooleanByName(key, value);
      this.activity.refreshViews();
   }
}
