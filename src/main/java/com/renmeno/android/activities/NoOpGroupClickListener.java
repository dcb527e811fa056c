/*
 * Group click handler that does nothing and returns false, so the list's own expand and collapse
 * handling still runs.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.widget.ExpandableListView;

final class NoOpGroupClickListener implements ExpandableListView.OnGroupClickListener {
   final StorageScanTask owner;


   NoOpGroupClickListener(StorageScanTask owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
      return false;
   }
}
