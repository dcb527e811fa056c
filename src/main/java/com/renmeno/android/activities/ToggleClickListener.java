/*
 * Click handler that flips whether the current test is enabled, stores the new value in the config
 * under the test's lowercased simple class name, then reruns the test.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.lib.common.AppConfiguration;

final class ToggleClickListener implements View.OnClickListener {
   final DRTestViewGenericActivity activity;


   ToggleClickListener(DRTestViewGenericActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      boolean enabled = !this.activity.test.isEnabled();
      this.activity.test.setEnabled(enabled);
      // Unlike the notify toggle, this key has no prefix; a class named TestDisk gives "testdisk".
      String key = this.activity.test.getClass().getSimpleName().toLowerCase();
      boolean value = this.activity.test.isEnabled();
      AppConfiguration.setBooleanByName(key, value);
      DRTestViewGenericActivity.rerunTest(this.activity);
   }
}
