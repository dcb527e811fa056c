/*
 * Background task behind the storage test button. doInBackground starts the disk scan and polls
 * it, and each published percentage updates the button label. onPostExecute then builds an
 * expandable list of the scan result, adds it to the layout and turns the button into a clean
 * action. The owner supplies the disk, button, layout, context and activity, which the handlers
 * created here read through it.
 */
package com.renmeno.android.activities;

import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renmeno.android.support.R;

final class StorageScanTask extends AsyncTask {
   final TestViewRunClickListener owner;


   StorageScanTask(TestViewRunClickListener owner) {
      super();
      this.owner = owner;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.scanStorage();
   }

   @Override
   protected final void onProgressUpdate(Object[] values) {
      // publishProgress receives the String[] built in scanStorage as its varargs array, so values
      // is that String[] and the cast holds.
      String[] progress = (String[])values;
      if(progress != null && progress[0] != null) {
         TextView button = this.owner.button;
         StringBuilder text = (new StringBuilder()).append(this.owner.activity.getResources().getString(R.string.test_storage_scanning)).append(" (");
         // Parses the published string back to a number; a progress of 42 becomes the scanning
         // text followed by " (42%)".
         Integer percent = Integer.valueOf(progress[0]);
         text.append(percent).append("%)");
         button.setText(text.toString());
      }
   }

   // Starts the storage scan and reports its progress every 100 ms until it is done.
   private Void scanStorage() {
      this.owner.disk.startScan(this.owner.activity.getResources().getString(R.string.test_storage_downloads), this.owner.activity.getResources().getString(R.string.test_storage_cache));

      // Polls rather than waits; the loop ends only when isScanning turns false, so a scan that
      // never finishes keeps this task running.
      while(this.owner.disk.isScanning()) {
         // The progress is cast to int before it is sent, so the label shows whole percents.
         String[] progress = new String[]{String.valueOf((int)this.owner.disk.getProgress())};
         this.publishProgress(progress);

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }
      }

      return null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      // Runs on the UI thread after the scan ends, so creating views and changing the button is
      // done here.
      ExpandableListView listView = new ExpandableListView(this.owner.context);
      listView.setVerticalScrollBarEnabled(true);
      listView.setScrollbarFadingEnabled(false);
      FileNodeAdapter adapter = new FileNodeAdapter(this.owner.activity, this.owner.disk);
      listView.setAdapter(adapter);
      NoOpGroupClickListener noOpListener = new NoOpGroupClickListener(this);
      listView.setOnGroupClickListener(noOpListener);
      GroupExpandListener expandListener = new GroupExpandListener(this);
      // GroupExpandListener resizes the list for the clicked group and still lets the group
      // expand.
      listView.setOnGroupClickListener(expandListener);
      TextView button = this.owner.button;
      String cleanText = this.owner.activity.getResources().getString(R.string.test_storage_clean);
      button.setText(cleanText);
      CleanButtonClickListener cleanListener = new CleanButtonClickListener(this, listView);
      this.owner.button.setOnClickListener(cleanListener);
      // The list is appended to the owner's layout; the clean handler later sets it to GONE.
      this.owner.layout.addView(listView);
   }
}
