/*
 * One-shot global-layout callback that draws the battery level as a percentage bar once the
 * container is laid out. It runs on the first layout pass after it is registered and removes
 * itself at the end, so the bar is drawn once.
 */
package com.renmeno.android.activities;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.DisplayMode;
import com.renmeno.android.ProgressRenderer;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.TestBatteryLevel;

final class BatteryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   private final TextView batteryDescription;
   private final ImageView batteryProgressBar;
   private final LinearLayout container;
   private final TestBatteryLevel testBatteryLevel;
   final DRTestViewGenericActivity activity;


   BatteryLayoutListener(DRTestViewGenericActivity activity, TestBatteryLevel testBatteryLevel, ImageView batteryProgressBar, TextView batteryDescription, LinearLayout container) {
      this.activity = activity;
      this.testBatteryLevel = testBatteryLevel;
      this.batteryProgressBar = batteryProgressBar;
      this.batteryDescription = batteryDescription;
      this.container = container;
   }

   @Override
   public final void onGlobalLayout() {
      // Four status colours in the order error, warning, ok, ok; ProgressRenderer decides which
      // one applies to the level.
      int[] statusColors = new int[]{this.activity.getResources().getColor(R.color.status_error), this.activity.getResources().getColor(R.color.status_warning), this.activity.getResources().getColor(R.color.status_ok), this.activity.getResources().getColor(R.color.status_ok)};
      // Text colours for the bar's label, ending with the battery_end colour.
      int[] textColors = new int[]{this.activity.getResources().getColor(R.color.global_text3), this.activity.getResources().getColor(R.color.global_text2), this.activity.getResources().getColor(R.color.battery_end)};
      long level = this.testBatteryLevel.getLevel();
      // The level is passed as a value out of a fixed maximum of 100, in percent mode with a "%"
      // suffix and no labels; a level of 73 is drawn as 73 of 100.
      ProgressRenderer.show(this.batteryProgressBar, this.batteryDescription, statusColors, textColors, null, level, 100L, DisplayMode.MODE_PERCENT, "%", false, null);
      // Unregister so later layout passes do not redraw the bar; removeGlobalOnLayoutListener is
      // the older name of removeOnGlobalLayoutListener.
      this.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
   }
}
