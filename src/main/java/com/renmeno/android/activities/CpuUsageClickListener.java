/*
 * Click handler that asks the CPU usage test to kill idle apps and shows the number it returns in
 * a toast.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.widget.Toast;

import com.renmeno.android.support.R;
import com.renmeno.devicerepair.TestCpuUsage;

final class CpuUsageClickListener implements View.OnClickListener {
   private final TestCpuUsage cpuUsage;
   final DRTestViewGenericActivity activity;


   CpuUsageClickListener(DRTestViewGenericActivity activity, TestCpuUsage cpuUsage) {
      this.activity = activity;
      this.cpuUsage = cpuUsage;
   }

   @Override
   public final void onClick(View view) {
      long killed = this.cpuUsage.killIdleApps();
      DRTestViewGenericActivity context = this.activity;
      StringBuilder builder = new StringBuilder();
      String suffix = context.getString(R.string.test_cpu_killed_processes);
      // The message is the count, a space, then the localized suffix; a count of 3 gives "3 "
      // followed by the test_cpu_killed_processes string.
      String message = builder.append(killed).append(" ").append(suffix).toString();
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(context, message, 1).show();
   }
}
