/*
 * Handler placed on the storage button after a scan: it cleans the volumes the disk reports,
 * relabels the button as done, stops further clicks and removes the result list from the layout.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renmeno.android.support.R;

final class CleanButtonClickListener implements View.OnClickListener {
   private final ExpandableListView listView;
   final StorageScanTask owner;


   CleanButtonClickListener(StorageScanTask owner, ExpandableListView listView) {
      this.owner = owner;
      this.listView = listView;
   }

   @Override
   public final void onClick(View view) {
      // Passes the disk's own volume list, the same nodes whose visible flags the list's
      // checkboxes edit.
      this.owner.owner.disk.cleanVolumes(this.owner.owner.disk.getVolumes());
      TextView button = this.owner.owner.button;
      String doneText = this.owner.owner.activity.getResources().getString(R.string.test_storage_done);
      button.setText(doneText);
      // With the button no longer clickable, a second press does nothing.
      this.owner.owner.button.setClickable(false);
      // GONE, so the list is removed from layout, not just hidden.
      this.listView.setVisibility(View.GONE);
   }
}
