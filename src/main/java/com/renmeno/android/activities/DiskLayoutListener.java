/*
 * Global-layout callback that fills up to three storage rows from the disk test's entries, each
 * with a path label and a used/available bar in megabytes. Each row is hidden first and shown
 * again only when an entry exists at its index, so entries beyond the third are never displayed.
 * The listener detaches from the container's tree observer once at least one row has been drawn.
 * With no entries it stays registered and runs again on later layout passes, hiding all three rows
 * each time.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.DisplayMode;
import com.renmeno.android.ProgressRenderer;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.StorageInfo;
import com.renmeno.devicerepair.TestDisk;

import java.util.ArrayList;

final class DiskLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   private final TestDisk testDisk;
   private final LinearLayout diskRow1;
   private final TextView diskRow1Name;
   private final ImageView diskRow1Bar;
   private final TextView diskRow1Description;
   /**
    * The listener detaches from this container's tree observer; the three row views are passed in
    * separately.
    */
   private final LinearLayout diskRowContainer;
   private final LinearLayout diskRow2;
   private final TextView diskRow2Name;
   private final ImageView diskRow2Bar;
   private final TextView diskRow2Description;
   private final LinearLayout diskRow3;
   private final TextView diskRow3Name;
   private final ImageView diskRow3Bar;
   private final TextView diskRow3Description;
   final DRTestViewGenericActivity activity;


   DiskLayoutListener(DRTestViewGenericActivity activity, TestDisk testDisk, LinearLayout diskRow1, TextView diskRow1Name, ImageView diskRow1Bar, TextView diskRow1Description, LinearLayout diskRowContainer, LinearLayout diskRow2, TextView diskRow2Name, ImageView diskRow2Bar, TextView diskRow2Description, LinearLayout diskRow3, TextView diskRow3Name, ImageView diskRow3Bar, TextView diskRow3Description) {
      this.activity = activity;
      this.testDisk = testDisk;
      this.diskRow1 = diskRow1;
      this.diskRow1Name = diskRow1Name;
      this.diskRow1Bar = diskRow1Bar;
      this.diskRow1Description = diskRow1Description;
      this.diskRowContainer = diskRowContainer;
      this.diskRow2 = diskRow2;
      this.diskRow2Name = diskRow2Name;
      this.diskRow2Bar = diskRow2Bar;
      this.diskRow2Description = diskRow2Description;
      this.diskRow3 = diskRow3;
      this.diskRow3Name = diskRow3Name;
      this.diskRow3Bar = diskRow3Bar;
      this.diskRow3Description = diskRow3Description;
   }

   @Override
   public final void onGlobalLayout() {
      // Entries are read again on every pass, so a list that grows before the listener detaches is
      // picked up.
      ArrayList entries = this.testDisk.getEntries();
      // The status colour array has a single slot, ok, unlike the battery bar's four.
      int[] statusColors = new int[]{this.activity.getResources().getColor(R.color.status_ok)};
      int[] textColors = new int[]{this.activity.getResources().getColor(R.color.global_text3), this.activity.getResources().getColor(R.color.global_text2)};
      // Bar colours for the renderer; the first two slots share disk_1.
      int[] diskColors = new int[]{this.activity.getResources().getColor(R.color.disk_1), this.activity.getResources().getColor(R.color.disk_1), this.activity.getResources().getColor(R.color.disk_2)};
      // Segment labels in the order available, then used.
      String[] labels = new String[]{this.activity.getResources().getString(R.string.test_storage_available), this.activity.getResources().getString(R.string.test_storage_used)};
      // Hide before the size check so that a row drawn on an earlier pass disappears once its
      // entry is gone.
      this.diskRow1.setVisibility(View.GONE);
      if(entries.size() > 0) {
         this.diskRow1.setVisibility(View.VISIBLE);
         TextView nameView = this.diskRow1Name;
         // Row 1 shows the first entry's path as its name.
         String path = ((StorageInfo)entries.get(0)).path;
         nameView.setText(path);
         ImageView barView = this.diskRow1Bar;
         TextView descriptionView = this.diskRow1Description;
         // Bytes become mebibytes by integer division by 1048576 (1024 * 1024), which truncates:
         // 5,368,709,120 free bytes gives 5120, and anything under 1048576 bytes gives 0.
         long value = ((StorageInfo)entries.get(0)).freeBytes / 1048576L;
         // The volume's total size, in the same units, is the bar's maximum; the value above is
         // its free part.
         long max = ((StorageInfo)entries.get(0)).size / 1048576L;
         // Text mode with an "MB" unit and the two labels, unlike the battery bar's percent mode.
         ProgressRenderer.show(barView, descriptionView, statusColors, textColors, diskColors, value, max, DisplayMode.MODE_TEXT, "MB", true, labels);
         // Detaches after the first row is drawn; the identical calls in the later branches find
         // the listener already removed.
         this.diskRowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }

      this.diskRow2.setVisibility(View.GONE);
      // Row 2 needs at least two entries and shows the entry at index 1.
      if(entries.size() > 1) {
         this.diskRow2.setVisibility(View.VISIBLE);
         TextView nameView = this.diskRow2Name;
         String path = ((StorageInfo)entries.get(1)).path;
         nameView.setText(path);
         ImageView barView = this.diskRow2Bar;
         TextView descriptionView = this.diskRow2Description;
         long value = ((StorageInfo)entries.get(1)).freeBytes / 1048576L;
         long max = ((StorageInfo)entries.get(1)).size / 1048576L;
         ProgressRenderer.show(barView, descriptionView, statusColors, textColors, diskColors, value, max, DisplayMode.MODE_TEXT, "MB", true, labels);
         this.diskRowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }

      this.diskRow3.setVisibility(View.GONE);
      // Row 3 shows the entry at index 2 and is the last row available.
      if(entries.size() > 2) {
         this.diskRow3.setVisibility(View.VISIBLE);
         TextView nameView = this.diskRow3Name;
         String path = ((StorageInfo)entries.get(2)).path;
         nameView.setText(path);
         ImageView barView = this.diskRow3Bar;
         TextView descriptionView = this.diskRow3Description;
         long value = ((StorageInfo)entries.get(2)).freeBytes / 1048576L;
         long max = ((StorageInfo)entries.get(2)).size / 1048576L;
         ProgressRenderer.show(barView, descriptionView, statusColors, textColors, diskColors, value, max, DisplayMode.MODE_TEXT, "MB", true, labels);
         this.diskRowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }

   }
}
