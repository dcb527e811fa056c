/*
 * Group click handler that resizes the expandable list's height for the clicked group through the
 * activity's static helper.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupExpandListener implements ExpandableListView.OnGroupClickListener {
   final StorageScanTask owner;


   GroupExpandListener(StorageScanTask owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
      DRTestViewGenericActivity.setListViewHeight(parent, groupPosition);
      // Returning false leaves the click unconsumed, so the list still expands or collapses the
      // group.
      return false;
   }
}
