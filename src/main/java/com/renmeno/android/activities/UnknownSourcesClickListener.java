/*
 * Click handler that opens the device's security settings through TestSecurity's static helper,
 * with the activity as the launching context.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.devicerepair.TestSecurity;

final class UnknownSourcesClickListener implements View.OnClickListener {
   private final TestSecurity security;
   final DRTestViewGenericActivity activity;


   UnknownSourcesClickListener(DRTestViewGenericActivity activity, TestSecurity security) {
      this.activity = activity;
      this.security = security;
   }

   @Override
   public final void onClick(View view) {
      TestSecurity.openSecuritySettings(this.activity);
   }
}
