/*
 * Click handler for a group row's checkbox that copies the box's checked state into the node's
 * visible flag. For a GROUP node it also copies the state into each direct child and refreshes the
 * adapter.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.widget.CheckBox;

import com.renmeno.devicerepair.DiskCategory;
import com.renmeno.devicerepair.StorageNode;

import java.util.Iterator;

final class ChildCheckListener implements View.OnClickListener {
   private final CheckBox checkBox;
   private final StorageNode node;
   final FileNodeAdapter adapter;


   ChildCheckListener(FileNodeAdapter adapter, CheckBox checkBox, StorageNode node) {
      this.adapter = adapter;
      this.checkBox = checkBox;
      this.node = node;
   }

   @Override
   public final void onClick(View view) {
      boolean checked = this.checkBox.isChecked();
      this.node.visible = checked;
      // The cascade covers GROUP nodes only and goes just one level down; grandchildren keep their
      // own flags.
      if(this.node.category == DiskCategory.GROUP) {
         Iterator iterator = this.node.children.iterator();

         while(iterator.hasNext()) {
            ((StorageNode)iterator.next()).visible = checked;
         }

         // Refresh so that child rows re-read node.visible and show the new state. A non-group
         // click skips this because only the clicked box changed.
         this.adapter.notifyDataSetChanged();
      }

   }
}
